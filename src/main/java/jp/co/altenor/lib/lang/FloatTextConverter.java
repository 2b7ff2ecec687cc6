/*
 * Formats numbers with a locale-independent floating-point pattern; ints are widened to float
 * first, so 3 with "%.1f" gives "3.0".
 */
package jp.co.altenor.lib.lang;

/**
 * 小数用の書式(例: "%.1f")で数値を文字列にする。
 */
public class FloatTextConverter extends PrimitiveTextConverter {
    private final String _format;

    public FloatTextConverter(String format) {
        super();
        _format = format;
    }

    @Override
    public String convertInteger(int value) {
        return convertFloat(value);
    }

    @Override
    public String convertFloat(float value) {
        return StringTool.format(_format, value);
    }
}
