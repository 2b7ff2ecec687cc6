package jp.co.altenor.bu01a.activities.base.run;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.view.RunView;

/**
 * Run screen with a graph. The subclass hands over its GraphEnv before finishSetup; this class
 * finds the RunView, gives the graph the recorded lists and relays each list update to it. The
 * program is the App's current one, which a program mode's menu sets and the other modes clear;
 * the torque follows it unless the subclass sets its own.
 */
abstract public class GraphRunBaseActivity extends RunBaseActivity {
	private GraphEnv	_graphEnv;
	private RunView		_runView;
	private ProgramAssistantList	_programAssistantList;

	protected void setGraphEnv(GraphEnv env) { _graphEnv = env; }
	protected GraphEnv getGraphEnv() { return _graphEnv; }
	protected RunView getRunView() { return _runView; }
	protected GraphView getGraphView() { return _runView.getGraphView(); }

	@Override
	protected ProgramAssistantList getProgramAssistantList() {
		// Made once, so the aggregater, the delegates and the editors share it.
		if (_programAssistantList == null) {
			_programAssistantList = ProgramAssistantList.create(getApp().getCurrentProgramDataList());
		}
		return _programAssistantList;
	}

	@Override
	public float getTorqueAtTime(int timeMillis) {
		// Without a program the torque is 0; outside it, -1, which the aggregater does not take.
		ProgramAssistantList list = getProgramAssistantList();
		return (list != null) ? list.searchTorqueAtTime(CalcTool.convertMillisToSecond(timeMillis)) : 0f;
	}

	@Override
	protected void finishSetup() {
		_runView = (RunView)findViewById(R.id.runView);

		// The lists are made by the base's finishSetup, so the graph gets them afterwards.
		super.finishSetup(_runView.getMeterView(), _runView.getStateTray());

		GraphEnv env = _graphEnv;
		env.setRevolutionDataList(getRevolutionDataList());
		env.setTorqueDataList(getTorqueDataList());
		env.setCalorieDataList(getCalorieDataList());
		env.setHeartRateDataList(getHeartRateDataList());
		env.setEventFlagDataList(getEventFlagDataList());
		if (env.getProgramAssistantList() == null) {
			env.setProgamAssistantList(getProgramAssistantList());
		}
		_runView.setupGraphView(env);
	}

	@Override
	protected void resetValues() {
		super.resetValues();

		// The cleared lists are drawn anew.
		getGraphView().tellModifyEnvironments(GraphEnv.ENVIRONMENT_MASK_ALL);
	}

	@Override
	public void onUpdateList(DataAggregater aggregater, int from, int to, int typeMask) {
		super.onUpdateList(aggregater, from, to, typeMask);

		// The heart rate is taken by the graph at its time.
		if ((typeMask & AppDefine.DATA_TYPE_MASK_HEART_RATE) != 0) {
			getGraphView().tellAppendHeartRate(to / 1000.0f);
		}
		if ((typeMask & ~AppDefine.DATA_TYPE_MASK_HEART_RATE) != 0) {
			getGraphView().tellAppendData(typeMask & ~AppDefine.DATA_TYPE_MASK_HEART_RATE);
		}
	}
}
