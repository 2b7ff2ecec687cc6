package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.graph.view.GraphView;
import standin.BicycleStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown")
public class RunScreensTest
{
	private BaseActivity _menu;

	// Runs the main looper a task at a time, its clock 50 ms on each step, until done: the countdown
	// reads the (instrumented) wall clock and posts itself again at once, so idling would not end
	// while it runs. The bicycle's frames come on its own thread in real time.
	public static void runUntil(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(1);
		}
		assertTrue(done.getAsBoolean());
	}

	// The bicycle's cable pulled: its controller thread ends.
	@After
	public void unplug() throws Exception
	{
		App app = (App)RuntimeEnvironment.getApplication();
		BicycleStandIn.unplug(app);
		runUntil(() -> app.getHardwareManager().getBicycleController() == null);
	}

	// A countdown or the finish banner: it shows, then goes.
	public static void runBanner(Activity run) throws InterruptedException
	{
		View banner = run.findViewById(R.id.bannerBase);
		runUntil(() -> banner.getVisibility() == View.VISIBLE);
		runUntil(() -> banner.getVisibility() != View.VISIBLE);
	}

	// The bicycle plugged in and checked on the menu of the mode (Home opens it when the mode's
	// minimum-rpm setting is on), whose Start opens the run screen.
	private ActivityController<? extends Activity> openRun(Class<? extends Activity> menuClass, int mode) throws Exception
	{
		if (_menu == null) {
			App app = (App)RuntimeEnvironment.getApplication();
			ValueCenter.getDefault().getValuesWithMode(mode).getMinimumRPMEnabledValueSet().setValue(true);
			BicycleStandIn.plugIn(app);
			_menu = (BaseActivity)ScreenOpener.open(menuClass, false, mode).get();
			_menu.startHardwareCheckingConnection(true);
			runUntil(() -> app.getHardwareManager().getBicycleController() != null);
		}
		ScreenOpener.clickBottomBar(_menu, 0);
		return follow(_menu);
	}

	public static ActivityController<? extends Activity> follow(Activity from) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	// The screen drawn into a bitmap, as the device draws its window (native graphics).
	public static void draw(Activity screen)
	{
		View root = screen.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	// The run drawn once its recorded rpm has passed the graph's 100 rpm range, which then grows, and after 縮小.
	static void drawRun(RunBaseActivity run) throws Exception
	{
		GraphView graph = (GraphView)run.findViewById(R.id.graphView);
		runUntil(() -> { draw(run); return graph.getGraphEnv().getSubCalculator().getGaugeEnvIndex() > 0; });
		draw(run);
		run.findViewById(R.id.hZoomOutButton).performClick();
		draw(run);
	}

	// Pedals at the rate, presses start and runs the countdown; recording begins.
	static void start(RunBaseActivity run, float rpm) throws Exception
	{
		BicycleStandIn.setRpm(rpm);
		run.findViewById(R.id.startButton).performClick();
		runBanner(run);
		runUntil(() -> run.getDataAggregater().isRecording());
	}

	private static void press(View button)
	{
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView)screen.findViewById(id)).getText().toString();
	}

	// The finish banner, then the stop alert (tag 401) with the text of the stop state.
	static View stopAlert(RunBaseActivity run, int stopState) throws Exception
	{
		runBanner(run);
		runUntil(() -> !run.getSupportFragmentManager().getFragments().isEmpty());
		List<Fragment> fragments = run.getSupportFragmentManager().getFragments();
		View alert = ((DialogFragment)fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		alert.findViewsWithText(found, run.getResources().getStringArray(R.array.StopStates)[stopState], View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return alert;
	}

	// OK on the stop alert aggregates the record and opens the result screen; its table's value column.
	private static List<Float> result(RunBaseActivity run, View alert) throws Exception
	{
		ArrayList<View> ok = new ArrayList<View>();
		alert.findViewsWithText(ok, run.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		runUntil(() -> shadowOf(run).peekNextStartedActivity() != null);
		ViewGroup table = (ViewGroup)follow(run).get().findViewById(R.id.resultTable);
		// torqueControlResultTable: calorie, average rpm, max rpm, average power, max power, its time
		assertEquals(6, table.getChildCount());
		List<Float> values = new ArrayList<Float>();
		for (int i = 0; i < table.getChildCount(); i++) {
			values.add(Float.valueOf(((TextView)((ViewGroup)table.getChildAt(i)).getChildAt(1)).getText().toString()));
		}
		return values;
	}

	@Test
	public void torqueControlHoldsTheSetTorqueAndShowsTheResult() throws Exception
	{
		RunBaseActivity run = (RunBaseActivity)openRun(jp.co.altenor.bu01a.activities.mode.torquecontrol.MenuActivity.class, 0).get();
		start(run, 60);
		// The Back key, as the top bar's back that a run disables, does not leave it.
		ScreenOpener.pressBackKey(run);
		assertFalse(run.isFinishing());
		runUntil(() -> text(run, R.id.meterText).equals("60"));
		GraphView graph = (GraphView)run.findViewById(R.id.graphView);
		int count = graph.getGraphEnv().getRevolutionDataList().getCount();
		runUntil(() -> graph.getGraphEnv().getRevolutionDataList().getCount() > count);

		// After its starting ramp the bicycle holds the set torque (1.0 kp); + asks it for 1.1 kp.
		runUntil(() -> BicycleStandIn.getTorque() == Math.round(CalcTool.convertKpToNm(1.0f) * 100));
		press(run.findViewById(R.id.plusButton));
		assertEquals("1.1", text(run, R.id.value));
		runUntil(() -> BicycleStandIn.getTorque() == Math.round(CalcTool.convertKpToNm(1.1f) * 100));

		run.findViewById(R.id.startButton).performClick();
		List<Float> values = result(run, stopAlert(run, 1));
		assertEquals(60f, values.get(2), 1f);
		assertEquals(CalcTool.createPowerWithKpRpm(1.1f, 60f), values.get(4), 1f);
	}

	// Opened before the bicycle is connected, as Android brings the run screen back after the app
	// was gone: it checks the connection itself and, once connected, records.
	@Test
	public void runOpenedBeforeTheBicycleIsConnectedChecksItThenRecords() throws Exception
	{
		App app = (App)RuntimeEnvironment.getApplication();
		BicycleStandIn.plugIn(app);
		RunBaseActivity run = (RunBaseActivity)ScreenOpener.open(jp.co.altenor.bu01a.activities.mode.torquecontrol.RunActivity.class, false, 0).get();
		runUntil(() -> app.getHardwareManager().getBicycleController() != null);
		start(run, 60);
		runUntil(() -> text(run, R.id.meterText).equals("60"));
	}

	@Test
	public void wattControlAsksTheBicycleForTheTargetPower() throws Exception
	{
		RunBaseActivity run = (RunBaseActivity)openRun(jp.co.altenor.bu01a.activities.mode.wattcontrol.MenuActivity.class, 1).get();
		start(run, 60);
		runUntil(() -> text(run, R.id.meterText).equals("60"));

		// The target (100 W) is reached after the starting ramp; +10 asks the bicycle for 110 W.
		runUntil(() -> BicycleStandIn.getPower() == 100);
		press(run.findViewById(R.id.plusButton10));
		assertEquals("110", text(run, R.id.targetValue));
		runUntil(() -> BicycleStandIn.getPower() == 110 && Math.abs(Float.parseFloat(text(run, R.id.powerValue)) - 110) <= 1);

		run.findViewById(R.id.startButton).performClick();
		List<Float> values = result(run, stopAlert(run, 1));
		assertEquals(60f, values.get(2), 1f);
		assertEquals(110f, values.get(4), 1f);
	}

	@Test
	public void stopInTheCountdownIsAUserStopAndSlowPedallingWarnsThenStops() throws Exception
	{
		ActivityController<? extends Activity> first = openRun(jp.co.altenor.bu01a.activities.mode.torquecontrol.MenuActivity.class, 0);
		RunBaseActivity run = (RunBaseActivity)first.get();
		// Stop pressed while the countdown shows: the user's stop (1), whose alert leads to the result.
		View banner = run.findViewById(R.id.bannerBase);
		run.findViewById(R.id.startButton).performClick();
		runUntil(() -> banner.getVisibility() == View.VISIBLE);
		run.findViewById(R.id.startButton).performClick();
		runUntil(() -> run.getDataAggregater() == null);
		stopAlert(run, 1);
		first.pause().stop().destroy();		// left for the menu, whose Start opens a new run

		// Below the minimum rpm (40) for 2 s: the meter asks for faster pedalling with the warning
		// sound (index 5); after 7 s the record stops with state 5.
		RunBaseActivity again = (RunBaseActivity)openRun(jp.co.altenor.bu01a.activities.mode.torquecontrol.MenuActivity.class, 0).get();
		start(again, 60);
		runUntil(() -> text(again, R.id.meterText).equals("60"));
		BicycleStandIn.setRpm(20);
		TextView caption = (TextView)again.getMeterView().findViewById(R.id.captionView);
		runUntil(() -> caption.getText().toString().equals(again.getString(R.string.hrControlRpmUpMessage)));
		App app = (App)RuntimeEnvironment.getApplication();
		assertFalse(shadowOf(app.getSoundManager().getSoundPool()).getResourcePlaybacks(R.raw.warning).isEmpty());
		runUntil(() -> again.getDataAggregater() == null);
		stopAlert(again, 5);
	}
}
