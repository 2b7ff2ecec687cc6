/*
 * Wraps an array of per-step result graph data and gives bounds-checked access by step index.
 */
package jp.co.altenor.bu01a.data.resultgraph;

/**
 * リザルトグラフのステップ毎データのリストです。
 */
public class ResultGraphDataList {
	//======================================================
	// 変数
	//======================================================
	/** ステップ毎データ */
	private ResultGraphStepData[] _stepDataArray;

	//======================================================
	// コンストラクタ
	//======================================================
	private ResultGraphDataList(ResultGraphStepData[] stepDataArray) {
		// The array is stored, not copied, so changes the caller makes to it show through this
		// list.
		_stepDataArray = stepDataArray;
	}

	/**
	 * インスタンスを生成します。
	 * @param stepDataArray ステップ毎データ配列
	 * @return インスタンス
	 */
	public static ResultGraphDataList create(ResultGraphStepData[] stepDataArray) {
		return new ResultGraphDataList(stepDataArray);
	}

	//======================================================
	// ゲッタ、セッタ
	//======================================================
	public int getCount() { return _stepDataArray.length; }

	/**
	 * ステップ毎データを取得します。
	 * @param index インデックス
	 * @return ステップ毎データ(範囲外ならnull)
	 */
	public ResultGraphStepData getStepDataAtIndex(int index) {
		// Out-of-range indices give null rather than an exception.
		return (index >= 0 && index < _stepDataArray.length) ? _stepDataArray[index] : null;
	}
}
