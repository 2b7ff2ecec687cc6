/*
 * Builds a three-load power-test program and a 3-second revolution record in memory, hands them
 * with a run result to the App, and opens the result screen to check its max power line and curve
 * table. The screen reads all three from the App, so they are set before it is built.
 */
package jp.co.altenor.bu01a.activities.mode.powertest;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.runresult.RunResult;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
	private static String cell(ResultActivity result, int row, int column)
	{
		// Reads one cell of the curve table: the row is a child of the table, the column a child
		// of that row, and the cell must be a TextView.
		return ((TextView)((ViewGroup)((ViewGroup)result.findViewById(R.id.curveTable)).getChildAt(row)).getChildAt(column)).getText().toString();
	}

	// The first load's peak, 150 rpm, lies between the thresholds (100, 200): the run took the
	// second add (+2 kp) for the next load, and so does the curve. The third load, which the run
	// did not reach, is left out of the fit.
	@Test
	public void curveTakesTheLoadsTheRunChoseAndLeavesOutLoadsNotReached() throws Exception
	{
		App app = (App)RuntimeEnvironment.getApplication();
		ProgramDataList program = ProgramDataList.create(AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST, 13.0f, 1500.0f);
		// Every load has thresholds 100 and 200 and adds of 2.0 and 3.0, and only the first load's
		// own value differs (2.0). Each add must return null.
		for (int i = 0; i < 3; i++) assertNull(program.addProgramData(new PowerTestProgramData(1, 100, 200, (i == 0) ? 2.0f : 1.0f, 2.0f, 3.0f)));
		program.getPowerTestProgramDataList().setIntervalTime(1);
		RevolutionDataList revolutions = RevolutionDataList.create(30, 100);
		// Thirty samples, one per 100 ms: the first ten at 150 rpm and the other twenty at 100,
		// converted to the list's short form.
		for (int t = 0; t < 3000; t += 100) revolutions.addShortRpm(CalcTool.convertIntRpmToShort(CalcTool.convertFloatRpmToInt((t < 1000) ? 150 : 100)));
		JSONObject json = RunResult.create(StopState.create(4, 1)).createJSON();
		// The torque limit is put into the result by hand to match the program's 13.0.
		json.put("torqueLimit", 13.0f);
		app.setCurrentProgramDataList(program);
		app.setCurrentRevolutionDataList(revolutions);
		app.setCurrentRunResult(RunResult.create(4, json));

		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		// Max power is that of the second load, 2.0 + 2 = 4.0 kp, at the 100 rpm held there.
		assertEquals(result.getString(R.string.powerTestMaxPower, String.format("%.1f", CalcTool.createPowerWithKpRpm(4.0f, 100f)), "4.0"),
			((TextView)result.findViewById(R.id.maxPowerText)).getText().toString());
		assertEquals("150", cell(result, 3, 2));
		assertEquals("", cell(result, 4, 2));
		assertEquals("100", cell(result, 5, 2));
	}
}
