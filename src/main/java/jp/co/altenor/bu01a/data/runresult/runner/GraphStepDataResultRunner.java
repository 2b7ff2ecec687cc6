/*
 * Adds per-step graph data to a total result run. If the subclass asks for it, init creates a
 * second ResultSummarizeBuilder; begin resets the step list, next feeds each aggregated tick to
 * that builder, and summary, called by subclasses, closes the current step into a
 * ResultGraphStepData. finish either closes the last step or pads with NaN entries up to the
 * subclass's maximum, then sets each entry's power ratio from the run's overall max power.
 * createGraphDataList turns the list into a ResultGraphDataList.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.altenor.bu01a.file.ExportBuilder;

/**
 * グラフ用のステップ毎データ配列を生成するリザルトランナーです。
 */
public abstract class GraphStepDataResultRunner extends TotalResultRunner {
	//======================================================
	// 定数
	//======================================================

	//======================================================
	// 変数
	//======================================================
	/** ステップ毎集計ビルダー */
	private ResultSummarizeBuilder _sBuilder;
	/** ステップ毎集計データリスト */
	private List<ResultGraphStepData> _stepDataList;

	//======================================================
	// コンストラクタ
	//======================================================
	/**
	 * インスタンスを初期化します。
	 * @param eventMaskBits イベントマスクビットフラグ
	 * @param summarizeMask リザルトサマライズビルダーに設定する取得データビットマスク
	 * @param runMode 実行モード
	 * @param builder エクスポートを行う場合はビルダーを指定
	 * @param dataTypeArray データタイプ配列
	 * @param programTimeInline 時間指定インライン時間
	 */
	protected void init(int eventMaskBits, int summarizeMask, int runMode, ExportBuilder builder, byte[] dataTypeArray, int programTimeInline) {
		// A fixed bit is ORed into the caller's event mask before it is passed to the base init.
		super.init(eventMaskBits | 0x10, runMode, builder, dataTypeArray, programTimeInline);

		// The step builder exists only when the subclass asks for it; without it, begin, next,
		// summary and finish do no step work and the list stays null.
		if (isNeedStepSummarize()) {
			_sBuilder = new ResultSummarizeBuilder();
			_sBuilder.setup(summarizeMask);
		}
	}

	//======================================================
	// イベント
	//======================================================

	//======================================================
	// 関数
	//======================================================
	/**
	 * ステップ毎データリストを取得します。
	 * @return ステップ毎データリスト
	 */
	protected List<ResultGraphStepData> getStepDataList() { return _stepDataList; }

	/**
	 * ステップ毎データ件数を取得します。
	 * @return ステップ毎データ件数
	 */
	public int getStepDataCount() {
		// Returns 0 before the first begin or when step summarizing is off.
		return (_stepDataList != null) ? _stepDataList.size() : 0;
	}

	/**
	 * ステップ毎リザルトデータを取得します。
	 * @param index インデックス
	 * @return ステップ毎リザルトデータ
	 */
	public ResultGraphStepData getStepDataAtIndex(int index) {
		ResultGraphStepData stepData = null;
		try {
			// An index out of range, or a list that is still null, yields null through the caught
			// exception.
			stepData = _stepDataList.get(index);
		} catch (Exception e) { }
		return stepData;
	}

	/**
	 * サブクラスでtrueにするとステップ毎のデータ集計を行います。
	 * @return ステップ毎のデータ集計を行う場合true
	 */
	protected abstract boolean isNeedStepSummarize();

	/**
	 * ステップ毎データ最大件数を取得します。
	 * @return ステップ毎データ最大件数
	 */
	protected abstract int getStepDataMaxCount();
	//======================================================
	// 代理
	//======================================================
	@Override
	public boolean begin(int unitTime) {
		if (!super.begin(unitTime))
			return false;

		if (_sBuilder != null) {
			// The list is reused across runs and cleared here, so the entries from an earlier run
			// are dropped.
			if (_stepDataList != null) {
				_stepDataList.clear();
			} else {
				_stepDataList = new ArrayList<ResultGraphStepData>(10);
			}
			_sBuilder.begin(this, 0);
		}

		return true;
	}

	@Override
	public boolean next() {
		if (!super.next())
			return false;

		// Ticks reach the step builder only while aggregation is enabled, so the step sums cover
		// the same samples as the run totals.
		if (_sBuilder != null && isAggregateEnabled()) {
			_sBuilder.tick(this);
		}

		return true;
	}

	/**
	 * ステップ毎データの集計を行います。
	 */
	protected void summary() {
		if (_sBuilder == null)
			return;

		// If the step builder cannot summarize, no step entry is added.
		if (!_sBuilder.summary(this))
			return;

		ResultGraphStepData stepData = new ResultGraphStepData(
				_sBuilder.getMaxRpm(), _sBuilder.getAverageRpm(),
				_sBuilder.getMaxPower(), _sBuilder.getAveragePower(),
				_sBuilder.getWorkJ());

		// The list is non-null here only because begin created it whenever _sBuilder is set, so
		// begin must run before summary.
		_stepDataList.add(stepData);
	}

	@Override
	public void finish() {
		super.finish();
		// Calling finish without a prior begin leaves nothing to close.
		if (_stepDataList == null)
			return;

		if (_sBuilder != null) {
			ProgramAssistantList assistantList = getProgramAssistantList();
			// If the run reached the program's total time, the open step is closed; otherwise NaN
			// entries are added up to getStepDataMaxCount, e.g. a maximum of 4 with 2 recorded
			// adds 2.
			if (getNowMillis() >= CalcTool.convertSecondToMillis(assistantList.getTotalTime())) {
				summary(); // ステップを閉じる
			}
			else {
				int maxCount = getStepDataMaxCount();
				for (int index = _stepDataList.size(); index < maxCount; index++) {
					_stepDataList.add(new ResultGraphStepData(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
				}
			}
		}
		// Every entry gets its ratio against the same overall max power, including NaN padding
		// entries.
		float summarizeMaxPower = getSummarizeMaxPower();
		for (ResultGraphStepData data : _stepDataList) {
			data.setAveragePowerRatioWithMaxPower(summarizeMaxPower);
		}
	}

	/**
	 * ResultGraphDataListインスタンスを返します。
	 * @return ResultGraphDataList
	 */
	@Override
	public final ResultGraphDataList createGraphDataList() {
		// Returns null when there is no list, which happens when step summarizing is off or begin
		// never ran.
		int count = (_stepDataList != null) ? _stepDataList.size() : 0;
		if (_stepDataList == null)
			return null;

		ResultGraphStepData[] stepDataArray = _stepDataList.toArray(new ResultGraphStepData[count]);
		return ResultGraphDataList.create(stepDataArray);
	}

	//======================================================
	// ゲッタ、セッタ
	//======================================================

}
