/*
 * Builds vertical gauge env sets from the MAX_VALUES table: each style row yields one set with one
 * linear env per scale. The array builders select styles by bit mask in ascending style order,
 * taking the mask either directly or from what the mode records.
 */
package jp.co.altenor.bu01a.graph.env.gauge;

import java.util.ArrayList;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;

/**
 * 縦軸の目盛り環境の組を作るツール。
 * スタイルの組はスタイルごとのビット(1 << スタイル)のマスクで指定する。
 */
public class GraphGaugeTool
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** スタイルごとの、拡大率0～2の軸の最大値。目盛りはその1/5ごと。 */
	private static final float[][] MAX_VALUES = {
		{ 5.0f, 10.0f, 20.0f },				// 0 : トルク [kp]
		{ 50.0f, 100.0f, 200.0f },			// 1 : トルク [Nm]
		{ 100.0f, 200.0f, 300.0f },			// 2 : 回転数 [rpm]
		{ 500.0f, 1000.0f, 2000.0f },		// 3 : パワー [W]
		{ 100.0f, 500.0f, 2000.0f },		// 4 : カロリー [kcal]
		{ 150.0f, 200.0f, 250.0f },			// 5 : 心拍数 [bpm]
		{ 500.0f, 2000.0f, 8000.0f },		// 6 : 仕事量 [kJ]
	};

	/** カロリーと仕事量を除いたスタイル(トルク kp/Nm、回転数、パワー、心拍数)のマスク。 */
	private static final int CALORIELESS_STYLE_MASK = 0x2f;

	//----------------------------------------------------------------------------------------------
	// メソッド

	/**
	 * スタイルの目盛り環境の組を作成して返す。
	 * @param style				スタイル(0～6)。
	 * @return					目盛り環境の組。
	 */
	private static GraphGaugeEnvSet createGaugeEnvSet(int style)
	{
		// style must be 0 to 6, matching the rows of MAX_VALUES.
		float[] maxValues = MAX_VALUES[style];
		GraphGaugeEnv[] gaugeEnvs = new GraphGaugeEnv[maxValues.length];

		// Each scale starts at 0 and has five gauge steps: style 2 at scale 1 runs from 0 to 200
		// with a step of 40.
		for (int i = 0; i < maxValues.length; i++)
			gaugeEnvs[i] = GraphGaugeEnv.createLinearGaugeEnv(0.0f, maxValues[i], 0.0f, maxValues[i], maxValues[i] / 5);

		return new GraphGaugeEnvSet(style, gaugeEnvs);
	}

	/**
	 * パワーの目盛り環境の組を作成して返す。
	 * @return					目盛り環境の組。
	 */
	public static GraphGaugeEnvSet createPowerGaugeEnvSet()
	{
		// Power is style 3.
		return createGaugeEnvSet(3);
	}

	/**
	 * マスクのスタイルの目盛り環境の組の配列を、スタイル順に作成して返す。
	 * @param styleMask			スタイルごとのビット(1 << スタイル)のマスク。
	 * @return					目盛り環境の組の配列。
	 */
	public static GraphGaugeEnvSet[] createGaugeEnvSetArray(int styleMask)
	{
		ArrayList<GraphGaugeEnvSet> list = new ArrayList<GraphGaugeEnvSet>();

		// Bits above style 6 are never examined, and a zero mask yields an empty array.
		for (int style = 0; style < MAX_VALUES.length; style++)
		{
			if ((styleMask & (1 << style)) != 0)
				list.add(createGaugeEnvSet(style));
		}

		return list.toArray(new GraphGaugeEnvSet[list.size()]);
	}

	/**
	 * モードが記録するデータのスタイルの目盛り環境の組の配列を作成して返す。
	 * トルク、回転数、パワーは常に、カロリーと仕事量はカロリーが、心拍数は心拍数が必要なモードで含む。
	 * @param modeDelegate		モードデリゲート。
	 * @return					目盛り環境の組の配列。
	 */
	public static GraphGaugeEnvSet[] createGaugeEnvSetArray(ModeDelegate modeDelegate)
	{
		// Styles 0 to 3 are always included; bits 4 and 6 add calorie and work, and bit 5 adds
		// heart rate.
		int styleMask = 0x0f;

		if (modeDelegate.isCalorieDataNeeded())
			styleMask |= 0x50;

		if (modeDelegate.isHeartRateDataNeeded())
			styleMask |= 0x20;

		return createGaugeEnvSetArray(styleMask);
	}

	/**
	 * カロリーと仕事量を除いた既定のスタイルの目盛り環境の組の配列を作成して返す。
	 * @return					目盛り環境の組の配列。
	 */
	public static GraphGaugeEnvSet[] createDefaultCalorielessGaugeEnvSetArray()
	{
		return createGaugeEnvSetArray(CALORIELESS_STYLE_MASK);
	}
}
