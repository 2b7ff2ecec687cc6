/*
 * The Wingate test runner aggregates the run and also cuts it into fixed-length steps. Each step
 * is closed whenever the elapsed milliseconds reach a multiple of
 * AppDefine.WINGATE_RESULT_DATA_UNIT_MILLIS. getStepDataMaxCount sizes the step storage from the
 * program's total time.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * ウィンゲートテストのリザルトランナークラスです。<br>
 * 5秒毎のステップデータを作成します。
 */
public final class WingateResultRunner extends GraphStepDataResultRunner {
	/**
	 * リザルトランナーインスタンスを初期化します。
	 * @param builder エクスポートを行う場合はビルダーを指定
	 * @param exportCellSetMask エクスポートのセル構成(0x01:回転数 0x02:パワー 0x04:仕事量)
	 */
	public WingateResultRunner(ExportBuilder builder, int exportCellSetMask) {
		byte[] dataTypeArray = (builder != null) ? createDataTypeArray(RunResultDefine.DATA_TYPE_SECOND_10, exportCellSetMask) : null;
		// The two masks, 190 and 158, and run mode 0 go to the GraphStepDataResultRunner init.
		super.init(190, 158, 0, builder, dataTypeArray, -1);
	}

	@Override
	protected boolean isNeedStepSummarize() { return true; }

	@Override
	protected int getStepDataMaxCount() {
		int totalMillis = CalcTool.convertSecondToMillis(getProgramAssistantList().getTotalTime());
		// This is a ceiling division, so a partial last step still gets a slot. For example, with
		// a unit of 5000 ms, a total of 32 s gives (32000 + 4999) / 5000 = 7.
		return (totalMillis + AppDefine.WINGATE_RESULT_DATA_UNIT_MILLIS - 1) / AppDefine.WINGATE_RESULT_DATA_UNIT_MILLIS;
	}

	@Override
	public boolean next() {
		if (!super.next())
			return false;

		// 5秒毎にステップを閉じる
		if (getNowMillis() % AppDefine.WINGATE_RESULT_DATA_UNIT_MILLIS == 0) {
			summary();
		}
		return true;
	}
}
