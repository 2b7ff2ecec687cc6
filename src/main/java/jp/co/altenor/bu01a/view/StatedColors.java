package jp.co.altenor.bu01a.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.WidgetTool;

/**
 * 状態配色です。ビューの状態（有効、押下など）に応じた色と合成モードを持ちます。
 *
 */
public class StatedColors
{
	/** 状態ごとの色 */
	private ColorStateList _colors;
	/** 合成モード */
	private PorterDuff.Mode _mode;

	/**
	 * 背景色の属性（R.styleable.BackgroundColor）から状態配色を作成します。
	 *
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @return 状態配色。色の属性が存在しない場合はnullを返します。
	 */
	public static StatedColors create(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackgroundColor);
		// Index 0 is the colour and index 1 the mode, as LocalWidgetTool reads them.
		ColorStateList colors = ta.getColorStateList(0);
		PorterDuff.Mode mode = WidgetTool.convertPorterDuffMode(ta.getInt(1, -1), PorterDuff.Mode.MULTIPLY);
		ta.recycle();
		if (colors == null) return null;

		return new StatedColors(colors, mode);
	}

	/**
	 * ビューの現在の状態に応じた色を取得します。
	 *
	 * @param v ビュー
	 * @return 色
	 */
	public int getStatedColor(View v)
	{
		return _colors.getColorForState(v.getDrawableState(), _colors.getDefaultColor());
	}

	/**
	 * 合成モードを取得します。
	 *
	 * @return 合成モード
	 */
	public PorterDuff.Mode getMode()
	{
		return _mode;
	}

	private StatedColors(ColorStateList colors, PorterDuff.Mode mode)
	{
		_colors = colors;
		_mode = mode;
	}

	/**
	 * 色リストのリソースから、乗算で合成する状態配色を作成します。
	 *
	 * @param context コンテキスト
	 * @param colorStateListResId 色リストのリソースID
	 */
	public StatedColors(Context context, int colorStateListResId)
	{
		this(ContextCompat.getColorStateList(context, colorStateListResId), PorterDuff.Mode.MULTIPLY);
	}
}
