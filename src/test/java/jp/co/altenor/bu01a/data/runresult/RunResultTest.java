/*
 * Checks RunResult, the summary of a recorded run. It covers how the result sums torque, rpm,
 * heart-rate and pedal lists into the texts the result screens show, and how TotalResultRunner
 * writes per-second export rows. It also covers how a stepped program yields one step result per
 * load, and that each saving mode's JSON reads back unchanged. setUp fixes the app model and
 * initialises the static ModeDelegate, ValueCenter and IndexConverter before every test. The
 * revolutions helper gives an rpm series that switches from 60 to 90 at a chosen time, so
 * averages, maxima and the time of the maximum have known values.
 */
package jp.co.altenor.bu01a.data.runresult;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.IndexConverter;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.IntermittentProgramDataList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.info.EstimatedHardwareInfo;

@RunWith(RobolectricTestRunner.class)
public class RunResultTest {

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		AppMode.setCurrentAppModeWithModel(AppDefine.MODEL_FUZIN_RAIZIN);
		ModeDelegate.init(context.getResources());
		ValueCenter.createDefault(context);
		IndexConverter.initDefault(context.getResources());
	}

	/** rpm at 100 ms: 60 for the first half of the run, then 90. */
	private static RevolutionDataList revolutions(int millis, int changeMillis) {
		// One sample per 100 ms. For example, 10000 ms gives 100 samples, which with a change at
		// 5000 is 50 at 60 rpm and 50 at 90.
		RevolutionDataList rev = RevolutionDataList.create(millis / 100, 100);
		for (int t = 0; t < millis; t += 100) {
			// The rpm goes through both CalcTool conversions before it is stored, as recorded
			// samples are.
			rev.addShortRpm(CalcTool.convertIntRpmToShort(CalcTool.convertFloatRpmToInt(t < changeMillis ? 60 : 90)));
		}
		return rev;
	}

	/** 10 s at 2 kp: the runner sums the lists into the texts the result screens show. */
	@Test
	public void runnerSummarizesRecordedLists() {
		// 100 samples of constant 2 kp over 10 s. The pedal list takes 60 pulses a turn and 2 m a
		// turn and gets 3 pulses per sample.
		TorqueDataList torque = TorqueDataList.create(100, 100);
		PedalPulseDataList pedal = PedalPulseDataList.create(100, 100, 60, 2.0f);
		HeartRateDataList hr = HeartRateDataList.create(10, 1000);
		for (int t = 0; t < 10000; t += 100) {
			torque.addRecordingTorque(TorqueDataList.convertToRecordingTorque(2.0f));
			pedal.addPedalPulseCount((byte)3);
			// Heart rate is added only on whole seconds, matching the list's 1000 ms interval,
			// which gives 10 samples.
			if (t % 1000 == 0) hr.addHeartRate(120, (short)0);
		}
		RevolutionDataList rev = revolutions(10000, 5000);

		RunResult control = RunResult.create(StopState.create(0, 0));
		// reflectListData takes the lists by position, with null where nothing was recorded, and
		// returns true when it succeeds.
		assertTrue(control.reflectListData(null, torque, rev, hr, null, pedal, null));
		float p60 = CalcTool.createPowerWithKpRpm(2.0f, 60);
		float p90 = CalcTool.createPowerWithKpRpm(2.0f, 90);
		// Equal counts of 60 and 90 rpm average 75. For the same reason, the average power is the
		// mean of the two powers.
		assertEquals("75", control.getTextValue("AverageRPM"));
		assertEquals("90", control.getTextValue("MaxRPM"));
		assertEquals(String.format("%.0f", (p60 + p90) / 2), control.getTextValue("AveragePower"));
		assertEquals(String.format("%.0f", p90), control.getTextValue("MaxPower"));
		// The first 90 rpm sample is the interval 5.0-5.1 s, stamped at its end.
		assertEquals("5.1", control.getTextValue("MaxPowerTime"));
		// 50 samples at each power, 0.1 s each, give joules. These pass through the machine work
		// conversion and joule-to-calorie, and are divided by 1000.
		float joule = (p60 + p90) * 50 * 0.1f;
		float kcal = CalcTool.convertJouleToCalorie(CalcTool.convertWorkForMachine(joule)) / 1000;
		assertEquals(String.format("%.0f", kcal), control.getTextValue("Calorie"));

		// 300 pulses of 60 a turn, 2 m a turn.
		RunResult timeTrial = RunResult.create(StopState.create(6, 0));
		assertTrue(timeTrial.reflectListData(null, torque, rev, hr, null, pedal, null));
		// 300 / 60 = 5 turns, and 5 × 2 m = 10.0 m.
		assertEquals("10.0", timeTrial.getTextValue("ArrivalDistance"));
		assertEquals("2.0", timeTrial.getTextValue("MaxTorque"));
	}

	/** An export row has a cell for each data type under its unit, the max power time (s) too. */
	@Test
	public void exportRowHasACellUnderEachUnit() {
		// Only sub, the builder's second text target, is read back, so it collects the per-second
		// rows checked below.
		StringBuilder sub = new StringBuilder();
		ExportBuilder builder = new ExportBuilder(RuntimeEnvironment.getApplication().getResources(), new StringBuilder(), sub, null, null);
		// An anonymous subclass lets init run in its initializer block. The byte array picks the
		// three columns in the order they are written.
		TotalResultRunner runner = new TotalResultRunner() {{
			init(0, 0, builder, new byte[] { RunResultDefine.DATA_TYPE_SECOND, RunResultDefine.DATA_TYPE_MAX_POWER_TIME, RunResultDefine.DATA_TYPE_MAX_POWER }, -1);
		}};
		TorqueDataList torque = TorqueDataList.create(20, 100);
		for (int t = 0; t < 2000; t += 100) {
			torque.addRecordingTorque(TorqueDataList.convertToRecordingTorque(2.0f));
		}
		// 20 samples make 2 s, and the rpm switches to 90 at 1.5 s.
		assertTrue(runner.setup(RunResult.create(StopState.create(6, 0)), null, torque, revolutions(2000, 1500), null, null, null, null));
		assertTrue(runner.begin(AppDefine.RECORD_UNIT_TIME));
		runner.run();
		// A second's max power is stamped at the end of its first 100 ms interval; 90 rpm starts at 1.5 s.
		String p60 = String.format("%.0f", CalcTool.createPowerWithKpRpm(2.0f, 60));
		String p90 = String.format("%.0f", CalcTool.createPowerWithKpRpm(2.0f, 90));
		// The first row holds the units. Second 1 is all 60 rpm, so its maximum is already reached
		// at 0.1 s. Second 2 reaches 90 rpm in the interval 1.5–1.6 s.
		assertEquals("s,s,W\n1,0.1," + p60 + "\n2,1.6," + p90 + "\n", sub.toString());
	}

	/** Peak 5 s, rest 5 s, peak 5 s: one step result per peak, the rests left out. */
	@Test
	public void steppedRunGivesStepResults() {
		RunResult result = RunResult.create(StopState.create(7, 0));
		IntermittentProgramDataList program = IntermittentProgramDataList.create(2.0f, 5, 2, 5, 13.0f);
		// The rpm is 60 for the first peak (0–5 s) and 90 for the rest and the second peak (5–15
		// s). Rests are left out, so step 1 averages 90.
		assertTrue(result.reflectListData(program, null, revolutions(15000, 5000), null, null, null, null));

		ResultGraphDataList steps = result.getGraphDataList();
		assertEquals(2, steps.getCount());
		assertEquals(60.0f, steps.getStepDataAtIndex(0).getAverageRpm(), 0.01f);
		// No torque list is passed, yet step 0's power equals the power at the program's 2 kp and
		// 60 rpm.
		assertEquals(CalcTool.createPowerWithKpRpm(2.0f, 60), steps.getStepDataAtIndex(0).getAveragePower(), 0.01f);
		assertEquals(90.0f, steps.getStepDataAtIndex(1).getAverageRpm(), 0.01f);
		assertEquals(90.0f, steps.getStepDataAtIndex(1).getMaxRpm(), 0.01f);
	}

	/** Every mode that saves a result writes its JSON and reads the same back. */
	@Test
	public void resultJsonOfEachModeReadsBackEqual() throws Exception {
		int[] modes = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		for (int mode : modes) {
			// Each result is filled from an empty RecordDataSet and that mode's default values, so
			// the round trip covers the values' form rather than recorded data.
			RunResult result = RunResult.create(StopState.create(mode, 1));
			result.reflectAfterRecord(new RecordDataSet(), ValueCenter.getDefault().getValuesWithMode(mode), new EstimatedHardwareInfo());
			JSONObject json = result.createJSON();
			assertNotNull("mode " + mode, json);

			// The JSON is parsed again from its text, so what is written as a string must be
			// readable.
			RunResult loaded = RunResult.create(mode, new JSONObject(json.toString()));
			assertNotNull("mode " + mode, loaded);
			// Comparing the two strings catches any field lost or changed on the way back.
			assertEquals("mode " + mode, json.toString(), loaded.createJSON().toString());
			assertEquals(mode, loaded.getStopState().getMode());
		}
		// A result written by another mode is not read.
		JSONObject wingate = RunResult.create(StopState.create(5, 1)).createJSON();
		// JSON written for mode 5 and read as mode 7 gives null rather than a result.
		assertNull(RunResult.create(7, wingate));
	}
}
