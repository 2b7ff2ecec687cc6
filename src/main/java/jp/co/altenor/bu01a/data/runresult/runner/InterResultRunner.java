/*
 * Runs a result trace over a program whose blocks are taken in pairs, recording one graph step per
 * pair. Each change to an odd program index closes the current step through summary. begin caps
 * the run at the millisecond value from createCompletedProgramStepMillis. The maximum step count,
 * used by the base class finish for padding, is half the block count rounded up.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * 休憩を挟んだ結果解析を行うリザルトランナークラスです。
 */
public abstract class InterResultRunner extends GraphStepDataResultRunner {
	//======================================================
	// 定数
	//======================================================

	//======================================================
	// 変数
	//======================================================

	//======================================================
	// コンストラクタ
	//======================================================
	/**
	 * インスタンスを初期化します。
	 * @param eventMaskBits イベントマスクビットフラグ
	 * @param summarizeMask リザルトサマライズビルダーに設定する取得データビットマスク
	 * @param runMode 実行モード
	 * @param builder エクスポートを行う場合はビルダーを指定
	 * @param singleDataType データタイプ
	 */
	protected void init(int eventMaskBits, int summarizeMask, int runMode, ExportBuilder builder, byte singleDataType) {
		// A data type array is built from the single data type and a fixed mask only when
		// exporting; otherwise null is passed.
		byte[] dataTypeArray = (builder != null) ? createDataTypeArray(singleDataType, 0x03) : null;
		super.init(eventMaskBits, summarizeMask, runMode, builder, dataTypeArray, -1);
	}

	//======================================================
	// イベント
	//======================================================

	//======================================================
	// 関数
	//======================================================

	//======================================================
	// 代理
	//======================================================
	@Override
	protected boolean isNeedStepSummarize() { return true; }

	@Override
	protected int getStepDataMaxCount() {
		int blockCount = getProgramAssistantList().getProgramDataList().getCount();
		// Integer division rounds up: 5 program blocks give (5 + 1) / 2 = 3, and 4 give 2.
		return ((blockCount + 1) / 2);
	}


	@Override
	public boolean begin(int unitTime) {
		if (!super.begin(unitTime))
			return false;

		// The limit is set only after the base begin succeeds, so a failed begin leaves the
		// previous limit unchanged.
		int lastIntervalMillis = createCompletedProgramStepMillis();
		setLimitMillis(lastIntervalMillis);

		return true;
	}

	@Override
	protected void programIndexChanged(int oldIndex, int newIndex) {
		super.programIndexChanged(oldIndex, newIndex);

		// Only odd new indexes close a step; for example, moving from index 0 to 1 or from 2 to 3
		// calls summary, while moving from 1 to 2 does not.
		if ((newIndex & 1) != 0) {
			summary();
		}
	}

	//======================================================
	// ゲッタ、セッタ
	//======================================================

}
