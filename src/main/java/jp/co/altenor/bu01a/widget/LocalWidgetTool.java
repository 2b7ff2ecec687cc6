/*
 * Turns a view's XML colour attributes into a ColorFilterSetter, with one helper reading the
 * background colour set and one the foreground set. Both return null when no colour list is given,
 * so callers can tell that no filter applies.
 */
package jp.co.altenor.bu01a.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.ColorFilterSetter;
import jp.co.altenor.lib.widget.WidgetTool;

/**
 * ローカルのウィジェットツールです。
 *
 */
public class LocalWidgetTool
{
	/**
	 * 背景色の属性からカラーフィルタセッターを作成します。
	 *
	 * @param v ビュー
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @return カラーフィルタセッター。背景色の属性が存在しない場合はnullを返します。
	 */
	public static ColorFilterSetter createFromBackgroundAttribute(View v, Context context, AttributeSet attrs)
	{
		// 属性を取得
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackgroundColor);
		// Index 0 of the styleable holds the colour list and index 1 the blend mode. A missing
		// mode reads as -1 and is passed to convertPorterDuffMode with MULTIPLY as the fallback.
		ColorStateList cl   = ta.getColorStateList(       0);
		PorterDuff.Mode mode = WidgetTool.convertPorterDuffMode(ta.getInt(1, -1), PorterDuff.Mode.MULTIPLY);
		// The array is recycled before the null check so it is released on both return paths.
		ta.recycle();
		if (cl == null) return null;

		// 背景色セッターの作成
		return new ColorFilterSetter(v, cl, mode);
	}

	/**
	 * 前景色の属性からカラーフィルタセッターを作成します。
	 *
	 * @param v ビュー
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @return カラーフィルタセッター。前景色の属性が存在しない場合はnullを返します。
	 */
	public static ColorFilterSetter createFromForegroundAttribute(View v, Context context, AttributeSet attrs)
	{
		// 属性を取得
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ForegroundColor);
		// The layout matches the background helper but is read from the ForegroundColor styleable.
		ColorStateList cl   = ta.getColorStateList(       0);
		PorterDuff.Mode mode = WidgetTool.convertPorterDuffMode(ta.getInt(1, -1), PorterDuff.Mode.MULTIPLY);
		ta.recycle();
		if (cl == null) return null;

		// 前景色セッターの作成
		return new ColorFilterSetter(v, cl, mode);
	}
}
