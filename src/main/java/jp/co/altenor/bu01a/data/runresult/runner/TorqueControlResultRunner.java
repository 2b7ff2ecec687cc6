package jp.co.altenor.bu01a.data.runresult.runner;

/**
 * トルク(ワット)コントロールのリザルトランナークラスです。集計のみでエクスポートはしません。
 */
public final class TorqueControlResultRunner extends TotalResultRunner {
	/**
	 * リザルトランナーインスタンスを初期化します。
	 */
	public TorqueControlResultRunner() {
		// 回転数、パワー、最大パワー時刻、仕事量
		super.init(190, 0, null, null, -1);
	}
}
