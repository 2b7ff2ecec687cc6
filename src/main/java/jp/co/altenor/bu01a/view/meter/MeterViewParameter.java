/*
 * Reads the MeterView XML attributes once into a holder that has no setters. The values are
 * exposed through static getters that accept null, so a meter without parameters behaves as having
 * no title, accessory, range or caption. The range colour depends only on whether a range style is
 * set.
 */
package jp.co.altenor.bu01a.view.meter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.R;

/**
 * MeterViewのXML属性(R.styleable.MeterView)を保持します。
 * 読み出しはnullでも使えるstaticメソッドで行い、nullのときは「なし」を返します。
 */
public class MeterViewParameter {

    private int     _titleStyle;        // 1:RPM 2:BPM それ以外:タイトルなし
    private int     _accessoryType;     // 1:最大値ホールド 2:音 それ以外:なし
    private int     _rangeStyle;        // 0:範囲表示なし
    private boolean _isCaptionEnabled;  // インフォメーションキャプションを使うか

    /**
     * Private, so instances are made only by create.
     */
    private MeterViewParameter() {
    }

    /**
     * XMLの属性からパラメータを作成します。
     *
     * @param context コンテキスト
     * @param attrs   MeterViewの属性
     * @return パラメータを返します。
     */
    public static MeterViewParameter create(Context context, AttributeSet attrs) {

        MeterViewParameter p = new MeterViewParameter();
        // An attribute absent from the XML falls back to the default given below, 0 or false,
        // which the getters treat as none.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MeterView);

        p._titleStyle       = ta.getInt(R.styleable.MeterView_meterTitleStyle, 0);
        p._accessoryType    = ta.getInt(R.styleable.MeterView_meterAccessoryType, 0);
        p._rangeStyle       = ta.getInt(R.styleable.MeterView_meterRangeStyle, 0);
        p._isCaptionEnabled = ta.getBoolean(R.styleable.MeterView_meterCaptionEnabled, false);

        // The TypedArray has to be recycled after use; the values are already copied into fields
        // by then.
        ta.recycle();

        return p;
    }

    /** タイトルスタイル(1:RPM 2:BPM それ以外:なし)を取得します。 */
    public static int getTitleStyle(MeterViewParameter p) {
        // A null parameter reads as 0, the same as an unset attribute.
        return p == null ? 0 : p._titleStyle;
    }

    /** アクセサリの種類(1:最大値ホールド 2:音 それ以外:なし)を取得します。 */
    public static int getAccessoryType(MeterViewParameter p) {
        return p == null ? 0 : p._accessoryType;
    }

    /** 範囲ビューのスタイル(0:なし)を取得します。 */
    public static int getRangeStyle(MeterViewParameter p) {
        return p == null ? 0 : p._rangeStyle;
    }

    /** インフォメーションキャプションを使うならtrueを返します。 */
    public static boolean isCaptionEnabled(MeterViewParameter p) {
        // A null parameter reads as disabled.
        return p != null && p._isCaptionEnabled;
    }

    /**
     * 範囲ビューのスタイルに応じた色を取得します。
     *
     * @param rangeStyle 範囲ビューのスタイル
     * @param context    コンテキスト
     * @return 色を返します。スタイルなし(0)は透明です。
     */
    public static int getRangeStyledColor(int rangeStyle, Context context) {
        // Every nonzero style gets the same range colour; only 0 is transparent.
        return rangeStyle == 0 ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.meterRange);
    }
}
