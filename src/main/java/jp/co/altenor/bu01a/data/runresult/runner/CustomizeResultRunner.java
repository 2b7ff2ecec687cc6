/*
 * Configures a TotalResultRunner for customized export: the constructor derives a data type array
 * from a cell set mask and hands it, with fixed settings, to the base class init.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * カスタマイズエクスポートのリザルトトレースクラスです。
 */
public final class CustomizeResultRunner extends TotalResultRunner {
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
	 * エクスポート用のリザルトランナーインスタンスを初期化します。
	 * @param builder ExportBuilder
	 * @param exportCustomCellSetMask エクスポートカスタムセルセット
	 */
	public CustomizeResultRunner(ExportBuilder builder, int exportCustomCellSetMask) {
		// Without a builder nothing is exported, so no data type array is built and init receives
		// null.
		byte dataTypeArray[] = null;

		if (builder != null) {
			if (exportCustomCellSetMask == 3) {
				dataTypeArray = createDataTypeArray(RunResultDefine.DATA_TYPE_SECOND_10, 3);
			} else {
				dataTypeArray = createDataTypeArray(RunResultDefine.DATA_TYPE_SECOND_10, exportCustomCellSetMask);
			}
		}
		// Setup runs through the base class init rather than a super constructor, and the literal
		// arguments are passed to it unchanged.
		super.init(62, 1, builder, dataTypeArray, -1);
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

	//======================================================
	// ゲッタ、セッタ
	//======================================================

}
