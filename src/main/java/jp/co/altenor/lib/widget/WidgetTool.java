/*
 * Maps integer composite-mode values from XML to PorterDuff modes; six values are recognized.
 */
package jp.co.altenor.lib.widget;

import android.graphics.PorterDuff;

/**
 * ウィジェットのツール
 */
public class WidgetTool
{
	/**
	 * XMLの合成モードの値（android:tintModeと同じ値）を変換します。
	 * @param value 値（-1:無し）
	 * @param defaultMode 無しや不明の値のときのモード
	 * @return 合成モード
	 */
	public static PorterDuff.Mode convertPorterDuffMode(int value, PorterDuff.Mode defaultMode)
	{
		switch(value)
		{
			case 3:  return PorterDuff.Mode.SRC_OVER;
			case 5:  return PorterDuff.Mode.SRC_IN;
			case 9:  return PorterDuff.Mode.SRC_ATOP;
			case 14: return PorterDuff.Mode.MULTIPLY;
			case 15: return PorterDuff.Mode.SCREEN;
			case 16: return PorterDuff.Mode.ADD;
			// Any other value, including -1 for none, yields defaultMode, so an unlisted value
			// never throws.
			default: return defaultMode;
		}
	}
}
