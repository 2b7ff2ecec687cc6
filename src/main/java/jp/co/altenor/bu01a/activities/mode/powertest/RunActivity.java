/*
 * Runs the power-test session on top of the interval-graph run base. onCreate builds the graph
 * environment and its layers, then fetches the info editor once setup has finished. While a load
 * interval is being recorded, the highest rpm is tracked. When a rest interval starts, that peak
 * is turned into the torque for the next load interval through the program assistant list and
 * shown in the info editor. Even program-data indices are load intervals and odd ones are rest,
 * and _isRest and _maxRpm carry that state between the revolution and index-change callbacks.
 */
package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.value.PowerTestValues;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.view.runeditor.info.InfoEditor;

/**
 * MODE:パワーテスト 走行
 */
public class RunActivity
	extends IntervalGraphRunBaseActivity
{
	/**
	 * Always true for this mode, because the per-interval peak tracking in onChangeRevolution
	 * works from rpm values.
	 */
	protected boolean isRPMReceiveNeeded() { return true; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_run);

		// 測定値を設定
		PowerTestValues pv = ValueCenter.getDefault().getPowerTestValues();

		// 表示環境を作成/更新
		ModeDelegate modeDelegate = this.getModeDelegate();

		// The horizontal axis is built from the mode's time format and a gauge env over this run's
		// program data list, and the current power-test values are bound into the env.
		GraphEnv graphEnv = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this, modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, this.getProgramDataList()), modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
			1, pv);

		// Five layers numbered 1 to 5 in drawing order: border, two content layers differing only
		// in the boolean flag, event flags, then cursor.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 2, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(5, graphEnv)
		});

		this.setGraphEnv(graphEnv);

		this.finishSetup();

		// _infoEditor is only assigned after finishSetup, and both resetValues and
		// programDataIndexChanged write to it.
		_infoEditor = this.getRunView().getRunEditor().getInfoEditor();
	}

	/**
	 * Starting in rest means no rpm is counted until an index change lands on an even index. The
	 * -1 next torque is a negative value, the same kind programDataIndexChanged treats as not
	 * triggering a graph refresh.
	 */
	@Override
	public void resetValues()
	{
		super.resetValues();

		// 今の区間での最大回転数を０に
		_maxRpm = 0.0f;

		// 休憩中にする
		_isRest = true;

		// 次のトルクを無効に
		_infoEditor.setNextTorque(-1.0f);
	}

	@Override
	public void onChangeRevolution(DataAggregater aggregater, int revolutionIndex, float revolution, float rpm, boolean isValid)
	{
		super.onChangeRevolution(aggregater, revolutionIndex, revolution, rpm, isValid);

		// 記録中の負荷区間での最大回転数を更新
		if (!_isRest && aggregater.isRecording() && rpm > _maxRpm)
		{
			// The peak only rises, so readings of 80, 95 and 90 rpm within one recorded load
			// interval leave _maxRpm at 95.
			_maxRpm = rpm;
		}
	}

	@Override
	protected void programDataIndexChanged(DataAggregater aggregater, float torque, int nextProgramDataIndex)
	{
		super.programDataIndexChanged(aggregater, torque, nextProgramDataIndex);

		// 奇数番の区間は休憩
		_isRest = (nextProgramDataIndex & 1) != 0;

		// For example, next index 3 gives 3 & 1 = 1, a rest, while next index 4 gives 0, a load
		// interval.
		if (_isRest)
		{
			ProgramAssistantList programAssistantList = this.getProgramAssistantList();

			// 最後の区間でなければ、直前の区間の最大回転数から次の区間のトルクを決める
			if (nextProgramDataIndex < programAssistantList.getProgramDataList().getCount() - 1)
			{
				// With 6 program entries (indices 0 to 5), a next index of 3 passes 3 < 5 and sets
				// index 4's torque from interval 2's peak. Index 5 fails the check because no load
				// interval follows it.
				float nextTorque = programAssistantList.getPowerTestAssitantList()
					.setTorqueWithRpm(nextProgramDataIndex + 1, _maxRpm);

				_infoEditor.setNextTorque(nextTorque);

				// A negative result is still shown in the info editor, but the graph is only told
				// to reload the program data list when a torque of zero or more was set.
				if (nextTorque >= 0.0f)
				{
					this.getGraphView().tellUpdateProgramDataList();
				}
			}

			// Cleared at every rest start, including the last one, so each load interval is
			// measured from zero.
			_maxRpm = 0.0f;
		}
	}

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	@Override
	protected Class getResultActivityClass() { return ResultActivity.class; }

	/**
	 * Stop state 7 counts as a failure in this mode, and every other state is judged by the base
	 * class.
	 */
	@Override
	protected boolean isStopStateSucceed(int recordStopState)
	{
		boolean isSucceed;

		switch (recordStopState)
		{
		case 7:

			// チャレンジ失敗
			isSucceed = false;
			break;

		default:

			isSucceed = super.isStopStateSucceed(recordStopState);
			break;
		}

		return isSucceed;
	}

	/**
	 * Every interval uses the same countdown torque, whatever its index.
	 */
	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int programDataIndex) { return AppDefine.COUNTDOWN_TORQUE; }

	private InfoEditor		_infoEditor;
	private boolean			_isRest;
	private float			_maxRpm;
}
