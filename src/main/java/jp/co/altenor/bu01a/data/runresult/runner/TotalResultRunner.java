/*
 * A run is aggregated here, and optionally exported over time. init must run first; it is called
 * from subclass constructors. After that the base ResultRunner drives begin, then next for each
 * tick, then finish. _totalBuilder always gathers whole-run totals. The export summarizer
 * (_esBuilder) exists only between begin and finish, and only when a builder and a data type array
 * were given. In run mode 2 (RUN_MODE_INTER), next tracks the program index, which is the step
 * found from the current time. The odd indexes are skipped when aggregating, and every step is
 * collected by a StepExportBuilder that finish writes out as one table.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.data.runresult.part.PowerPart;
import jp.co.altenor.bu01a.data.runresult.part.RpmPart;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * 走行全体の集計と、ビルダー指定時の時系列エクスポートを行うリザルトランナーです。
 */
public class TotalResultRunner extends ResultRunner {
	//======================================================
	// 定数
	//======================================================
	/** 実行モード 休憩を挟む(偶数インデックスのみ集計し、ステップを横に並べてエクスポートする) */
	protected static final int RUN_MODE_INTER = 2;
	/** エクスポートの行の時間間隔(ミリ秒) */
	private static final int EXPORT_UNIT_MILLIS = 1000;

	//======================================================
	// 変数
	//======================================================
	/** 全体集計ビルダー */
	private ResultSummarizeBuilder _totalBuilder = new ResultSummarizeBuilder();
	/** 実行モード */
	private int _runMode;
	/** エクスポートを行うビルダー(nullあり) */
	private ExportBuilder _exportBuilder;
	/** エクスポートのデータタイプ配列(nullあり) */
	private byte[] _dataTypeArray;
	/** エクスポート集計ビルダー(エクスポート中のみ) */
	private ExportSummarizeBuilder _esBuilder;
	/** ステップを横に並べるビルダー(実行モード RUN_MODE_INTER のエクスポート中のみ) */
	private StepExportBuilder _stepExportBuilder;
	/** 現在のプログラムインデックス */
	private int _programIndex;

	//======================================================
	// コンストラクタ
	//======================================================
	/**
	 * インスタンスを初期化します。
	 * @param summarizeMask 全体集計の取得データビットマスク
	 * @param runMode 実行モード
	 * @param builder エクスポートを行う場合はビルダーを指定
	 * @param dataTypeArray エクスポートのデータタイプ配列
	 * @param programTimeInline 時間指定インライン時間(未使用、-1)
	 */
	protected void init(int summarizeMask, int runMode, ExportBuilder builder, byte[] dataTypeArray, int programTimeInline) {
		// 最大トルクは常に集計する(RunResult.getMaxTorque)
		_totalBuilder.setup(summarizeMask | RunResultDefine.DATA_TYPE_MASK_MAX_TORQUE);
		// A run mode other than RUN_MODE_INTER aggregates every tick, whatever the index.
		_runMode = runMode;
		_exportBuilder = builder;
		_dataTypeArray = dataTypeArray;
	}

	/**
	 * セル構成マスクからエクスポートのデータタイプ配列を作成します。
	 * @param timeDataType 先頭の時間のデータタイプ
	 * @param cellSetMask 0x01:回転数 0x02:パワー 0x04:仕事量
	 * @return データタイプ配列
	 */
	protected static byte[] createDataTypeArray(byte timeDataType, int cellSetMask) {
		// Six slots fit the most there can be: time plus 2 + 2 + 1 cells when all three bits are
		// set.
		byte[] array = new byte[6];
		int count = 0;
		array[count++] = timeDataType;
		if ((cellSetMask & 0x01) != 0) {
			array[count++] = RunResultDefine.DATA_TYPE_AVERAGE_RPM;
			array[count++] = RunResultDefine.DATA_TYPE_MAX_RPM;
		}
		if ((cellSetMask & 0x02) != 0) {
			array[count++] = RunResultDefine.DATA_TYPE_AVERAGE_POWER;
			array[count++] = RunResultDefine.DATA_TYPE_MAX_POWER;
		}
		if ((cellSetMask & 0x04) != 0) {
			array[count++] = RunResultDefine.DATA_TYPE_WORK;
		}
		// The result is trimmed to the slots filled. For example, mask 0x03 gives [time, average
		// RPM, max RPM, average power, max power], a length of 5, and mask 0 gives just [time].
		byte[] result = new byte[count];
		System.arraycopy(array, 0, result, 0, count);
		return result;
	}

	//======================================================
	// 関数
	//======================================================
	public ExportBuilder getExportBuilder() { return _exportBuilder; }

	/**
	 * 現在の時刻を集計するかを返します。休憩を挟む実行モードでは休憩(奇数インデックス)を集計しません。
	 * @return 集計する場合true
	 */
	public boolean isAggregateEnabled() {
		// For example, in RUN_MODE_INTER, index 2 gives (2 & 1) == 0, so it is aggregated, and
		// index 3 is skipped.
		return _runMode != RUN_MODE_INTER || (_programIndex & 1) == 0;
	}

