/*
 * The time-trial runner sets up TotalResultRunner with a summary mask of 190 and run mode 0, so
 * every index is aggregated. It can also export over time using the cells chosen by the mask.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * タイムトライアルのリザルトランナークラスです。
 */
public final class TimeTrialResultRunner extends TotalResultRunner {
	/**
	 * リザルトランナーインスタンスを初期化します。
	 * @param builder エクスポートを行う場合はビルダーを指定
	 * @param exportCellSetMask エクスポートのセル構成(0x01:回転数 0x02:パワー 0x04:仕事量)
	 */
	public TimeTrialResultRunner(ExportBuilder builder, int exportCellSetMask) {
		// The data type array is only built when a builder is given; with no builder, begin in the
		// base class never creates an export summarizer.
		byte[] dataTypeArray = (builder != null) ? createDataTypeArray(RunResultDefine.DATA_TYPE_SECOND_10, exportCellSetMask) : null;
		// 回転数、パワー、最大パワー時刻、仕事量
		super.init(190, 0, builder, dataTypeArray, -1);
	}
}
