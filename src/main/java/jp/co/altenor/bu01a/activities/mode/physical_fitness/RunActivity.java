/*
 * Runs the fitness test as a series of steps rather than a program. onCreate clears the App's
 * current program list and builds a running graph env with no program data. Each run,
 * startWarmingup rebuilds the StepDataList from the gender, age and fitness level values and sets
 * the end time of the first step. getPowerAtTime moves through the steps as recording time passes
 * their ends, with _stepEndMillis as the running end, and asks the current step for its power at
 * the aggregater's latest heart rate.
 */
package jp.co.altenor.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * MODE:体力測定・階段昇降能力測定 走行
 * StepDataListのステップを順に走る。負荷はパワー(W)で、STEP2以降は心拍数の帯で選ばれる。
 * 記録時間はステップの時間の合計。
 */
public final class RunActivity
	extends GraphRunBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_physical_fitness_run);

		// プログラムは無い
		this.getApp().setCurrentProgramDataList(null);

		// 表示環境を作成
		ModeDelegate modeDelegate = this.getModeDelegate();

		GraphEnv graphEnv = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this, modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null), modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
			1, this.getValues());

		// These are the same five layers as the customize run screen, except that the border
		// layer's second argument is 1, not 2.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(5, graphEnv) });

		this.setGraphEnv(graphEnv);

		this.finishSetup();

		this.getTopBar().setTitleText(modeDelegate.getTitleStringId());
	}

	@Override
	protected void startWarmingup()
	{
		// 走るたびに、性別、年齢、体力レベルからステップを最初から作る。
		// プログラムタイプはモード(11はランプ、12は年齢の表)。
		Values values = this.getValues();

		_stepDataList = new StepDataList(this.getModeDelegate().getMode(),
			values.getGenderValueSet().getValue(),
			values.getOldValueSet().getValue(),
			values.getFitnessLevelValueSet().getValue());
		// The first step's end is its own length; a first step of 60 s ends at 60000 ms.
		_stepEndMillis = CalcTool.convertSecondToMillis(_stepDataList.getTime());

		// 記録時間はここで読まれるので、ステップを先に作っておく。
		super.startWarmingup();
	}

	@Override
	protected int getRecordingTimeMillis()
	{
		// 運動開始前から運動終了までのステップの時間の合計
		int seconds = 0;
		// The sum covers every step index from BEFORE through EXIT by index, whatever step is
		// current, so the length is the same throughout a run.
		for (int step = StepDataList.FITNESS_STEP_BEFORE; step <= StepDataList.FITNESS_STEP_EXIT; step++)
		{
			seconds += _stepDataList.getStepTime(step);
		}

		return CalcTool.convertSecondToMillis(seconds);
	}

	/**
	 * The load is always set as power, so getPowerAtTime supplies it rather than the torque.
	 */
	@Override
	protected boolean isTorqueControlPower() { return true; }

	/**
	 * 時間に応じたパワー値を返す。
	 */
	@Override
	public float getPowerAtTime(int timeMillis)
	{
		// 時間の過ぎたステップを進める。時間0のステップはそのまま抜ける。
		// 次のステップの行は、最後に読んだ心拍数の帯で決まる。
		while (timeMillis >= _stepEndMillis && _stepDataList.getStep() < StepDataList.FITNESS_STEP_EXIT)
		{
			// setNext runs before the time is added, so the added time belongs to the new step.
			_stepDataList.setNext();
			// The end time builds up as an absolute recording time; with steps of 60 s and 180 s,
			// the second step ends at 240000 ms. The loop can pass several steps in one call and
			// stops at EXIT, so the last step is never left.
			_stepEndMillis += CalcTool.convertSecondToMillis(_stepDataList.getTime());
		}

		float power = _stepDataList.getWT(this.getDataAggregater().getHeartRate());

		// ランプのSTEP1は、0からその負荷まで時間に比例して上げる(1分に体力レベルと性別の率ずつ)。
		if (this.getModeDelegate().getMode() == AppDefine.MODE_PHYSICAL_FITNESS
			&& _stepDataList.getStep() == StepDataList.FITNESS_STEP_STEP1)
		{
			int stepMillis = CalcTool.convertSecondToMillis(_stepDataList.getTime());
			// The ramp scales power by the time elapsed in the step over the step's length. For a
			// 120 s step ending at 300000 ms, the step starts at 180000, so at 240000 the power is
			// halved.
			power = power * (timeMillis - (_stepEndMillis - stepMillis)) / stepMillis;
		}

		return power;
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.OVERRIDE_MODE_PHYSICAL_FITNESS; }

	@Override
	protected Class getResultActivityClass() { return ResultActivity.class; }

	//--------------------

	private StepDataList	_stepDataList;
	private int				_stepEndMillis;		// 今のステップの終わる記録時間(ms)
}
