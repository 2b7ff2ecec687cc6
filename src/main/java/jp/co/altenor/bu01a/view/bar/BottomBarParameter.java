/*
 * Carries button titles resolved from string resources and the index of the one button to enable.
 * BottomBar.reflectParameter reads them through package-private getters.
 */
package jp.co.altenor.bu01a.view.bar;

import android.content.Context;

/**
 * ボトムバーに並べるボタンの設定です。
 *
 */
public class BottomBarParameter
{
	/** ボタンのタイトル */
	private String[] _titles;

	/** 有効にするボタンの番号（-1は全て） */
	private int _enabledIndex;

	private BottomBarParameter(String[] titles, int enabledIndex)
	{
		_titles = titles;
		_enabledIndex = enabledIndex;
	}

	/**
	 * 設定を作成します。
	 *
	 * @param context コンテキスト
	 * @param titleResIds ボタンのタイトルの文字列リソースID
	 * @param enabledIndex 有効にするボタンの番号（-1は全て）
	 * @return 設定
	 */
	public static BottomBarParameter create(Context context, int[] titleResIds, int enabledIndex)
	{
		// The titles array has the same length as the resource IDs, so each ID yields exactly one
		// button.
		String[] titles = new String[titleResIds.length];
		for (int i = 0; i < titleResIds.length; i++) {
			// Titles are resolved once here, from the context's resources at creation time.
			titles[i] = context.getString(titleResIds[i]);
		}

		return new BottomBarParameter(titles, enabledIndex);
	}

	String[] getTitles()
	{
		return _titles;
	}

	int getEnabledIndex()
	{
		return _enabledIndex;
	}
}
