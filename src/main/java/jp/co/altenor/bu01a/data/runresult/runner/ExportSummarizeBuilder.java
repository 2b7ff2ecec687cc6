/*
 * Summarizes a result run and writes it as export text, one line per summary with one cell per
 * configured data type. setup must come first: it checks each data type, turns the list into the
 * summarize bit mask for the base class and stores the builder and array that the other methods
 * dereference. appendUnitList writes a matching header of unit labels in the same array order, so
 * cells and units line up column by column. Elapsed time comes from an optional ITimeGetter,
 * falling back to the runner.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import android.content.res.Resources;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.lib.util.MethodLog;

/**
 * リザルトトレースによるデータ検出とExportBuilderによるエクスポート文字列生成を行うクラスです。
 */
public class ExportSummarizeBuilder extends ResultSummarizeBuilder {
	//======================================================
	// 定数
	//======================================================

	//======================================================
	// 変数、クラス
	//======================================================
	/**
	 * ミリ秒時間取得クラスです。
	 */
	public interface ITimeGetter {
		/**
		 * ミリ秒時間を取得します。
		 * @param esBuilder ExportSummarizeBuilder
		 * @param runner ResultRunner
		 * @return ミリ秒時間
		 */
		int getNowMillis(ExportSummarizeBuilder esBuilder, ResultRunner runner);
	}
	/** ミリ秒時間取得インスタンス */
	private ITimeGetter _timeGetter;

	/** データタイプ配列 */
	private byte[] _dataTypeArray;
	/** エクスポートを行うビルダー */
	private ExportBuilder _exportBuilder;

	//======================================================
	// コンストラクタ
	//======================================================

	//======================================================
	// イベント
	//======================================================

	//======================================================
	// 関数
	//======================================================
	/**
	 * ミリ秒時間取得インスタンスを設定します。
	 * @param getter ミリ秒時間取得インスタンス
	 */
	public void setTimeGetter(ITimeGetter getter) {
		// Passing null restores the fallback, because getNowMillis checks for null before using
		// the getter.
		_timeGetter = getter;
	}

	/**
	 * データ集計開始前にメンバを設定します。
	 * @param exportBuilder エクスポートを行うビルダー
	 * @param dataTypeArray データタイプ配列
	 * @return 成功ならtrue
	 */
	public boolean setup(ExportBuilder exportBuilder, byte[] dataTypeArray) {
		// dataTypeArray must not be null; its length drives the loop.
		int maxCount = dataTypeArray.length;
		boolean success = true;
		int summarizeMask = 0;
		// The loop keeps going after a bad entry, so every out-of-range index is logged before the
		// method returns false.
		for (int index = 0; index < maxCount; index++) {
			int dataType = dataTypeArray[index];
			// データタイプの有効範囲は1～15
			if (dataType < RunResultDefine.DATA_TYPE_START || dataType > RunResultDefine.DATA_TYPE_END) {
				String msg = "dataTypeArray[%d](%d)はデータタイプではない";
				MethodLog.e(msg, index, dataType);
				success = false;
				continue;
			}
			// Each data type sets its own bit, e.g. data type 3 gives 1 << 3 = 8; a duplicate sets
			// the same bit again, but it still yields a second column because the array is kept as
			// given.
			summarizeMask |= 1 << dataType;
		}
		// On failure nothing is assigned and super.setup is not called, so any earlier
		// configuration stays in place.
		if (!success)
			return false;

		super.setup(summarizeMask);
		// Only the reference is stored, so later changes to the caller's array change the columns
		// written by summary and appendUnitList.
		_dataTypeArray = dataTypeArray;
		_exportBuilder = exportBuilder;

		return true;
	}

	/**
	 * ビルダーを取得します。
	 * @return ビルダー
	 */
	public ExportBuilder getExportBuilder() { return _exportBuilder; }

	/**
	 * 単位を追加します。
	 * @param modCount 同じ単位を追加する数
	 */
	public void appendUnitList(int modCount) {
		Resources resources = _exportBuilder.getResources();

		int stringID;
		_exportBuilder.beginLine();

		// The whole unit sequence repeats modCount times on one line; e.g. modCount 2 with
		// {AVERAGE_RPM, AVERAGE_POWER} writes rpm, power, rpm, power, while a modCount of 0 or
		// less writes an empty line.
		while (--modCount >= 0) {
			for (byte dataType : _dataTypeArray) {
				// -1 marks "no label": a data type with no case below leaves it there, and no unit
				// cell is appended for it.
				stringID = -1;
				switch (dataType) {
				case RunResultDefine.DATA_TYPE_AVERAGE_RPM:
				case RunResultDefine.DATA_TYPE_MAX_RPM:
					stringID = R.string.rpm;
					break;
				case RunResultDefine.DATA_TYPE_AVERAGE_POWER:
					stringID = R.string.power;
					break;
				case RunResultDefine.DATA_TYPE_MAX_POWER:
					// When program max power is also being collected, the max power column gets
					// the actual-power label so that the two power columns can be told apart.
					stringID = (getDataTypeMask() & RunResultDefine.DATA_TYPE_MASK_PROGRAM_MAX_POWER) != 0 ? R.string.power_actual : R.string.power;
					break;
				case RunResultDefine.DATA_TYPE_PROGRAM_MAX_POWER:
					// This mirrors the case above: the setting label is used only when max power
					// is collected as well.
					stringID = (getDataTypeMask() & RunResultDefine.DATA_TYPE_MASK_MAX_POWER) != 0 ? R.string.power_setting : R.string.power;
					break;
				case RunResultDefine.DATA_TYPE_WORK:
					stringID = R.string.work;
					break;
				case RunResultDefine.DATA_TYPE_MAX_TORQUE:
					stringID = R.string.kp;
					break;
				case RunResultDefine.DATA_TYPE_AVERAGE_HEART_RATE:
					stringID = R.string.hr;
					break;
				case RunResultDefine.DATA_TYPE_EVENT:
					stringID = R.string.event;
					break;
				case RunResultDefine.DATA_TYPE_DISTANCE:
					stringID = R.string.meter;
					break;
				case RunResultDefine.DATA_TYPE_MAX_POWER_TIME:
				case RunResultDefine.DATA_TYPE_SECOND:
				case RunResultDefine.DATA_TYPE_SECOND_10:
				case RunResultDefine.DATA_TYPE_PROGRAM_DATA_OFFSET_SECOND_10:
					stringID = R.string.second;
					break;
				case RunResultDefine.DATA_TYPE_STEP:
					stringID = R.string.step;
					break;
				}
				if (stringID >= 0) {
					_exportBuilder.appendText(resources.getString(stringID));
				}
			}
		}
		_exportBuilder.endLine();
	}

