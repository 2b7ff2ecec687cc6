/*
 * Abstract pair of formatting methods; subclasses decide how int and float become text.
 */
package jp.co.altenor.lib.lang;

/**
 * 数値を表示用の文字列にする。int値とfloat値のどちらも受け付ける。
 */
public abstract class PrimitiveTextConverter {
    public abstract String convertInteger(int value);

    public abstract String convertFloat(float value);
}
