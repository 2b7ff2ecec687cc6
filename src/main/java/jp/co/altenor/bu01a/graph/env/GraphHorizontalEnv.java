/*
 * Holds the time axis setup: the gauge env, the cell unit, the base cell width from resources and
 * the clamped horizontal scale. It picks the horizontal calculator once, at creation, according to
 * whether the axis counts program data. Cell width, gauge step and cell count are derived from
 * these on each call, and createGaugeText formats the gauge labels.
 */
package jp.co.altenor.bu01a.graph.env;

import android.content.Context;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.altenor.bu01a.graph.calc.h.GraphProgramHorizontalCalculator;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;

/**
 * グラフの水平方向(時間)の環境。
 * 横軸はセル単位ずつのセルに分かれる。拡大率(0～AppDefine.MAX_GRAPH_H_SCALE)が1上がるごとにセルの幅は半分になり、
 * 同じ幅により長い時間が入る。目盛りの間隔は倍になる。
 */
public class GraphHorizontalEnv
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private int _timeFormat;						///< 目盛りの時間形式(AppDefine.TIME_FORMAT_*)。
	private GraphGaugeEnv _gaugeEnv;				///< 目盛り環境。
	private float _cellUnit;						///< 1セルの単位数。
	private float _baseCellWidth;					///< 拡大率0のセルの幅(px)。
	/**
	 * Kept in the range 0 to AppDefine.MAX_GRAPH_H_SCALE by setGaugeEnvIndex.
	 */
	private int _gaugeEnvIndex = AppDefine.INIT_GRAPH_H_SCALE;	///< 拡大率。
	private GraphHorizontalCalculator _calculator;	///< 水平方向のスケール計算。

	//----------------------------------------------------------------------------------------------
	// メソッド

	private GraphHorizontalEnv()
	{
	}

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param context			コンテキスト。
	 * @param timeFormat		目盛りの時間形式(AppDefine.TIME_FORMAT_*)。
	 * @param gaugeEnv			目盛り環境。
	 * @param cellUnit			1セルの単位数(秒、またはプログラムデータの数)。
	 * @return					水平方向の環境。
	 */
	public static GraphHorizontalEnv create(Context context, int timeFormat, GraphGaugeEnv gaugeEnv, float cellUnit)
	{
		GraphHorizontalEnv horizontalEnv = new GraphHorizontalEnv();

		horizontalEnv._timeFormat = timeFormat;
		horizontalEnv._gaugeEnv = gaugeEnv;
		horizontalEnv._cellUnit = cellUnit;
		horizontalEnv._baseCellWidth = context.getResources().getDimension(R.dimen.graphCellWidth);
		// The calculator choice is fixed here; a gauge env with program units gets the program
		// calculator, and any other gets the plain one.
		horizontalEnv._calculator = (gaugeEnv.isProgramUnit()) ? new GraphProgramHorizontalCalculator() : new GraphHorizontalCalculator();

		return horizontalEnv;
	}

	public GraphGaugeEnv getGaugeEnv()					{ return _gaugeEnv; }
	public float getCellUnit()							{ return _cellUnit; }
	public GraphHorizontalCalculator getCalculator()	{ return _calculator; }
	public int getGaugeEnvIndex()						{ return _gaugeEnvIndex; }

	/**
	 * 拡大率を設定する。
	 * @param index				拡大率。範囲外は範囲内に収める。
	 */
	public void setGaugeEnvIndex(int index)
	{
		_gaugeEnvIndex = Math.max(0, Math.min(AppDefine.MAX_GRAPH_H_SCALE, index));
	}

	/**
	 * 拡大率のセルの幅を返す。
	 * @param index				拡大率。
	 * @return					幅(px)。
	 */
	public float getCellWidthAtIndex(int index)
	{
		// Halves with each scale step: a base of 40 px gives 20 px at scale 1 and 10 px at scale
		// 2; the index is not clamped here.
		return _baseCellWidth / (1 << index);
	}

	/**
	 * 現在の拡大率のセルの幅を返す。
	 * @return					幅(px)。
	 */
	public float getCellWidth()
	{
		return getCellWidthAtIndex(_gaugeEnvIndex);
	}

	/**
	 * 現在の拡大率の目盛りの間隔を返す。
	 * @return					間隔(単位数)。
	 */
	public float getGaugeStep()
	{
		// Doubles with each scale step, so gauges stay as far apart on screen while cells shrink:
		// a step of 60 at scale 2 becomes 240.
		return _gaugeEnv.getStep() * (1 << _gaugeEnvIndex);
	}

	/**
	 * 横軸全体のセル数を返す。少なくとも1。
	 * @param graphEnv			グラフ環境。
	 * @return					セル数。
	 */
	public int getCellCount(GraphEnv graphEnv)
	{
		// Rounds up so a partial cell is counted: 125 units with a cell unit of 10 give 13 cells,
		// and 0 units still give 1.
		return Math.max(1, (int)Math.ceil(_calculator.calculateUnitCount(graphEnv) / _cellUnit));
	}

	/**
	 * 目盛りの単位の文字列を、時間形式に従って作成して返す。
	 * @param unit				単位(秒、またはプログラムデータのインデックス)。
	 * @return					文字列。
	 */
	public String createGaugeText(float unit)
	{
		// Rounded first, so 59.6 seconds prints as 1:00 in minute-second format.
		int value = Math.round(unit);

		switch (_timeFormat)
		{
		case AppDefine.TIME_FORMAT_MINUTE_1:
			return Integer.toString(value / 60);

		case AppDefine.TIME_FORMAT_MINUTE_SECOND:
			return String.format("%d:%02d", value / 60, value % 60);

		case AppDefine.TIME_FORMAT_PROGRAM:
		case AppDefine.TIME_FORMAT_INTER_RESULT:
		case AppDefine.TIME_FORMAT_POWER_TEST_RESULT:
			// データ(ステップ単位ならステップ)の番号。1から数える。
			return Integer.toString(((_gaugeEnv.isStepUnit()) ? value / 2 : value) + 1);

		default:
			return Integer.toString(value);
		}
	}
}
