package jp.co.altenor.bu01a.activities.base.run;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.view.runeditor.info.InfoEditor;

/**
 * Run screen of a program that alternates peaks (even program data) and intervals (odd program
 * data): the App's current program, which the menu sets. The torque follows the program while
 * recording; before recording and while waiting between steps it is the countdown torque of the
 * subclass.
 */
abstract public class IntervalGraphRunBaseActivity extends GraphRunBaseActivity {
	private int						_programDataIndex = -1;

	protected ProgramDataList getProgramDataList() {
		return getApp().getCurrentProgramDataList();
	}

	@Override
	protected void finishSetup() {
		super.finishSetup();

		InfoEditor infoEditor = getRunView().getRunEditor().getInfoEditor();
		if (infoEditor != null) {
			infoEditor.setup(getValues(), getProgramAssistantList());
		}
	}

	@Override
	protected void resetValues() {
		super.resetValues();

		// The next run starts again from the first program data.
		_programDataIndex = -1;
	}

	@Override
	public float getTorqueAtTime(int timeMillis) {
		ProgramAssistantList list = getProgramAssistantList();
		float second = CalcTool.convertMillisToSecond(timeMillis);
		int index = list.searchFloorIndexAtTime(second);
		if (index < 0) {
			return 0f;
		}

		DataAggregater aggregater = getDataAggregater();
		if (aggregater == null || !aggregater.isRecording()) {
			return getCountdownTorqueAtProgramDataIndex(index);
		}

		float torque = list.searchTorqueAtTime(second);
		if (index != _programDataIndex) {
			_programDataIndex = index;
			programDataIndexChanged(aggregater, torque, index);
		}
		return torque;
	}

	/**
	 * The torque before the program data at the index starts: through the start countdown and
	 * while the run waits for the pedals before a peak.
	 */
	protected float getCountdownTorqueAtProgramDataIndex(int index) {
		return getProgramDataList().getProgramDataAtIndex(index).getKPTorque();
	}

	/**
	 * Called when recording reaches the program data at nextProgramDataIndex. The info editor
	 * counts the peaks.
	 */
	protected void programDataIndexChanged(DataAggregater aggregater, float torque, int nextProgramDataIndex) {
		InfoEditor infoEditor = getRunView().getRunEditor().getInfoEditor();
		if (infoEditor != null) {
			infoEditor.setCount(nextProgramDataIndex / 2 + 1, (getProgramDataList().getCount() + 1) / 2);
		}
	}
}