	/**
	 * プログラムインデックスが変わったときに呼ばれます。
	 * @param oldIndex 前のインデックス
	 * @param newIndex 新しいインデックス
	 */
	protected void programIndexChanged(int oldIndex, int newIndex) {
		// Index changes only matter to the export. Without it there is nothing to do, and the
		// assistant list is not looked up.
		if (_esBuilder == null) return;

		ProgramDataList progList = getProgramAssistantList().getProgramDataList();
		if (_stepExportBuilder != null) {
			// The step that just ended is closed under its old index before the summarizer moves
			// on to the new step.
			_stepExportBuilder.summaryStep(_exportBuilder, progList, oldIndex);
		}
		_esBuilder.setProgramIndex(newIndex);
		_esBuilder.setStep(progList.getStepWithIndex(newIndex));
	}

	public float getSummarizeMaxPower() { return _totalBuilder.getMaxPower(); }

	/**
	 * 全体の仕事量を取得します。
	 * @return 仕事量(J)
	 */
	public float getSummarizeWork() { return _totalBuilder.getWorkJ(); }

	public float createMaxTorque() { return _totalBuilder.getMaxTorque(); }

	/**
	 * 回転数データを設定します。
	 * @param part 設定先(nullなら作成)
	 * @return 設定したデータ
	 */
	public RpmPart setRpmPart(RpmPart part) {
		if (part == null) part = new RpmPart();
		part.setup(_totalBuilder.getAverageRpm(), _totalBuilder.getMaxRpm());
		return part;
	}

	/**
	 * 性能データを設定します。
	 * @param part 設定先(nullなら作成)
	 * @return 設定したデータ
	 */
	public PowerPart setPowerPart(PowerPart part) {
		if (part == null) part = new PowerPart();
		part.setup(_totalBuilder.getAveragePower(), _totalBuilder.getMaxPower(),
				CalcTool.convertMillisToSecond(_totalBuilder.getMaxPowerTime()));
		return part;
	}

	/**
	 * グラフ用データリストを作成します。
	 * @return ResultGraphDataList(ないならnull)
	 */
	public ResultGraphDataList createGraphDataList() { return null; }

	//======================================================
	// 代理
	//======================================================
	@Override
	public boolean begin(int unitTime) {
		// The state is reset at every begin, so a runner can be run again.
		if (!super.begin(unitTime))
			return false;

		_programIndex = 0;
		_totalBuilder.begin(this, 0);

		_esBuilder = null;
		_stepExportBuilder = null;
		if (_exportBuilder != null && _dataTypeArray != null) {
			ExportSummarizeBuilder esBuilder = new ExportSummarizeBuilder();
			if (esBuilder.setup(_exportBuilder, _dataTypeArray)) {
				_esBuilder = esBuilder;
				esBuilder.begin(this, EXPORT_UNIT_MILLIS);
				// Sub output on the builder stays enabled until finish turns it off.
				_exportBuilder.setSubEnabled(true);
				ProgramAssistantList assistantList = getProgramAssistantList();
				// Step tables need an assistant list to get the program data. Without one, a
				// RUN_MODE_INTER run falls back to one plain unit list, as the other modes get.
				if (_runMode == RUN_MODE_INTER && assistantList != null) {
					_stepExportBuilder = new StepExportBuilder(_dataTypeArray.length, _dataTypeArray.length);
					_stepExportBuilder.begin(assistantList.getProgramDataList());
				} else {
					esBuilder.appendUnitList(1);
				}
			}
		}

		return true;
	}

	@Override
	public boolean next() {
		if (!super.next())
			return false;

		ProgramAssistantList assistantList = getProgramAssistantList();
		if (assistantList != null) {
			// Only a non-negative index that differs from the current one fires
			// programIndexChanged, so a step is never closed twice, and a negative index found at
			// some time leaves the index unchanged.
			int index = assistantList.searchFloorIndexAtTime(getTimef());
			if (index >= 0 && index != _programIndex) {
				int oldIndex = _programIndex;
				_programIndex = index;
				programIndexChanged(oldIndex, index);
			}
		}

		// The index is updated first, so a tick is counted against the step it falls in, and the
		// odd-index skip applies from the first tick of a rest step.
		if (isAggregateEnabled()) {
			_totalBuilder.tick(this);
			if (_esBuilder != null) _esBuilder.tick(this);
		}

		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// The totals are always closed, even with no export running.
		_totalBuilder.summary(this);

		if (_esBuilder == null) return;

		_esBuilder.summary(this);
		if (_stepExportBuilder != null) {
			ProgramDataList progList = getProgramAssistantList().getProgramDataList();
			// The last step is never closed by an index change, so it is closed here under the
			// final index.
			_stepExportBuilder.summaryStep(_exportBuilder, progList, _programIndex);
			StringBuilder table = _stepExportBuilder.finish(_exportBuilder, null);
			// The table is built before the builder's buffer is cleared. The buffer then holds
			// what appendUnitList writes for the valid step count, followed by the step table, in
			// place of the text written during the run.
			_exportBuilder.getStringBuilder().setLength(0);
			_esBuilder.appendUnitList(_stepExportBuilder.getValidStepCount());
			_exportBuilder.getStringBuilder().append(table);
		}
		_exportBuilder.setSubEnabled(false);
		// Clearing both builders ends the export, so a finish with no begin before it returns
		// right after the totals.
		_esBuilder = null;
		_stepExportBuilder = null;
	}
}
