package jp.co.altenor.bu01a.activities.mode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.state.StateTray;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Power analysis and the two physical fitness tests, from their menus through their runs on the stand-in bicycle to their saved results. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "jp.co.altenor.bu01a.countdown", "standin" })
public class FitnessTestsTest
{
	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	private App _app;

	@Before
	public void setUp() throws Exception
	{
		_app = (App)RuntimeEnvironment.getApplication();
		ScreenOpener.insertMedia(_tmp.getRoot());
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));
		BicycleStandIn.plugIn(_app);
	}

	@After
	public void unplug() throws Exception
	{
		BicycleStandIn.unplug(_app);
		runUntil(100, () -> _app.getHardwareManager().getBicycleController() == null);
	}

	// The countdown and the bicycle (both instrumented) read Robolectric's clock: each turn moves it on and runs
	// what is due, so a run of minutes takes seconds.
	private static void runUntil(int stepMillis, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
			for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Thread.sleep(1);
		}
		assertTrue(done.getAsBoolean());
	}

	// A countdown or the finish banner: it shows, then goes.
	private static void runBanner(Activity run) throws InterruptedException
	{
		View banner = run.findViewById(R.id.bannerBase);
		runUntil(50, () -> banner.getVisibility() == View.VISIBLE);
		runUntil(50, () -> banner.getVisibility() != View.VISIBLE);
	}

	private static Dialog top(FragmentActivity screen)
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i) instanceof DialogFragment && fragments.get(i).isAdded()) return ((DialogFragment)fragments.get(i)).getDialog();
		}
		return null;
	}

	// The menu of the mode. Each input taps a row, then its radio choice (-1: none) and plus once a step, or the
	// slider to its least (-1); a touch outside accepts. The bicycle checked, Start opens the run, whose start runs
	// the countdown; recording begins.
	private RunBaseActivity run(Class<? extends FragmentActivity> menuClass, int mode, int[]... inputs) throws Exception
	{
		FragmentActivity menu = ScreenOpener.open(menuClass, false, mode).get();
		for (int[] input : inputs) {
			((ListView)menu.findViewById(R.id.list)).getChildAt(input[0]).performClick();
			Dialog dialog = top(menu);
			if (input[1] >= 0) ((ViewGroup)dialog.findViewById(R.id.value)).getChildAt(input[1]).performClick();
			for (int i = 0; i < input[2]; i++) dialog.findViewById(R.id.plusButton).performClick();
			SeekBar slider = dialog.findViewById(R.id.slider);
			if (input[2] < 0) shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
			dialog.cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Home checks the bicycle with the mode's command. Its receive times out after 10 s (real) without data,
		// so this follows the slow first screen.
		_app.getHardwareManager().startCheckConnection(_app, (m, r) -> {}, ModeDelegate.getModeDelegate(mode).getBicycleControllerCommand(), true);
		runUntil(100, () -> _app.getHardwareManager().getBicycleController() != null);
		ScreenOpener.clickBottomBar(menu, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		RunBaseActivity run = (RunBaseActivity)Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		BicycleStandIn.setRpm(60);
		run.findViewById(R.id.startButton).performClick();
		runBanner(run);
		runUntil(50, () -> run.getDataAggregater().isRecording());
		return run;
	}

	// The finish banner, the stop alert of the state and its OK: the record is aggregated and saved, the result
	// screen shows the values of its table.
	private List<String> result(RunBaseActivity run, int stopState) throws Exception
	{
		runBanner(run);
		runUntil(50, () -> top(run) != null);
		ArrayList<View> found = new ArrayList<View>();
		View alert = top(run).getWindow().getDecorView();
		alert.findViewsWithText(found, run.getResources().getStringArray(R.array.StopStates)[stopState], View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.clear();
		alert.findViewsWithText(found, run.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		runUntil(50, () -> shadowOf(run).peekNextStartedActivity() != null);
		Intent intent = shadowOf(run).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		ViewGroup table = (ViewGroup)shown.findViewById(R.id.resultTable);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			values.add(((TextView)((ViewGroup)table.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return values;
	}

	private static int savedCount(int category)
	{
		FileInfoList list = FileInfoList.createFileInfoList(category);
		assertTrue(list.loadList(null, true).isSucceed());
		return list.getCount();
	}

	@Test
	public void powerAnalysisRunsTheSetTimeAtTheSetLoad() throws Exception
	{
		// Load + one step, time down to its least (5 s).
		RunBaseActivity run = run(jp.co.altenor.bu01a.activities.mode.poweranalysis.MenuActivity.class, 8,
			new int[] { 0, -1, 1 }, new int[] { 1, -1, -1 });
		Values values = ValueCenter.getDefault().getValuesWithMode(8);
		assertEquals(5, values.getTimeValueSet().getValue());
		float kp = values.getTorqueValueSet().getValue();
		int torque = Math.round(CalcTool.convertKpToNm(kp) * 100);
		runUntil(100, () -> BicycleStandIn.getTorque() == torque);

		// Pedalled at 60 rpm, then at 90 rpm from the half: the run screen shows each rate.
		TextView rpm = ((StateTray)run.findViewById(R.id.stateTray)).getStateViewForStyle(1).findViewById(R.id.value);
		runUntil(100, () -> "60".equals(rpm.getText().toString()));
		runUntil(100, () -> run.getDataAggregater().getRecordingTime() >= 2500);
		BicycleStandIn.setRpm(90);
		runUntil(100, () -> "90".equals(rpm.getText().toString()));

		// The set time ends the record: maximum power and rpm at 90 rpm, the averages between, power at the load.
		List<String> result = result(run, 6);
		int averageRpm = Integer.parseInt(result.get(3));
		assertTrue(averageRpm > 60 && averageRpm < 90);
		assertEquals(Math.round(CalcTool.createPowerWithKpRpm(kp, 90)) + "", result.get(0));
		assertEquals(CalcTool.createPowerWithKpRpm(kp, averageRpm), Integer.parseInt(result.get(1)), 1f);
		assertEquals("90", result.get(2));
		assertEquals(1, savedCount(13));
	}

	@Test
	public void physicalFitnessRampRisesAtTheRateOfGenderAndLevel() throws Exception
	{
		// Female, level low: after the minute before the steps, the load rises 5 W a minute.
		RunBaseActivity run = run(jp.co.altenor.bu01a.activities.mode.physical_fitness.MenuActivity.class, 11,
			new int[] { 0, 1, 0 }, new int[] { 2, 1, 0 });
		assertEquals((55 + 5 + 1800 + 15 + 45 + 50) * 1000, run.getDataAggregater().getRecordTime());
		runUntil(500, () -> run.getDataAggregater().getRecordingTime() >= 180000);
		assertEquals(10, BicycleStandIn.getPower());

		// Stopped by the user, the run still counts.
		run.findViewById(R.id.startButton).performClick();
		assertEquals("60", result(run, 1).get(2));
		assertEquals(1, savedCount(15));
	}

	@Test
	public void stepPhysicalFitnessRunsTheStepsOfGenderAndAge() throws Exception
	{
		// Female, 40 + 10: 25 W, then by a heart rate below the bands (no sensor) 55 W and 100 W, then the cool-down.
		RunBaseActivity run = run(jp.co.altenor.bu01a.activities.mode.physical_fitness.MenuActivity.class, 12,
			new int[] { 0, 1, 0 }, new int[] { 1, -1, 10 });
		for (int power : new int[] { 25, 55, 100, 0 }) {
			runUntil(500, () -> BicycleStandIn.getPower() == power);
		}

		// The last step ends the record.
		assertEquals("60", result(run, 6).get(2));
		assertEquals(1, savedCount(16));
	}
}
