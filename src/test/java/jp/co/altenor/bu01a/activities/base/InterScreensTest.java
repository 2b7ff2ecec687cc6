/*
 * Drives the interval mode (9) and intermittent test mode (7) from their menus through a run to
 * saved result files. setUp mounts media in a temporary folder and selects the SD card tree as the
 * save location. Each test takes a menu from menu() with the bicycle plugged in and checked, then
 * sets values with input. run starts the run at 120 rpm, and result waits for its end alert and
 * opens the result screen. Results are then read back through cell and graph. The polling and
 * starting helpers come from RunScreensTest, and tearDown waits for the controller to be released.
 */
package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Interval and intermittent test from their menus with the bicycle stand-in to their saved results; RunScreensTest's harness. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown", qualifiers = "w1280dp-h800dp-land-mdpi")
public class InterScreensTest
{
	/**
	 * The temporary folder's root backs the inserted media and is deleted after each test.
	 */
	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	private App _app;

	// The user picked the stand-in SD card to save on.
	@Before
	public void setUp() throws Exception
	{
		_app = (App)RuntimeEnvironment.getApplication();
		ScreenOpener.insertMedia(_tmp.getRoot());
		// The test stops here if the save location cannot be set.
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));
	}

	@After
	public void unplug() throws Exception
	{
		BicycleStandIn.unplug(_app);
		// Waiting until the controller is null means the next test's plugIn starts from no
		// controller.
		RunScreensTest.runUntil(() -> _app.getHardwareManager().getBicycleController() == null);
	}

	// The mode's menu with the bicycle plugged in and checked.
	private BaseActivity menu(Class<? extends Activity> menuClass, int mode) throws Exception
	{
		BicycleStandIn.plugIn(_app);
		BaseActivity menu = (BaseActivity)ScreenOpener.open(menuClass, false, mode).get();
		// The connection check completes asynchronously, so runUntil waits for the controller to
		// exist before any input or run.
		menu.startHardwareCheckingConnection(true);
		RunScreensTest.runUntil(() -> _app.getHardwareManager().getBicycleController() != null);
		return menu;
	}

	// Taps the menu's row, then plus once per step, or the slider to its least for -1; a touch outside accepts.
	private static void input(BaseActivity menu, int row, int steps)
	{
		((ListView)menu.findViewById(R.id.list)).getChildAt(row).performClick();
		// Idling commits the dialog fragment shown by the row click, so the last fragment is that
		// input dialog.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = menu.getSupportFragmentManager().getFragments();
		Dialog dialog = ((DialogFragment)fragments.get(fragments.size() - 1)).getDialog();
		SeekBar slider = dialog.findViewById(R.id.slider);
		// The listener is called directly with fromUser true, as a user's drag would report it.
		if (steps < 0) shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
		// For -1 this loop does not run, so the slider stays at its least; 0 changes nothing.
		for (int i = 0; i < steps; i++) dialog.findViewById(R.id.plusButton).performClick();
		dialog.cancel();
		// Idling after cancel removes the dialog fragment before the next input picks the last
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Start on the menu, then the run's start pedalling at 120 rpm, through the countdown.
	private static RunBaseActivity run(BaseActivity menu) throws Exception
	{
		// The bottom bar's first button starts the run screen, which follow then returns.
		ScreenOpener.clickBottomBar(menu, 0);
		RunBaseActivity run = (RunBaseActivity)RunScreensTest.follow(menu).get();
		RunScreensTest.start(run, 120);
		return run;
	}

	// The run to its end (state 0), whose alert's OK aggregates, saves and opens the result.
	private static Activity result(RunBaseActivity run) throws Exception
	{
		// The stop alert is awaited with state 0, the state for a run that ended by itself.
		View alert = RunScreensTest.stopAlert(run, 0);
		ArrayList<View> ok = new ArrayList<View>();
		alert.findViewsWithText(ok, run.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		// The result screen is started only after aggregation and saving, so runUntil polls for
		// it.
		RunScreensTest.runUntil(() -> shadowOf(run).peekNextStartedActivity() != null);
		return RunScreensTest.follow(run).get();
	}

	// The value in the row of the result table.
	private static float cell(Activity screen, int row)
	{
		ViewGroup table = (ViewGroup)screen.findViewById(R.id.resultTable);
		// Column 1 of the row holds the value. Non-numeric text would throw NumberFormatException.
		return Float.parseFloat(((TextView)((ViewGroup)table.getChildAt(row)).getChildAt(1)).getText().toString());
	}

	private static GraphEnv graph(Activity screen)
	{
		return ((GraphView)screen.findViewById(R.id.graphView)).getGraphEnv();
	}

	@Test
	public void intervalSwitchesTheTorqueAtEachIntervalAndItsResultIsSavedAndLoaded() throws Exception
	{
		// Torque 1.0 + 1.0 kp; peak 2 s; interval torque 0.5 + 0.3 kp; interval 1 s; count 2.
		BaseActivity menu = menu(jp.co.altenor.bu01a.activities.mode.interval.MenuActivity.class, 9);
		// The torque starts at 1.0; 1.0 + 10 × 0.1 = 2.0, as asserted below.
		input(menu, 0, 10);
		// Two dialogs are used: the first sets peak time to its least, the second adds one step,
		// giving the 2 asserted below.
		input(menu, 1, -1);
		input(menu, 1, 1);
		// Interval torque: 0.5 + 3 × 0.1 = 0.8.
		input(menu, 2, 3);
		input(menu, 3, -1);
		input(menu, 4, -1);
		Values values = ValueCenter.getDefault().getValuesWithMode(9);
		assertEquals(2.0f, values.getTorqueValueSet().getValue(), 1e-4f);
		assertEquals(0.8f, values.getIntervalTorqueValueSet().getValue(), 1e-4f);
		assertEquals(2, values.getPeakTimeValueSet().getValue());

		RunBaseActivity run = run(menu);
		// Loads are compared as kp converted to Nm, times 100, rounded, the integer form
		// BicycleStandIn.getTorque is compared in.
		int peak = Math.round(CalcTool.convertKpToNm(2.0f) * 100), interval = Math.round(CalcTool.convertKpToNm(0.8f) * 100);
		// Peak, then interval, then peak again shows the load switching at the interval and back.
		RunScreensTest.runUntil(() -> BicycleStandIn.getTorque() == peak);
		RunScreensTest.runUntil(() -> BicycleStandIn.getTorque() == interval);
		RunScreensTest.runUntil(() -> BicycleStandIn.getTorque() == peak);
		RunScreensTest.drawRun(run);

		// The table (max rpm in its 2nd row) and the step graph: a row of average power and max rpm over each peak.
		Activity result = result(run);
		RunScreensTest.draw(result);
		assertEquals(120f, cell(result, 1), 1f);
		IGraphRowColumnDataSource steps = graph(result).getDataSource().getRowColumnDataSource();
		// getValueAtIndex takes a graph row and then a column. Column 2 is labelled "2", and graph
		// row 1 holds the expected power for 2.0 kp at 120 rpm.
		assertEquals(4, steps.getRowCount());
		assertEquals("2", steps.getValueAtIndex(0, 2));
		assertEquals(CalcTool.createPowerWithKpRpm(2.0f, 120f), Float.parseFloat(steps.getValueAtIndex(1, 2)), 1f);
		assertEquals(120f, Float.parseFloat(steps.getValueAtIndex(2, 2)), 1f);

		// Exactly one file is expected in the interval data category.
		FileInfoList list = FileInfoList.createFileInfoList(AppDefine.FILE_CATEGORY_DATA_INTERVAL);
		assertTrue(list.loadList(null, true).isSucceed());
		assertEquals(1, list.getCount());

		// Opened as the admin file list opens it: loaded, then its mode's result screen.
		ScreenOpener opener = ScreenOpener.open(ScreenOpener.class, true, 9).get();
		// startLoadFile loads the first file, then starts the interval ResultActivity.
		opener.startLoadFile(list, list.getFirstFileInfo(), jp.co.altenor.bu01a.activities.mode.interval.ResultActivity.class);
		RunScreensTest.runUntil(() -> shadowOf(opener).peekNextStartedActivity() != null);
		Activity reopened = RunScreensTest.follow(opener).get();
		GraphEnv loaded = graph(reopened);
		// The revolution lists are distinct objects, so the reopened screen shows data loaded from
		// the file.
		assertNotSame(graph(result).getRevolutionDataList(), loaded.getRevolutionDataList());
		// The tolerance is 0: the loaded maximum rpm must equal the one first shown.
		assertEquals(cell(result, 1), cell(reopened, 1), 0f);
		IGraphRowColumnDataSource loadedSteps = loaded.getDataSource().getRowColumnDataSource();
		assertEquals(4, loadedSteps.getRowCount());
		assertEquals(steps.getValueAtIndex(1, 2), loadedSteps.getValueAtIndex(1, 2));
	}

	@Test
	public void intermittentTestRunsItsStepsAndSavesARowForEach() throws Exception
	{
		// Peak 1 s, interval at its least (5 s), count 1 + 1.
		BaseActivity menu = menu(jp.co.altenor.bu01a.activities.mode.intermittenttest.MenuActivity.class, 7);
		// Row 2 (peak) and row 3 (interval) go to their least; row 4 (count) goes to its least and
		// then up one.
		input(menu, 2, -1);
		input(menu, 3, -1);
		input(menu, 4, -1);
		input(menu, 4, 1);
		Values values = ValueCenter.getDefault().getValuesWithMode(7);
		// 1 × 2 + 5 = 7 with the values set above.
		assertEquals(7, values.getPeakTimeValueSet().getValue() * 2 + values.getIntervalTimeValueSet().getValue());

		RunBaseActivity run = run(menu);
		// There is no load polling here; stopAlert in result waits for the run's end.
		RunScreensTest.drawRun(run);
		Activity result = result(run);
		RunScreensTest.draw(result);
		// In this table the maximum rpm is in row 2.
		assertEquals(120f, cell(result, 2), 1f);
		IGraphRowColumnDataSource steps = graph(result).getDataSource().getRowColumnDataSource();
		assertEquals(4, steps.getRowCount());
		// The kp comes from the weight and watt torque values, and power is computed from it at
		// 120 rpm.
		float power = CalcTool.createPowerWithKpRpm(CalcTool.createKpWithWeightWattTorque(
			values.getWeightValueSet().getValue(), values.getWattTorqueValueSet().getValue()), 120f);
		// Columns 0 and 2 are labelled "1" and "2" (0/2+1 and 2/2+1), and each carries the same
		// expected power.
		for (int row = 0; row < 4; row += 2) {
			assertEquals(Integer.toString(row / 2 + 1), steps.getValueAtIndex(0, row));
			assertEquals(power, Float.parseFloat(steps.getValueAtIndex(1, row)), 1f);
		}

		// One saved file is expected in the intermittent test category.
		FileInfoList list = FileInfoList.createFileInfoList(AppDefine.FILE_CATEGORY_DATA_INTERMITTENT_TEST);
		assertTrue(list.loadList(null, true).isSucceed());
		assertEquals(1, list.getCount());
	}
}
