package jp.co.altenor.bu01a.activities.base;

import static jp.co.altenor.bu01a.activities.base.RunScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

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
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.activities.mode.customize.MenuActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Customize, torque and watt, from its menu with the bicycle stand-in: a program made, saved, opened again, edited and run to its saved result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown", qualifiers = "w1280dp-h800dp-land-mdpi")
public class CustomizeScreensTest
{
	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	private final App _app = (App)RuntimeEnvironment.getApplication();

	// The SD card the user picked, as in SprintTestsTest.
	@Before
	public void mount() throws Exception
	{
		ScreenOpener.insertMedia(_tmp.getRoot());
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));
	}

	@After
	public void unplug() throws Exception
	{
		BicycleStandIn.unplug(_app);
		runUntil(() -> _app.getHardwareManager().getBicycleController() == null);
	}

	// The dialog shown last.
	private static View top(FragmentActivity screen)
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
		return ((DialogFragment)fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
	}

	private static void tap(View dialog, String text)
	{
		ArrayList<View> found = new ArrayList<View>();
		dialog.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	// The screen that this one opened, once it has asked for it.
	private static Activity next(Activity from) throws Exception
	{
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from).get();
	}

	private static void pick(Activity screen, int row)
	{
		ListView list = (ListView)screen.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	// The screen, once its title is its mode's (watt customize has its own).
	private static <T extends Activity> T titled(T screen, int mode)
	{
		assertEquals(screen.getString(ModeDelegate.getModeDelegate(mode).getTitleStringId()), ((TextView)screen.findViewById(R.id.title)).getText().toString());
		return screen;
	}

	// Taps the step (-1: the add button), slides its time to 1 s + progress, ups its load by the big step, OK.
	private static void editStep(FragmentActivity screen, int step, int timeProgress, int loadUps)
	{
		shadowOf(Looper.getMainLooper()).idle();
		(step < 0 ? screen.findViewById(R.id.torqueListAddButton) : ((ViewGroup)screen.findViewById(R.id.torqueList)).getChildAt(step)).performClick();
		ViewGroup lines = (ViewGroup)top(screen).findViewById(R.id.inputLines);
		SeekBar slider = (SeekBar)lines.getChildAt(0).findViewById(R.id.slider);
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, timeProgress, true);
		for (int i = 0; i < loadUps; i++) lines.getChildAt(1).findViewById(R.id.plusButton2).performClick();
		top(screen).findViewById(R.id.decideButton).performClick();
	}

	private void job(int mode, IntSupplier bicycleLoad, int firstLoad, int secondLoad) throws Exception
	{
		BicycleStandIn.plugIn(_app);
		BaseActivity menu = titled((BaseActivity)ScreenOpener.open(MenuActivity.class, false, mode).get(), mode);
		menu.startHardwareCheckingConnection(true);
		runUntil(() -> _app.getHardwareManager().getBicycleController() != null);

		// New: its default step (10 min at 1.0 kp or 100 W) made 3 s, one added made 2 s; named, saved.
		pick(menu, 0);
		FragmentActivity created = titled((FragmentActivity)next(menu), mode);
		editStep(created, 0, 2, 0);
		editStep(created, -1, 1, 0);
		created.findViewById(R.id.nameText).performClick();
		((EditText)top(created).findViewById(R.id.value)).setText("Hills");
		tap(top(created), created.getString(R.string.inputControllerOK));
		ScreenOpener.clickBottomBar(created, 0);
		next(created);		// saved, the program's screen follows

		// Open: the list's program, modified (yes), its second step up by the big step (2.0 kp or 110 W), saved; next.
		pick(menu, 1);
		Activity list = titled(next(menu), mode);
		pick(list, 0);
		FragmentActivity program = titled((FragmentActivity)next(list), mode);
		assertEquals("Hills", ((TextView)program.findViewById(R.id.nameText)).getText().toString());
		ScreenOpener.clickBottomBar(program, 0);
		top(program).findViewById(R.id.inputButtonsFrame).findViewWithTag(1).performClick();
		editStep(program, 1, 1, 1);
		ScreenOpener.clickBottomBar(program, 1);
		View runButton = ((ViewGroup)program.findViewById(R.id.bottomBar)).getChildAt(2);
		runUntil(() -> runButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		ScreenOpener.clickBottomBar(program, 2);

		// The bicycle follows the steps; at the program's end (5 s) the record stops, time reached (6).
		RunBaseActivity run = titled((RunBaseActivity)next(program), mode);
		start(run, 120);
		runUntil(() -> bicycleLoad.getAsInt() == firstLoad);
		runUntil(() -> bicycleLoad.getAsInt() == secondLoad);
		drawRun(run);
		tap(stopAlert(run, 6), run.getString(R.string.ok));

		// The result shown, and saved in the mode's result files.
		Activity result = titled(next(run), mode);
		draw(result);
		ViewGroup table = (ViewGroup)result.findViewById(R.id.resultTable);
		assertEquals(120f, Float.parseFloat(((TextView)((ViewGroup)table.getChildAt(2)).getChildAt(1)).getText().toString()), 1f);
		FileInfoList results = FileInfoList.createFileInfoList(ModeDelegate.getModeDelegate(mode).getResultFileCategory());
		assertTrue(results.loadList(null, true).isSucceed());
		assertEquals(1, results.getCount());
	}

	@Test
	public void torqueCustomizeProgramMadeSavedEditedAndRun() throws Exception
	{
		job(3, BicycleStandIn::getTorque, Math.round(CalcTool.convertKpToNm(1.0f) * 100), Math.round(CalcTool.convertKpToNm(2.0f) * 100));
	}

	@Test
	public void wattCustomizeProgramMadeSavedEditedAndRun() throws Exception
	{
		job(10, BicycleStandIn::getPower, 100, 110);
	}
}
