package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.activities.base.result.InterResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.powertest.PowerTestAggregatedList;
import jp.co.altenor.bu01a.data.list.powertest.PowerTestResultGraphData;
import jp.co.altenor.bu01a.data.list.powertest.PowerTestStepResult;
import jp.co.altenor.bu01a.data.list.powertest.PowerTestStepResultList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.PowerTestProgramAssistantList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.runresult.RunResult;

/**
 * MODE:パワーテスト リザルト
 * <p>
 * Besides the table and the graph of the run, it shows the power curve that PowerTestAggregatedList
 * fits to the load intervals: the maximum power with its load, and the power at each load with the
 * peak rpm measured there. The load intervals come from the program and the revolution list, which
 * a result file keeps.
 */
public class ResultActivity
	extends InterResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_result);

		this.setup(R.array.powerTestResultTable, ResultCellData.createWithFontDimens(
				getResources(), -1,
				4.f, 4.f, 2.f, -1,
				R.dimen.resultTextSizeB, -1
		));

		this.setupGraph();

		// パワー曲線
		App app = this.getApp();
		RunResult runResult = app.getCurrentRunResult();
		PowerTestAggregatedList aggregatedList = new PowerTestAggregatedList(
			createStepResultList(app.getCurrentProgramDataList(), app.getCurrentRevolutionDataList(), runResult.getWeight()),
			runResult.getTorqueLimit());

		((TextView)findViewById(R.id.maxPowerText)).setText(getString(R.string.powerTestMaxPower,
			ValueTool.createStringFloat("%.1f", aggregatedList.getMaxPower()), ValueTool.createStringFloat("%.1f", aggregatedList.getMaxTorque())));

		ViewGroup curveTable = (ViewGroup)findViewById(R.id.curveTable);

		this.addRow(curveTable,
			ValueTool.createTitleUnitText(getResources(), R.string.torque_title, R.string.kp),
			ValueTool.createTitleUnitText(getResources(), R.string.power_title, R.string.power),
			ValueTool.createTitleUnitText(getResources(), R.string.rpm_title, R.string.rpm));

		for (int i = 0; i < aggregatedList.getCount(); i++)
		{
			PowerTestResultGraphData data = aggregatedList.getDataAtIndex(i);

			this.addRow(curveTable, ValueTool.createStringFloat("%.1f", data.getTorque()),
				ValueTool.createStringFloat("%.1f", data.getPower()), ValueTool.createStringFloat("%.0f", data.getRealRpm()));
		}
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	/**
	 * One result a load interval (even program data): its start time, its torque, the peak rpm of
	 * the revolution list within it (NaN if the run did not reach it) and the power at that rpm.
	 * The torque is decided as the run decided it: from the peak rpm of the load interval before.
	 */
	private static PowerTestStepResultList createStepResultList(ProgramDataList programDataList, RevolutionDataList revolutionDataList, float weight)
	{
		PowerTestProgramAssistantList assistantList = ProgramAssistantList.create(programDataList).getPowerTestAssitantList();
		PowerTestStepResult[] results = new PowerTestStepResult[programDataList.getStepCount()];
		int unitTime = revolutionDataList.getUnitTime();
		float maxRpm = Float.NaN;

		for (int step = 0; step < results.length; step++)
		{
			int index = step * 2;

			// 先頭の負荷区間のトルクは確定している
			assistantList.setTorqueWithRpm(index, maxRpm);

			float time = assistantList.getTimeAtIndex(index);
			float torque = assistantList.searchTorqueAtTime(time);

			// サンプルiは区間(i * 単位時間, (i + 1) * 単位時間]
			int end = Math.min(CalcTool.convertSecondToMillis(assistantList.getTimeAtIndex(index + 1)) / unitTime, revolutionDataList.getCount());

			maxRpm = Float.NaN;
			for (int i = CalcTool.convertSecondToMillis(time) / unitTime; i < end; i++)
			{
				float rpm = revolutionDataList.getRpmAtIndex(i);

				if (Float.isNaN(maxRpm) || rpm > maxRpm) maxRpm = rpm;
			}

			results[step] = PowerTestStepResult.create(time, torque, maxRpm, CalcTool.createPowerWithKpRpm(torque, maxRpm));
		}

		return PowerTestStepResultList.create(results, weight);
	}

	// 表に行を加えます。
	private void addRow(ViewGroup table, String... texts)
	{
		LinearLayout row = new LinearLayout(this);

		for (String text : texts)
		{
			TextView cell = new TextView(this);
			cell.setText(text);
			cell.setTextColor(getResources().getColor(R.color.resultText, null));
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		table.addView(row);
	}
}
