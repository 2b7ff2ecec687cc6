/*
 * Maps values to pixel heights above the bottom of one graph plot, using the min and max of the
 * gauge env picked from the set by the stored index, and records whether any value went above the
 * max.
 */
package jp.co.altenor.bu01a.graph.calc;

import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnvSet;

/**
 * 垂直方向のスケール計算。主グラフと副グラフに一つずつある。
 * 値を、グラフの下端からの高さ(px)に変換する。
 */
public class GraphVerticalCalculator
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphGaugeEnvSet _gaugeEnvSet;	///< スタイルの目盛り環境の組。
	private int _gaugeEnvIndex;				///< 拡大率。
	private float _height;					///< グラフの高さ(px)。
	private boolean _isOverflowed;			///< 軸の最大値を超える値を変換したかどうか。

	//----------------------------------------------------------------------------------------------
	// メソッド

	public GraphGaugeEnvSet getGaugeEnvSet()	{ return _gaugeEnvSet; }
	public int getGaugeEnvIndex()				{ return _gaugeEnvIndex; }
	public boolean isOverflowed()				{ return _isOverflowed; }

	/**
	 * スタイルの目盛り環境の組を設定する。
	 * @param gaugeEnvSet		目盛り環境の組。
	 */
	public void setGaugeEnvSet(GraphGaugeEnvSet gaugeEnvSet)
	{
		_gaugeEnvSet = gaugeEnvSet;
		// Changing the set or the index clears the overflow flag, which otherwise stays set after
		// any value above the max.
		_isOverflowed = false;
	}

	/**
	 * 拡大率を設定する。
	 * @param index				拡大率。
	 */
	public void setGaugeEnvIndex(int index)
	{
		_gaugeEnvIndex = index;
		_isOverflowed = false;
	}

	/**
	 * グラフの高さを設定する。
	 * @param height			高さ(px)。
	 */
	public void setHeight(float height)
	{
		_height = height;
	}

	/**
	 * 現在の拡大率の目盛り環境を返す。
	 * @return					目盛り環境。スタイルなしの場合はnull。
	 */
	public GraphGaugeEnv getGaugeEnv()
	{
		return (_gaugeEnvSet != null) ? _gaugeEnvSet.getGaugeEnvAtIndex(_gaugeEnvIndex) : null;
	}

	/**
	 * 値をグラフの下端からの高さに変換する。軸の最大値を超える値は、超えたことを覚えておく。
	 * @param value				値。
	 * @return					高さ(px)。スタイルなしの場合は0。
	 */
	public float calculatePositionWithValue(float value)
	{
		GraphGaugeEnv gaugeEnv = getGaugeEnv();

		if (gaugeEnv == null)
			return 0.0f;

		if (value > gaugeEnv.getMax())
			_isOverflowed = true;

		// Linear and not clamped: with min 0, max 200 and height 400, value 50 gives 100 while 250
		// gives 500, above the top.
		return (value - gaugeEnv.getMin()) * _height / (gaugeEnv.getMax() - gaugeEnv.getMin());
	}
}
