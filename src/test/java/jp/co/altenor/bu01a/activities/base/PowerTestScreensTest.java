package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.activities.mode.SprintTestsTest;
import jp.co.altenor.bu01a.activities.mode.powertest.MenuActivity;
import jp.co.altenor.bu01a.activities.mode.powertest.ResultActivity;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Power test from its menu: a new program edited, saved, chosen from the list, set up and run on the bicycle stand-in; the power curve of its result, saved and loaded back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown", qualifiers = "w1280dp-h800dp-land-mdpi")
public class PowerTestScreensTest
{
	@Rule public TemporaryFolder _tmp = new TemporaryFolder();

	@After
	public void unplug() throws Exception
	{
		new RunScreensTest().unplug();
	}

	// The screen the app opens next, once the file or list it loads on its worker is in.
	private static Activity next(Activity from) throws Exception
	{
		RunScreensTest.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Activity shown = RunScreensTest.follow(from).get();
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	private static void tapRow(ListView list, View inRow)
	{
		int position = list.getPositionForView(inRow);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	// Taps a column of a step of the program; its edit dialog, the time on its slider's least.
	private static Dialog edit(Activity program, int step, int column, boolean leastTime)
	{
		((ListView)program.findViewById(R.id.torqueList)).getChildAt(step).findViewById(column).performClick();
		Dialog dialog = SprintTestsTest.top((FragmentActivity)program);
		SeekBar slider = dialog.findViewById(R.id.slider);
		if (leastTime) shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
		return dialog;
	}

	// The maximum-power line, the curve's rows (load, power, measured rpm) and last the table's
	// maximum power.
	private static List<String> curve(Activity result)
	{
		List<String> texts = new ArrayList<String>();
		texts.add(((TextView)result.findViewById(R.id.maxPowerText)).getText().toString());
		ViewGroup table = result.findViewById(R.id.curveTable);
		for (int i = 0; i < table.getChildCount(); i++) {
			for (int j = 0; j < 3; j++) texts.add(((TextView)((ViewGroup)table.getChildAt(i)).getChildAt(j)).getText().toString());
		}
		texts.add(((TextView)((ViewGroup)((ViewGroup)result.findViewById(R.id.resultTable)).getChildAt(3)).getChildAt(1)).getText().toString());
		return texts;
	}

	@Test
	public void newProgramRunShowsThePowerCurveSavedAndLoadedBack() throws Exception
	{
		App app = (App)RuntimeEnvironment.getApplication();
		ScreenOpener.insertMedia(_tmp.getRoot());
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));

		// New: a load of 1 s, rests of 5 s, a second step whose load adds 1 kp when the first
		// one's peak is under its lower threshold (100 rpm), 2 kp up to the upper one (200 rpm);
		// saved, it shows as the program file.
		MenuActivity menu = ScreenOpener.open(MenuActivity.class, false, 4).get();
		ListView items = menu.findViewById(R.id.list);
		items.performItemClick(items.getChildAt(0), 0, 0);
		Activity program = next(menu);
		edit(program, 0, R.id.timeText, true).findViewById(R.id.decideButton).performClick();
		Dialog rest = edit(program, 0, R.id.restText, true);
		for (int i = 0; i < 4; i++) rest.findViewById(R.id.plusButton).performClick();
		rest.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		program.findViewById(R.id.torqueListAddButton).performClick();
		SprintTestsTest.top((FragmentActivity)program).findViewById(R.id.decideButton).performClick();
		Dialog load = edit(program, 1, R.id.torqueText, false);
		ViewGroup adds = (ViewGroup)load.findViewById(R.id.plusButton2).getParent().getParent().getParent();
		adds.getChildAt(0).findViewById(R.id.plusButton2).performClick();
		adds.getChildAt(1).findViewById(R.id.plusButton2).performClick();
		adds.getChildAt(1).findViewById(R.id.plusButton2).performClick();
		load.findViewById(R.id.decideButton).performClick();
		ScreenOpener.clickBottomBar(program, 0);
		assertEquals(program.getClass(), next(program).getClass());

		// The list holds the bundled program and the new one, which opens loaded from its file.
		items.performItemClick(items.getChildAt(1), 1, 1);
		Activity list = next(menu);
		ListView files = list.findViewById(R.id.list);
		ArrayList<View> found = new ArrayList<View>();
		files.findViewsWithText(found, "PowerTest_default", View.FIND_VIEWS_WITH_TEXT);
		files.findViewsWithText(found, "AnaerobicPower001", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
		app.setCurrentProgramDataList(null);
		tapRow(files, found.get(1));
		Activity chosen = next(list);
		assertEquals(2, ((ListView)chosen.findViewById(R.id.torqueList)).getAdapter().getCount());

		// Next: the setup, with the bicycle checked; its Start opens the run.
		ScreenOpener.clickBottomBar(chosen, 2);
		BaseActivity setup = (BaseActivity)next(chosen);
		BicycleStandIn.plugIn(app);
		setup.startHardwareCheckingConnection(true);
		RunScreensTest.runUntil(() -> app.getHardwareManager().getBicycleController() != null);
		ScreenOpener.clickBottomBar(setup, 0);
		RunBaseActivity run = (RunBaseActivity)RunScreensTest.follow(setup).get();

		// 128 rpm in the first load (1 kp) and the rest, drawn, 64 in the second (3 kp), to the program's end (6).
		BicycleStandIn.setRpm(128);
		run.findViewById(R.id.startButton).performClick();
		RunScreensTest.runBanner(run);
		RunScreensTest.runUntil(() -> run.getDataAggregater().isRecording());
		RunScreensTest.runUntil(() -> BicycleStandIn.getTorque() == 0);
		RunScreensTest.drawRun(run);
		BicycleStandIn.setRpm(64);
		ArrayList<View> ok = new ArrayList<View>();
		RunScreensTest.stopAlert(run, 6).findViewsWithText(ok, run.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		Activity result = next(run);
		RunScreensTest.draw(result);

		// rpm = 160 - 32 kp through both steps: the power kp x rpm peaks at 2.5 kp, 80 rpm. The
		// table's maximum power is the last load's, 3 kp at 64 rpm.
		List<String> shown = curve(result);
		float last = CalcTool.createPowerWithKpRpm(3.0f, 64f);
		assertEquals(result.getString(R.string.powerTestMaxPower, String.format("%.1f", CalcTool.createPowerWithKpRpm(2.5f, 80f)), "2.5"), shown.get(0));
		assertEquals(List.of("1.0", String.format("%.1f", CalcTool.createPowerWithKpRpm(1.0f, 128f)), "128"), shown.subList(7, 10));
		assertEquals(List.of("3.0", String.format("%.1f", last), "64"), shown.subList(13, 16));
		assertEquals(String.format("%.0f", last), shown.get(shown.size() - 1));

		// Loaded back from the result file as the file list loads it: the same curve and table.
		FileInfoList results = app.getCurrentFileInfoList(false);
		app.removeAllDataCurrent();
		((BaseActivity)result).startLoadFile(results, results.getFirstFileInfo(), ResultActivity.class);
		assertEquals(shown, curve(next(result)));
	}
}
