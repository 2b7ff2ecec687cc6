package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import standin.BicycleStandIn;

/** Interval and intermittent test, driven through their menu and run screens with the bicycle stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown")
public class InterScreensTest
{
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	// The countdown reads the instrumented clock and re-posts itself: one task a step while the clock moves.
	private static void runCountdown(Activity run)
	{
		View banner = run.findViewById(R.id.bannerBase);
		boolean shown = false;
		for (int i = 0; i < 2000 && !(shown && banner.getVisibility() != View.VISIBLE); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown |= banner.getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
	}

	// The menu with the bicycle connected, its Start, the run screen started.
	private static RunBaseActivity start(Class<? extends Activity> menuClass, int mode) throws Exception
	{
		App app = (App)RuntimeEnvironment.getApplication();
		BicycleStandIn.plugIn(app);
		BaseActivity menu = (BaseActivity)ScreenOpener.open(menuClass, false, mode).get();
		menu.startHardwareCheckingConnection(true);
		waitFor(() -> app.getHardwareManager().getBicycleController() != null);
		ScreenOpener.clickBottomBar(menu, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		RunBaseActivity run = (RunBaseActivity)Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		BicycleStandIn.setRpm(60);
		run.findViewById(R.id.startButton).performClick();
		runCountdown(run);
		waitFor(() -> run.getDataAggregater() != null && run.getDataAggregater().isRecording());
		return run;
	}

	// Menu Start builds the program from the set values; the run screen's torque follows it.
	@Test
	public void intervalMenuBuildsTheProgramTheRunFollows() throws Exception
	{
		Values values = ValueCenter.getDefault().getValuesWithMode(9);
		values.getPeakTimeValueSet().setValue(2);
		values.getIntervalTimeValueSet().setValue(1);
		values.getCountValueSet().setValue(2);
		values.getTorqueValueSet().setValue(3.0f);
		values.getIntervalTorqueValueSet().setValue(1.0f);
		App app = (App)RuntimeEnvironment.getApplication();
		BicycleStandIn.plugIn(app);
		BaseActivity menu = (BaseActivity)ScreenOpener.open(jp.co.altenor.bu01a.activities.mode.interval.MenuActivity.class, false, 9).get();
		menu.startHardwareCheckingConnection(true);
		waitFor(() -> app.getHardwareManager().getBicycleController() != null);
		ScreenOpener.clickBottomBar(menu, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		RunBaseActivity run = (RunBaseActivity)Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

		assertEquals(5, values.getTimeValueSet().getValue());
		assertEquals(3.0f, run.getTorqueAtTime(0), 0.01f);
		assertEquals(1.0f, run.getTorqueAtTime(2500), 0.01f);	// the interval, after the 2 s peak
	}
}
