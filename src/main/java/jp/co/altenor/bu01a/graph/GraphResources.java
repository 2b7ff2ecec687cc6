/*
 * For one theme, builds the colours and anti-aliased Paints used to draw a graph, so drawing code
 * borrows shared Paints instead of creating its own. Per-style arrays are indexed by style + 1,
 * mapping the style range -1 to 6 onto indices 0 to 7. Background, border and text colours come
 * from the GraphTheme, while the style and cursor colours come from fixed app colour resources.
 */
package jp.co.altenor.bu01a.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.graph.env.GraphTheme;

/**
 * グラフの描画リソース。一つのテーマについて、スタイルごとの塗りと線のペイントなどを持つ。
 * スタイルは -1(なし)、0(トルク kp)、1(トルク Nm)、2(回転数)、3(パワー)、4(カロリー)、5(心拍数)、6(仕事量)。
 */
public class GraphResources
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** スタイル+1 ごとの色のリソースID。スタイルボタンの文字と同じ色。 */
	private static final int[] STYLE_COLOR_IDS = {
		R.color.graphNilShadow,
		R.color.graphTorqueShadow,
		R.color.graphTorqueShadow,
		R.color.graphRPMShadow,
		R.color.graphPowerShadow,
		R.color.graphCalShadow,
		R.color.graphBPMShadow,
		R.color.graphCalShadow,
	};

	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphTheme _theme;				///< テーマ。
	/**
	 * Index 0 is style -1; a style outside -1 to 6 throws ArrayIndexOutOfBoundsException in the
	 * getters.
	 */
	private int[] _styleColors;				///< スタイル+1 ごとの色。
	private Paint[] _fillPaints;			///< スタイル+1 ごとの塗りのペイント。
	private Paint[] _strokePaints;			///< スタイル+1 ごとの線のペイント。
	/**
	 * One Paint shared by every caller of getModifingStyledFillPaint; each call resets its colour,
	 * so a previous caller's change does not carry over.
	 */
	private Paint _modifingFillPaint;		///< 呼び出し側が色を変えてよい塗りのペイント。
	private int _backgroundColor;			///< 背景色。
	private Paint _borderPaint;				///< 境界線のペイント。
	private Paint _textPaint;				///< 文字のペイント。
	private Paint _cursorPaint;				///< カーソルのペイント。

	//----------------------------------------------------------------------------------------------
	// メソッド

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param context			コンテキスト。
	 * @param theme				テーマ。
	 */
	public GraphResources(Context context, GraphTheme theme)
	{
		Resources res = context.getResources();
		// Shared by the style stroke paints and the cursor, so graph lines and the cursor have the
		// same width.
		float lineWidth = res.getDimension(R.dimen.graphLineWidth);

		_theme = theme;
		_styleColors = new int[STYLE_COLOR_IDS.length];
		_fillPaints = new Paint[STYLE_COLOR_IDS.length];
		_strokePaints = new Paint[STYLE_COLOR_IDS.length];

		for (int i = 0; i < STYLE_COLOR_IDS.length; i++)
		{
			// Styles 0 and 1 share the torque colour, and styles 4 and 6 share the calorie colour.
			_styleColors[i] = ContextCompat.getColor(context, STYLE_COLOR_IDS[i]);
			_fillPaints[i] = createPaint(_styleColors[i], Paint.Style.FILL, 0.0f);
			_strokePaints[i] = createPaint(_styleColors[i], Paint.Style.STROKE, lineWidth);
			// Round joins give the graph polylines rounded corners instead of mitred points.
			_strokePaints[i].setStrokeJoin(Paint.Join.ROUND);
		}

		_modifingFillPaint = createPaint(0, Paint.Style.FILL, 0.0f);
		_backgroundColor = ContextCompat.getColor(context, theme.getBackgroundColorId());
		// A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
		_borderPaint = createPaint(ContextCompat.getColor(context, theme.getBorderColorId()), Paint.Style.STROKE, 0.0f);
		_textPaint = createPaint(ContextCompat.getColor(context, theme.getTextColorId()), Paint.Style.FILL, 0.0f);
		_textPaint.setTextSize(res.getDimension(R.dimen.graphGaugeTextSize));
		// The cursor colour is the same for every theme.
		_cursorPaint = createPaint(ContextCompat.getColor(context, R.color.graphCursor), Paint.Style.STROKE, lineWidth);
	}

	private static Paint createPaint(int color, Paint.Style style, float strokeWidth)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	public GraphTheme getTheme()		{ return _theme; }
	public int getBackgroundColor()		{ return _backgroundColor; }
	public Paint getBorderPaint()		{ return _borderPaint; }
	public Paint getTextPaint()			{ return _textPaint; }
	public Paint getCursorPaint()		{ return _cursorPaint; }

	/**
	 * スタイルの色を返す。
	 * @param style				スタイル。
	 * @return					色。
	 */
	public int getStyledColor(int style)
	{
		return _styleColors[style + 1];
	}

	/**
	 * スタイルの塗りのペイントを返す。
	 * 呼び出し側が前回変えた色は、ここでスタイルの色に戻す。
	 * @param style				スタイル。
	 * @return					ペイント。
	 */
	public Paint getStyledFillPaint(int style)
	{
		Paint paint = _fillPaints[style + 1];

		paint.setColor(_styleColors[style + 1]);
		return paint;
	}

	/**
	 * スタイルの線のペイントを返す。
	 * @param style				スタイル。
	 * @return					ペイント。
	 */
	public Paint getStyledStrokePaint(int style)
	{
		// Callers share this Paint, and unlike the fill paints its colour is not reset here.
		return _strokePaints[style + 1];
	}

	/**
	 * 色を変えて使う塗りのペイントを、スタイルの色にして返す。
	 * @param style				スタイル。
	 * @return					ペイント。
	 */
	public Paint getModifingStyledFillPaint(int style)
	{
		_modifingFillPaint.setColor(_styleColors[style + 1]);
		return _modifingFillPaint;
	}
}
