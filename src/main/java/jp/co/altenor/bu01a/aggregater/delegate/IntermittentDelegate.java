/*
 * Summarises an intermittent test while it records. setRecordable resets the state and starts a
 * ResultRunner over the live revolution list. Each onAppendData walks the newly added units and
 * ticks the summary builder only while the program index is even. When the index leaves an even
 * step, or recording finishes inside one, summaryStep stores a ResultGraphStepData and tells the
 * listener.
 */
package jp.co.altenor.bu01a.aggregater.delegate;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.altenor.bu01a.data.runresult.runner.ResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.ResultSummarizeBuilder;

/**.
 *	間欠テストのデリゲート.
 *	記録中に負荷ステップ(偶数インデックス)毎の結果を集計し、ステップが終わる度に通知する.
**/
public class IntermittentDelegate extends Delegate {
	
	/**.
	 *	ステップデータの更新通知.
	**/
	public interface IntermittentStepDataUpdateListener {
		/**.
		 *	@param dlg デリゲート
		 *	@param stepNumber 更新したステップ(0から)
		**/
		void stepUpdate(IntermittentDelegate dlg, int stepNumber);
	}
	
	private IntermittentStepDataUpdateListener _listener;
	private ProgramAssistantList _progAssistList;
	private RevolutionDataList _revList;
	
	/** 記録中のリストを読むランナー */
	private ResultRunner _runner;
	/** ステップ毎の集計 */
	private ResultSummarizeBuilder _sBuilder;
	private List<ResultGraphStepData> _stepDataList = new ArrayList<ResultGraphStepData>();
	/** 現在のプログラムインデックス */
	private int _programIndex;
	
	/**.
	 *	@param listener ステップデータの更新通知先
	 *	@param progAssistList プログラム補助リスト
	 *	@param revList 記録中の回転数リスト
	 *	@param dataTypeMask 集計するデータの種類(1 << データタイプ)
	**/
	public IntermittentDelegate(IntermittentStepDataUpdateListener listener, ProgramAssistantList progAssistList, 
			RevolutionDataList revList, int dataTypeMask) {
		_listener = listener;
		_progAssistList = progAssistList;
		_revList = revList;
		
		_sBuilder = new ResultSummarizeBuilder();
		_sBuilder.setup(dataTypeMask);
	}
	
	public int getStepDataCount() {
		return _stepDataList.size();
	}
	
	/**.
	 *	@param index ステップ
	 *	@return ステップデータ(範囲外ならnull)
	**/
	public ResultGraphStepData getStepDataAtIndex(int index) {
		return (index >= 0 && index < _stepDataList.size()) ? _stepDataList.get(index) : null;
	}
	
	@Override
	public void setRecordable() {
		_stepDataList.clear();
		_programIndex = 0;
		
		_runner = new ResultRunner();
		// The runner gets only the program assistant list and the revolution list. If setup or
		// begin fails, the runner stays null and later appends and the finish do nothing.
		if (!_runner.setup(null, _progAssistList, null, null, _revList, null, null, null, null, Integer.MAX_VALUE) || 
				!_runner.begin(_revList.getUnitTime())) {
			_runner = null;
			return;
		}
		_sBuilder.begin(_runner, 0);
	}
	
	@Override
	public void onAppendData(int recordingTime) {
		if (_runner == null) 
			return;
		
		// Reads every unit the revolution list now holds. The program index is looked up at the
		// end of each unit, as ResultRunner does.
		while (_runner.getNowMillis() < _revList.getTotalTime() && _runner.next()) {
			int index = _progAssistList.searchFloorIndexAtTime(_runner.getTimef());
			if (index >= 0 && index != _programIndex) {
				// A summary closes only when the index being left is even; odd indices are rests.
				// Example: moving from 2 to 3 closes step 2, while moving from 3 to 4 closes
				// nothing.
				if ((_programIndex & 1) == 0) {
					summaryStep();
				}
				_programIndex = index;
			}
			
			// The unit is counted after the index update, so a unit that crosses into a new entry
			// belongs to that entry.
			if ((_programIndex & 1) == 0) {
				_sBuilder.tick(_runner);
			}
		}
	}
	
	@Override
	public void onFinish() {
		// A run that ends inside a load step closes it here; a run that ends in a rest has nothing
		// open.
		if (_runner != null && (_programIndex & 1) == 0) {
			summaryStep();
		}
		_runner = null;
	}
	
	/**.
	 *	負荷ステップを閉じて通知する.
	**/
	private void summaryStep() {
		// A failed summary adds no data and calls no listener, so step numbers count only
		// summarised steps.
		if (!_sBuilder.summary(_runner)) 
			return;
		
		_stepDataList.add(new ResultGraphStepData(
				_sBuilder.getMaxRpm(), _sBuilder.getAverageRpm(),
				_sBuilder.getMaxPower(), _sBuilder.getAveragePower(),
				_sBuilder.getWorkJ()));
		
		if (_listener != null) {
			_listener.stepUpdate(this, _stepDataList.size() - 1);
		}
	}
}
