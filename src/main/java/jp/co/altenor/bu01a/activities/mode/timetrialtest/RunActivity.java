/*
 * Runs the time-trial session with no program data list. The load is either a constant torque, a
 * constant power, or alpha times rpm squared capped at the hardware maximum power. The chosen goal
 * (work, distance or time) is handed to a TimeTrialDelegate in the data aggregater, whose progress
 * callbacks fill the ring progress view. Torque type and constant values are cached once in
 * onCreate, while alpha is re-read each time warm-up starts.
 */
package jp.co.altenor.bu01a.activities.mode.timetrialtest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.aggregater.delegate.TimeTrialDelegate;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.TimetrialTestValues;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.bu01a.view.runeditor.progress.RingProgressView;
import jp.co.altenor.lib.util.MethodLog;

/**
 * MODE:タイムトライアルテスト 走行
 */
public final class RunActivity
	extends GraphRunBaseActivity
	implements DataAggregater.OnChangeProgressListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 走行専用View
		setContentView(R.layout.activity_timetrial_test_run);

		// Clears the app's current program data list, matching the null list given to the gauge
		// env below.
		this.getApp().setCurrentProgramDataList(null);

		// 測定値を設定
		_values = (TimetrialTestValues)this.getValues();

		// These are read once here, so changes to the value sets later in the run are not seen by
		// getPowerAtTime or getTorqueAtTime.
		_torqueType	= _values.getTimeTrialTorqueTypeValueSet().getValue();
		_constPower	= _values.getPowerValueSet().getValue();
		_constTorque = _values.getTorqueValueSet().getValue();

		_maxPower = HardwareDefine.getMaxPower();

		// 表示環境を作成/更新
		ModeDelegate modeDelegate = this.getModeDelegate();

		// The gauge set array comes from the fixed value 47 rather than from the mode delegate as
		// in the power test.
		GraphEnv graphEnv = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this, modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null), modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createGaugeEnvSetArray(47),
			1, _values);

		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(5, graphEnv) });

		this.setGraphEnv(graphEnv);

		this.finishSetup();

		// 測定対象表示ビュー
		_ringProgressView = this.getRunView().getRunEditor().getRingProgressView();

		// Left null if the goal type matches none of the three cases, and passed to the ring view
		// as null.
		ValueSet goalValueSet = null;
		int goalType = _values.getGoalTypeValueSet().getValue();

		switch (goalType)
		{
		case AppDefine.GOAL_TYPE_WORK:		goalValueSet = _values.getWorkValueSet();		break;
		case AppDefine.GOAL_TYPE_DISTANCE:	goalValueSet = _values.getDistanceValueSet();	break;
		case AppDefine.GOAL_TYPE_TIME:		goalValueSet = _values.getTimeValueSet();		break;
		}

		_ringProgressView.setup(goalType, goalValueSet);
	}

	@Override
	protected void resetValues()
	{
		super.resetValues();

		_ringProgressView.reset();
	}

	@Override
	protected void startWarmingup()
	{
		// アルファ値を更新
		_alpha = _values.getAlphaValueSet().getValue();

		// Alpha is read before the base warm-up starts, so alpha-mode power uses the value current
		// at that moment.
		super.startWarmingup();
	}

	@Override
	protected void finishRecord(int reason, int recordStopState)
	{
		super.finishRecord(reason, recordStopState);

		// Finish reasons 6, 7 and 8 force the ring to full, while other reasons leave it where
		// progress last put it.
		if (reason == 6 || reason == 7 || reason == 8)
		{
			_ringProgressView.setProgress(1.0f);
		}
	}

	@Override
	protected boolean isTorqueControlPower()
	{
		boolean isTorqueControlPower;
		// Reads the type afresh instead of using _torqueType. Power and alpha both count as power
		// control, and an unknown type is logged and treated as torque control.
		int torqueType = this.getValues().getTimeTrialTorqueTypeValueSet().getValue();

		switch (torqueType)
		{
		case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:
		case AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA:		isTorqueControlPower = true;			break;
		case AppDefine.TIMETRIAL_TORQUE_TYPE_TORQUE:	isTorqueControlPower = false;			break;
		default:
			isTorqueControlPower = false;
			MethodLog.e("タイプ%d用のコードが記述されていない", torqueType);
			break;
		}

		return isTorqueControlPower;
	}

	@Override
	protected boolean isStopStateSucceed(int recordStopState)
	{
		boolean isSucceed;

		switch (recordStopState)
		{
		// Stop states 7 and 8 count as success here, while the power test treats 7 as failure.
		case 7:
		case 8:

			// チャレンジ成功
			isSucceed = true;
			break;

		default:

			isSucceed = super.isStopStateSucceed(recordStopState);
			break;
		}

		return isSucceed;
	}

	//--------------------
	// OnChangeProgressListener

	@Override
	public void onChangeProgress(DataAggregater aggregater, float progress)
	{
		// Progressバー表示イベント
		_ringProgressView.setProgress(progress);
	}

	//--------------------

	/**
	 * 時間に応じたトルク値を返す。
	 */
	@Override
	public float getTorqueAtTime(int timeMillis)
	{
		// Constant for the whole run, so timeMillis is not used.
		return _constTorque;
	}

	/**
	 * 時間に応じたパワー値を返す。
	 */
	@Override
	public float getPowerAtTime(int timeMillis)
	{
		float power;

		switch (_torqueType)
		{
		case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:
			power = _constPower;
			break;
		case AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA:
			// アルファ値 × 回転数² (最大パワーで頭打ち)
			double rpm = this.getDataAggregater().getRpm();
			// Computed in double, then narrowed. For example, alpha 0.01 at 60 rpm gives 36, and
			// alpha 0.05 at 90 rpm gives 405, which a maximum power of 300 caps to 300.
			power = (float)((double)_alpha * rpm * rpm);
			if (power > _maxPower) { power = _maxPower; }
			break;
		default:
			// The torque type, and any unknown type, asks for no power.
			power = 0.0f;
			break;
		}

		return power;
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_TIME_TRIAL; }

	@Override
	protected Class getResultActivityClass() { return ResultActivity.class; }

	@Override
	protected int getRecordingTimeMillis()
	{
		return -1;
	}

	//--------------------

	@Override
	protected DataAggregater createHardwareDataAggregater()
	{
		// The base aggregater is reused; this override only adds the goal delegate and the
		// progress listener.
		DataAggregater aggregater = super.createHardwareDataAggregater();

		// データ集計用Delegate = タイムトライアル決定

		double goal;

		int goalType = _values.getGoalTypeValueSet().getValue();

		switch (goalType)
		{
		case AppDefine.GOAL_TYPE_WORK:

			// Work is scaled by 1000, so a set value of 5 becomes a goal of 5000.0.
			goal = _values.getWorkValueSet().getValue() * 1000.0f;
			break;
		case AppDefine.GOAL_TYPE_DISTANCE:

			goal = _values.getDistanceValueSet().getValue();
			break;
		case AppDefine.GOAL_TYPE_TIME:

			goal = _values.getTimeValueSet().getValue();
			break;
		default:
			// An unknown goal type is logged, and the delegate gets a goal of 0.
			MethodLog.e("ゴールタイプ(%d)に対応した処理が実装されていない", goalType);
			goal = 0.0;
			break;
		}

		final HardwareInfo hardwareInfo = this.getApp().getHardwareManager().getHardwareInfo();

		// The delegate also receives the hardware's sensor position count, cast to int, and its
		// distance per rolling.
		aggregater.setDelegate(new TimeTrialDelegate(
			goalType, goal, (int)hardwareInfo.getSensorPositionCount(), hardwareInfo.getDistancePerRolling()));
		// Registering this activity routes aggregater progress into onChangeProgress and so into
		// the ring view.
		aggregater.setOnChangeProgressListener(this);

		return aggregater;
	}

	//--------------------

	private TimetrialTestValues		_values;
	/**
	 * Fetched from the run editor only after finishSetup, then used by resetValues, finishRecord
	 * and the progress callback.
	 */
	private RingProgressView		_ringProgressView;
	private int						_torqueType;
	private float					_constPower;	// 一定パワーモード時に設定されるパワー値
	private float					_alpha;			// アルファ値
	private float					_constTorque;	// 一定トルク値
	private float					_maxPower;		// 最大パワー
}
