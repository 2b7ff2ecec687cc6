package jp.co.altenor.bu01a.view;

/**
 * 回転数の範囲を表示するもの(MeterView)。PowerRevolutionRangeControllerが範囲を設定します。
 */
public interface IRpmRangeSettable {
	/**
	 * 回転数の範囲を設定します。
	 *
	 * @param min 最小回転数(rpm)
	 * @param max 最大回転数(rpm)
	 */
	void setRpmRange(float min, float max);
}