	/**
	 * float値を書き込みます。
	 * @param format 書式
	 * @param value 値
	 */
	private void appendFloat(String format, float value) {
		_exportBuilder.appendText(ValueTool.createStringFloat(format, value));
	}

	/**
	 * 現在までのミリ秒時間を取得します。
	 * @param runner ResultRunner
	 * @return ミリ秒時間
	 */
	protected int getNowMillis(ResultRunner runner) {
		// A configured getter overrides the runner's own clock, and it receives this builder and
		// the runner so that it can compute the time from either.
		return (_timeGetter != null) ? _timeGetter.getNowMillis(this, runner) : runner.getNowMillis();
	}
	//======================================================
	// 代理
	//======================================================
	@Override
	public boolean summary(ResultRunner runner) {
		// If the base summary fails, no line is written and false is returned.
		if (!super.summary(runner))
			return false;

		_exportBuilder.beginLine();
		int maxCount = _dataTypeArray.length;
		for (int index = 0; index < maxCount; index++) {
			// Cells follow _dataTypeArray order to match appendUnitList; a data type with no case
			// here adds no cell.
			switch (_dataTypeArray[index]) {
			case RunResultDefine.DATA_TYPE_AVERAGE_RPM:
				appendFloat("%.0f", getAverageRpm());
				break;
			case RunResultDefine.DATA_TYPE_AVERAGE_POWER:
				appendFloat("%.0f", getAveragePower());
				break;
			case RunResultDefine.DATA_TYPE_MAX_RPM:
				appendFloat("%.0f", getMaxRpm());
				break;
			case RunResultDefine.DATA_TYPE_MAX_POWER:
				appendFloat("%.0f", getMaxPower());
				break;
			case RunResultDefine.DATA_TYPE_MAX_POWER_TIME:
				// The max power time is held in milliseconds and converted to seconds for a
				// one-decimal cell.
				appendFloat("%.1f", CalcTool.convertMillisToSecond(getMaxPowerTime()));
				break;
			case RunResultDefine.DATA_TYPE_PROGRAM_MAX_POWER:
				appendFloat("%.0f", getProgramMaxPower());
				break;
			case RunResultDefine.DATA_TYPE_WORK:
				appendFloat("%.1f", getWorkKJ());
				break;
			case RunResultDefine.DATA_TYPE_MAX_TORQUE:
				appendFloat("%.1f", getMaxTorque());
				break;
			case RunResultDefine.DATA_TYPE_AVERAGE_HEART_RATE:
			{
				String heartRateStr = ValueTool.createHeartRateString(getAverageHeartRate(), getHeartRateState());
				_exportBuilder.appendText(heartRateStr);
			}
				break;
			case RunResultDefine.DATA_TYPE_EVENT:
			{
				if (isEventExists()) {
					// The empty-string branch still appends a cell, so later columns stay aligned
					// when no event occurred.
					_exportBuilder.appendText(R.string.event);
				} else {
					_exportBuilder.appendText("");
				}
			}
				break;
			case RunResultDefine.DATA_TYPE_DISTANCE:
			{
				appendFloat("%.1f", runner.getDistance());
			}
				break;
			case RunResultDefine.DATA_TYPE_SECOND:
			{
				// Integer division truncates, so 12345 ms is written as 12.
				_exportBuilder.appendInt(getNowMillis(runner) / 1000);
			}
				break;
			case RunResultDefine.DATA_TYPE_SECOND_10:
			{
				float second = CalcTool.convertMillisToSecond(getNowMillis(runner));
				_exportBuilder.appendText(ValueTool.createStringFloat("%.1f", second));
			}
				break;
			case RunResultDefine.DATA_TYPE_PROGRAM_DATA_OFFSET_SECOND_10:
			{
				// Elapsed seconds minus the time recorded in the assistant list at the current
				// program index; for example, 95.0 s elapsed and 60.0 at that index give 35.0.
				float second = CalcTool.convertMillisToSecond(getNowMillis(runner)) - runner.getProgramAssistantList().getTimeAtIndex(getProgramIndex());
				_exportBuilder.appendText(ValueTool.createStringFloat("%.1f", second));
			}
				break;
			case RunResultDefine.DATA_TYPE_STEP:
			{
				_exportBuilder.appendInt(getStep());
			}
			}
		}
		_exportBuilder.endLine();

		return true;
	}
	//======================================================
	// ゲッタ、セッタ
	//======================================================

}
