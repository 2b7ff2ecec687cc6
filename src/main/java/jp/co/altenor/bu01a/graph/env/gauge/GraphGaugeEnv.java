/*
 * Describes one axis: its value range, the range and spacing of its gauges, and, for the time
 * axis, three flags that decide the axis length, the unit and how gauge labels count. Linear envs
 * used for vertical axes leave all three flags false, while createRunningGaugeEnv sets them from
 * the mode and the program list. GraphHorizontalEnv reads isProgramUnit to choose its calculator
 * and isStepUnit to number its labels.
 */
package jp.co.altenor.bu01a.graph.env.gauge;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

/**
 * グラフの軸の目盛り環境。軸の範囲と、目盛りを刻む範囲と間隔を持つ。
 * 縦軸ではスタイルの拡大率ごとに一つ、横軸(時間)ではグラフに一つ使う。
 * 横軸の単位は秒だが、プログラムの時間形式のモードでプログラムがある場合はプログラムデータ(1データ=1単位)になる。
 */
public class GraphGaugeEnv
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private float _min;					///< 軸の最小値。
	private float _max;					///< 軸の最大値。
	private float _gaugeMin;			///< 目盛りを刻む最小値。
	private float _gaugeMax;			///< 目盛りを刻む最大値。
	private float _step;				///< 目盛りの間隔。
	private boolean _isProgramLength;	///< 横軸の長さをプログラムに合わせるかどうか。
	private boolean _isProgramUnit;		///< 横軸の単位がプログラムデータかどうか。
	private boolean _isStepUnit;		///< 目盛りをステップ(負荷と休憩のデータ2つ)で数えるかどうか。

	//----------------------------------------------------------------------------------------------
	// メソッド

	private GraphGaugeEnv(float min, float max, float gaugeMin, float gaugeMax, float step)
	{
		_min = min;
		_max = max;
		_gaugeMin = gaugeMin;
		_gaugeMax = gaugeMax;
		_step = step;
	}

	/**
	 * 線形の目盛り環境を作成して返す。
	 * @param min				軸の最小値。
	 * @param max				軸の最大値。
	 * @param gaugeMin			目盛りを刻む最小値。
	 * @param gaugeMax			目盛りを刻む最大値。
	 * @param step				目盛りの間隔。
	 * @return					目盛り環境。
	 */
	public static GraphGaugeEnv createLinearGaugeEnv(float min, float max, float gaugeMin, float gaugeMax, float step)
	{
		return new GraphGaugeEnv(min, max, gaugeMin, gaugeMax, step);
	}

	/**
	 * 走行中の横軸(時間)の目盛り環境を作成して返す。
	 * @param modeDelegate		モードデリゲート。最大時間と走行中の目盛りの間隔を使う。
	 * @param programDataList	プログラムデータリスト。無い場合はnull。
	 * @return					目盛り環境。
	 */
	public static GraphGaugeEnv createRunningGaugeEnv(ModeDelegate modeDelegate, ProgramDataList programDataList)
	{
		// Same as passing false for isStepUnit.
		return createRunningGaugeEnv(modeDelegate, programDataList, false);
	}

	/**
	 * 走行中の横軸(時間)の目盛り環境を作成して返す。
	 * @param modeDelegate		モードデリゲート。最大時間と走行中の目盛りの間隔を使う。
	 * @param programDataList	プログラムデータリスト。無い場合はnull。
	 * @param isStepUnit		目盛りをステップ(負荷と休憩のデータ2つ)ごとに刻んで数える場合にtrue。
	 * @return					目盛り環境。
	 */
	public static GraphGaugeEnv createRunningGaugeEnv(ModeDelegate modeDelegate, ProgramDataList programDataList, boolean isStepUnit)
	{
		float maxTime = modeDelegate.getMaxTime();
		float step = modeDelegate.getRunBorderStep();
		GraphGaugeEnv gaugeEnv;

		// The axis and the gauge range both run from 0 to the mode's maximum time; with step units
		// the step is doubled, e.g. 30 becomes 60, so one gauge spans a load and rest pair.
		gaugeEnv = new GraphGaugeEnv(0.0f, maxTime, 0.0f, maxTime, (isStepUnit) ? step * 2 : step);
		// Any program list ties the length to the program, but the unit switches to program data
		// only when the mode also uses the program time format.
		gaugeEnv._isProgramLength = (programDataList != null);
		gaugeEnv._isProgramUnit = (programDataList != null && modeDelegate.getTimeFormat() == AppDefine.TIME_FORMAT_PROGRAM);
		gaugeEnv._isStepUnit = isStepUnit;

		return gaugeEnv;
	}

	public float getMin()				{ return _min; }
	public float getMax()				{ return _max; }
	public float getGaugeMin()			{ return _gaugeMin; }
	public float getGaugeMax()			{ return _gaugeMax; }
	public float getStep()				{ return _step; }
	public boolean isProgramLength()	{ return _isProgramLength; }
	public boolean isProgramUnit()		{ return _isProgramUnit; }
	public boolean isStepUnit()			{ return _isStepUnit; }
}
