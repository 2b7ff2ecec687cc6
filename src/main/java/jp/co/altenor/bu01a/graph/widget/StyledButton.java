/*
 * A text-view button whose caption, background and text color are picked by a numeric type in
 * setStyle, with the text shown darker while pressed. setStyle chooses string, drawable and color
 * resources for the type and formats the caption as title[unit]. It builds one tinted background
 * drawable per type and caches it, so later calls for that type reuse it. It stores a normal and a
 * pressed text color in fields, and setPressed reapplies the matching one on every change.
 * setNarrow only affects the next setStyle call, where it selects the short title strings for
 * types 2, 4 and 5.
 */
package jp.co.altenor.bu01a.graph.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.textview.TextView;

/**
 * スタイル付きボタン。
 */
public class StyledButton extends TextView {

    ////// フィールド

    /** テキストの色 */
    private int _textColor;

    /** 選択中のテキストの色 */
    private int _selectedTextColor;

    /** ボタンの設定に応じた Drawable（タイプ別） */
    private Drawable[] _bgDrawables;

    /** ボタンの背景色のステート */
    private ColorStateList _bgColorStateList;

    /** 幅が狭いかどうか */
    private boolean _isNarrow;

    ////// メソッド

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 幅の狭さを設定する。
     *
     * @param isNarrow 幅の狭さ。
     */
    public void setNarrow(boolean isNarrow) {
        _isNarrow = isNarrow;
    }

    /**
     * ボタンのスタイルを設定する。
     *
     * @param type ボタンのスタイルに関わるタイプ。
     *             <ul>
     *             <li>-1 : スタイルなし</li>
     *             <li>0 : トルク [kp]</li>
     *             <li>1 : トルク [Nm]</li>
     *             <li>2 : RPM</li>
     *             <li>3 : パワー</li>
     *             <li>4 : カロリー</li>
     *             <li>5 : 心拍数</li>
     *             <li>6 : 仕事量</li>
     *             </ul>
     */
    public void setStyle(int type) {
        int unitRsrc = 0;
        int titleRsrc = 0;
        // Types 4 and 6 set only their strings, so they keep these default orange background and
        // shadow color resources.
        int bgRsrc = R.drawable.commonui_btn_graph_org;
        int textColor = R.color.graphCalShadow;

        switch (type) {
            case -1:
                bgRsrc = R.drawable.commonui_btn_graph_gry;
                textColor = R.color.graphNilShadow;
                break;
            case 0:
                unitRsrc = R.string.kp;
                titleRsrc = R.string.kp_title;
                bgRsrc = R.drawable.commonui_btn_graph_blu;
                textColor = R.color.graphTorqueShadow;
                break;
            case 1:
                unitRsrc = R.string.nm;
                titleRsrc = R.string.nm_title;
                bgRsrc = R.drawable.commonui_btn_graph_blu;
                textColor = R.color.graphTorqueShadow;
                break;
            case 2:
                unitRsrc = R.string.rpm;
                titleRsrc = _isNarrow ? R.string.rpm_title_s : R.string.rpm_title;
                bgRsrc = R.drawable.commonui_btn_graph_yel;
                textColor = R.color.graphRPMShadow;
                break;
            case 3:
                unitRsrc = R.string.power;
                titleRsrc = R.string.power_title;
                bgRsrc = R.drawable.commonui_btn_graph_grn;
                textColor = R.color.graphPowerShadow;
                break;
            case 4:
                unitRsrc = R.string.cal;
                titleRsrc = _isNarrow ? R.string.cal_title_s : R.string.cal_title;
                break;
            case 5:
                unitRsrc = R.string.bpm;
                titleRsrc = _isNarrow ? R.string.bpm_title_s : R.string.bpm_title;
                bgRsrc = R.drawable.commonui_btn_graph_pnk;
                textColor = R.color.graphBPMShadow;
                break;
            case 6:
                unitRsrc = R.string.work;
                titleRsrc = R.string.work_title;
                break;
            default:
                // Any type outside -1 to 6 returns before touching the text, background or colors,
                // so the button stays as it was.
                return;
        }

        Context context = getContext();
        Resources res = context.getResources();

        // 文字を設定する。
        String title;
        // Type -1 has no title, so the caption is cleared by passing null text.
        if (titleRsrc == 0) {
            title = null;
        } else {
            // The unit string is looked up only when a title exists; type 0, for example, yields
            // the kp title followed by the kp unit in brackets.
            title = String.format("%s[%s]", res.getString(titleRsrc), res.getString(unitRsrc));
        }
        setText(title);

        // Drawable を生成する（タイプ -1 も格納できるよう 1 つずらす）。
        if (_bgDrawables == null) {
            // Nine slots are allocated, though only indices 0 to 7 can be reached, because other
            // types return earlier.
            _bgDrawables = new Drawable[9];
        }
        // Shifting by one maps type -1 to slot 0 and type 6 to slot 7.
        int drawableIndex = type + 1;
        Drawable drawable = _bgDrawables[drawableIndex];
        // Tinting happens only when a type's drawable is first created; later calls reuse the
        // cached drawable with its tint unchanged.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, bgRsrc);
            // Wrapping lets DrawableCompat apply tints on older platform versions too.
            drawable = DrawableCompat.wrap(drawable);
            _bgDrawables[drawableIndex] = drawable;

            // 背景色を設定する。
            if (_bgColorStateList == null) {
                // One color state list is loaded once and shared by every type's drawable.
                _bgColorStateList = ContextCompat.getColorStateList(context, R.color.colors_foreground_undisabled);
            }
            DrawableCompat.setTintList(drawable, _bgColorStateList);
            // MULTIPLY blends the state color with the drawable's own pixels instead of replacing
            // them, so each type's color still shows through.
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
        }
        setBackground(drawable);

        // 色を設定する。
        _textColor = ContextCompat.getColor(context, textColor);
        // The pressed color is derived again on every call, so it always follows the current
        // normal color.
        _selectedTextColor = createSelectedTextColor(_textColor);
        // Applying the colors now makes the new style visible at once, whether or not the button
        // is pressed.
        setTextColor();
    }

    /**
     * 通常の色を元に、選択中の色を生成する。
     *
     * @param color 通常の色。
     * @return 選択中の色。
     */
    private static int createSelectedTextColor(int color) {
        // Alpha is kept while red, green and blue are each halved; for example, 0xFF80C040 becomes
        // 0xFF406020.
        return 0xFF000000 & color |
                createSelectedTextColorSub(color, 16) |
                createSelectedTextColorSub(color, 8) |
                createSelectedTextColorSub(color, 0);
    }

    /**
     * {@link #createSelectedTextColor(int)} のサブ。
     *
     * @param color 通常の色。
     * @param shift シフト量。
     * @return 選択中の色の{@code shift}対応部分。
     */
    private static int createSelectedTextColorSub(int color, int shift) {
        // Division binds tighter than the shift, so one 8-bit channel is extracted, halved with
        // integer division, and moved back into place; channel 0xFF gives 0x7F.
        return ((color >> shift) & 0x00FF) / 2 << shift;
    }

    /**
     * テキストの色を設定する。
     */
    private void setTextColor() {
        setTextColor(isPressed() ? _selectedTextColor : _textColor);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The super call must come first so that isPressed already reports the new state when
        // setTextColor reads it.
        super.setPressed(pressed);
        setTextColor();
    }
}
