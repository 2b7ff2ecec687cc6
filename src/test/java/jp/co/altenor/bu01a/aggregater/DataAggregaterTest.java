/*
 * Runs one time-trial recording end to end on BicycleStandIn through the app's HardwareManager. It
 * checks what DataAggregater wrote into the torque, revolution, heart-rate, calorie and
 * pedal-pulse lists. The connection check must succeed first, because the aggregater's command
 * mask is read from the bicycle controller it yields. Recording follows a fixed order:
 * readyForRecording, startWarmingup on the aggregater and then the manager, then setRecordable.
 * Samples arrive through listeners on the main looper, so the test pumps that looper until the
 * stop state turns non-negative.
 */
package jp.co.altenor.bu01a.aggregater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.aggregater.delegate.TimeTrialDelegate;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import standin.BicycleStandIn;

@RunWith(RobolectricTestRunner.class)
public class DataAggregaterTest {

	/**
	 * Set at the start of the test; runUntil reaches the main looper through it, so it must be set
	 * before any call.
	 */
	private Context _context;

	/** Runs the main looper, where the hardware listeners report, until the condition holds. */
	private void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Ends on the condition or the timeout, whichever comes first; a timeout returns silently
		// and the asserts that follow report the failure. Each pass drains the queued looper
		// tasks, then sleeps 10 ms so other threads can post more.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(_context.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A 2 s time-trial run on the bicycle at 2 kp: the lists fill each 100 ms, the time goal ends it. */
	@Test
	public void hardwareListenersFillTheListsOverARun() throws Exception {
		_context = RuntimeEnvironment.getApplication();
		// The hardware manager that App.onCreate made.
		HardwareManager manager = ((App)_context).getHardwareManager();
		BicycleStandIn.plugIn(_context);
		// MIN_VALUE marks that no callback has come yet; the lambda writes the reason into the
		// single slot because it cannot assign a local.
		int[] started = { Integer.MIN_VALUE };
		manager.startCheckConnection(_context, (m, reason) -> started[0] = reason, 1, false);
		runUntil(() -> started[0] != Integer.MIN_VALUE, 5000);
		assertEquals(HardwareManager.STARTING_FINISH_RESULT_SUCCEED, started[0]);

		// As RunBaseActivity builds it: rpm from the pedal pulses when the bicycle's commands say so.
		TorqueDataList torque = TorqueDataList.create(64, 100);
		RevolutionDataList rev = RevolutionDataList.create(64, 100);
		HeartRateDataList heartRate = new HeartRateDataList(8, 1000);
		CalorieDataList calorie = CalorieDataList.create(64, 100);
		// The third and fourth arguments are the sensor count and distance per rolling, as
		// DataListTest's read-back of create(4, 100, 2, 6.0f) shows.
		PedalPulseDataList pedal = PedalPulseDataList.create(64, 100, 60, 2.0f);
		DataAggregater aggregater = new DataAggregater(manager, null, torque, rev, heartRate, calorie, pedal,
				new DataAggregater.TorqueControlDelegate() {
					// A constant 2.0 kp torque and no power target at every time, so the last
					// torque sample must be 2.0.
					public float torqueControl(DataAggregater a, int time) { return 2.0f; }
					public float powerControl(DataAggregater a, int time) { return 0; }
				}, 100, (manager.getBicycleController().getCommands() & 0x03) == 1 ? DataAggregater.COMMAND_MASK_CREATE_PEDAL_RPM : 0);
		aggregater.setDelegate(new TimeTrialDelegate(2, 2.0, 60, 2.0f));
		// -1 marks that no progress callback has come yet; the last one must report 1.0.
		float[] progress = { -1 };
		aggregater.setOnChangeProgressListener((a, p) -> progress[0] = p);

		// The last rpm sample must match these 60 rpm within 3.
		BicycleStandIn.setRpm(60);
		aggregater.readyForRecording();
		aggregater.startWarmingup(10000);
		manager.startWarmingup();
		aggregater.setRecordable();
		// The stop state stays negative while recording; 8 s leaves room for the 2 s run.
		runUntil(() -> aggregater.getStopState() >= 0, 8000);

		assertEquals(6, aggregater.getStopState());
		assertEquals(1.0f, progress[0], 0);
		// 2000 ms is 20 samples of 100 ms, which matches the 20 pedal entries.
		assertEquals(2000, rev.getTotalTime());
		assertEquals(2000, calorie.getTotalTime());
		assertEquals(2.0f, torque.getFloatTorqueAtIndex(torque.getCount() - 1), 0.01f);
		assertEquals(20, pedal.getCount());
		assertEquals(60f, rev.getRpmAtIndex(rev.getCount() - 1), 3f);
		assertTrue(aggregater.getWork() > 0);
		// At one entry per 1000 ms, a 2 s run yields at least two.
		assertTrue(heartRate.getCount() >= 2);
	}
}
