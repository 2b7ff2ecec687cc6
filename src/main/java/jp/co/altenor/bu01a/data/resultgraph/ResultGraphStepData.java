package jp.co.altenor.bu01a.data.resultgraph;

/**
 * リザルトグラフのステップ毎データです。<br>
 * 走行しなかったステップは全ての値がNaNです。
 */
public class ResultGraphStepData {
	//======================================================
	// 変数
	//======================================================
	/** 最大回転数 */
	private float _maxRpm;
	/** 平均回転数 */
	private float _averageRpm;
	/** 最大パワー */
	private float _maxPower;
	/** 平均パワー */
	private float _averagePower;
	/** 仕事量(J) */
	private float _work;
	/** 全体の最大パワーに対する平均パワーの比率 */
	private float _averagePowerRatio;

	//======================================================
	// コンストラクタ
	//======================================================
	/**
	 * インスタンスを初期化します。
	 * @param maxRpm 最大回転数
	 * @param averageRpm 平均回転数
	 * @param maxPower 最大パワー
	 * @param averagePower 平均パワー
	 * @param work 仕事量(J)
	 */
	public ResultGraphStepData(float maxRpm, float averageRpm, float maxPower, float averagePower, float work) {
		_maxRpm = maxRpm;
		_averageRpm = averageRpm;
		_maxPower = maxPower;
		_averagePower = averagePower;
		_work = work;
	}

	//======================================================
	// 関数
	//======================================================
	/**
	 * 全体の最大パワーに対する平均パワーの比率を設定します。<br>
	 * 最大パワーが0以下かNaN、または平均パワーがNaNなら0です。
	 * @param maxPower 全体の最大パワー
	 */
	public void setAveragePowerRatioWithMaxPower(float maxPower) {
		_averagePowerRatio = (maxPower > 0 && !Float.isNaN(_averagePower)) ? _averagePower / maxPower : 0;
	}

	//======================================================
	// ゲッタ、セッタ
	//======================================================
	public float getMaxRpm() { return _maxRpm; }
	public float getAverageRpm() { return _averageRpm; }
	public float getMaxPower() { return _maxPower; }
	public float getAveragePower() { return _averagePower; }
	/**
	 * 仕事量を取得します。
	 * @return 仕事量(J)
	 */
	public float getWork() { return _work; }
	public float getAveragePowerRatio() { return _averagePowerRatio; }
}
