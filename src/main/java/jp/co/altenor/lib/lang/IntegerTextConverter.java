/*
 * Formats numbers with an integer pattern after adding a fixed offset; floats are rounded with
 * Math.round first, so with "%d" and offset 1, 2.5f becomes 3 and then "4".
 */
package jp.co.altenor.lib.lang;

import android.content.res.Resources;

/**
 * 整数用の書式(例: "%d")で数値を文字列にする。float値は四捨五入してから書式化する。
 */
public class IntegerTextConverter extends PrimitiveTextConverter {
    private final String _format;
    // 書式化の前に値に加える数。
    private final int _offset;

    public IntegerTextConverter(String format, int offset) {
        super();
        _format = format;
        _offset = offset;
    }

    public IntegerTextConverter(Resources res, int formatStringResId, int offset) {
        this(res.getString(formatStringResId), offset);
    }

    @Override
    public String convertInteger(int value) {
        return StringTool.format(_format, value + _offset);
    }

    @Override
    public String convertFloat(float value) {
        // Halves round up: -2.5f becomes -2 before the offset is added.
        return convertInteger(Math.round(value));
    }
}
