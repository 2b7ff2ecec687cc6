/*
 * Formats through IntegerTextConverter, FloatTextConverter and StringTool.format with a German
 * default locale, whose decimal separator is a comma, yet expects a point. The saved locale is
 * restored in finally so later tests see the usual default.
 */
package jp.co.altenor.lib.lang;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Locale;

public class TextConverterTest {
    @Test
    public void convertersFormatIntAndFloatAlike() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            PrimitiveTextConverter integer = new IntegerTextConverter("%d", 0);
            assertEquals("120", integer.convertInteger(120));
            // 2.6 is expected rounded to 3, not cut to 2; likewise 1.46 with one decimal gives
            // 1.5, and 3 gives 3.0.
            assertEquals("3", integer.convertFloat(2.6f));
            PrimitiveTextConverter torque = new FloatTextConverter("%.1f");
            assertEquals("1.5", torque.convertFloat(1.46f));
            assertEquals("3.0", torque.convertInteger(3));
            assertEquals("0:01:02:03", StringTool.format("%d:%02d:%02d:%02d", 0, 1, 2, 3));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
