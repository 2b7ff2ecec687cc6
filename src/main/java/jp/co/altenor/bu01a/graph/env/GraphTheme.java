/*
 * Bundles the color resource IDs and the fill flag a graph draws with. The two factories give the
 * running look and the result look, and the constructor is private, so only these two combinations
 * exist.
 */
package jp.co.altenor.bu01a.graph.env;

import jp.co.altenor.bu01a.R;

/**
 * グラフのテーマ。
 * 走行中とリザルトで、背景・境界線・文字の色と、線の下を塗りつぶすかどうかが異なる。
 */
public class GraphTheme
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private boolean _isLineOutline;		///< 線の下を半透明で塗りつぶすかどうか。
	/**
	 * These hold resource IDs, not colors; they still need resolving through the app's resources.
	 */
	private int _backgroundColorId;		///< 背景色のリソースID。
	private int _borderColorId;			///< 境界線の色のリソースID。
	private int _textColorId;			///< 文字の色のリソースID。

	//----------------------------------------------------------------------------------------------
	// メソッド

	private GraphTheme(boolean isLineOutline, int backgroundColorId, int borderColorId, int textColorId)
	{
		_isLineOutline = isLineOutline;
		_backgroundColorId = backgroundColorId;
		_borderColorId = borderColorId;
		_textColorId = textColorId;
	}

	/**
	 * 走行中のグラフのテーマを作成して返す。暗い背景で、線の下は塗りつぶさない。
	 * @return					テーマ。
	 */
	public static GraphTheme createRunningGraphTheme()
	{
		return new GraphTheme(false, R.color.graphRunningBackground, R.color.graphRunningBorder, R.color.graphRunningText);
	}

	/**
	 * リザルトのグラフのテーマを作成して返す。白い背景で、線の下を塗りつぶす。
	 * @return					テーマ。
	 */
	public static GraphTheme createResultGraphTheme()
	{
		return new GraphTheme(true, R.color.graphResultBackground, R.color.graphResultBorder, R.color.graphResultText);
	}

	public boolean isLineOutline()		{ return _isLineOutline; }
	public int getBackgroundColorId()	{ return _backgroundColorId; }
	public int getBorderColorId()		{ return _borderColorId; }
	public int getTextColorId()			{ return _textColorId; }
}
