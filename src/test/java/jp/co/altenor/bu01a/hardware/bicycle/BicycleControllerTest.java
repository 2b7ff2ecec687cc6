package jp.co.altenor.bu01a.hardware.bicycle;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.hardware.HardwareManager;

@RunWith(RobolectricTestRunner.class)
public class BicycleControllerTest
{
	@Test
	public void aTorqueLeftUnsentWhenARecordStopsIsDroppedAtTheNextWarmingUp()
	{
		List<Integer> sent = new ArrayList<Integer>();
		HardwareManager manager = ((App)RuntimeEnvironment.getApplication()).getHardwareManager();
		manager.getHardwareInfo().setHardwareInfo(4, 12749);	// the bicycle's max torque, 0.01 Nm
		BicycleController ctrl = new DummyBicycleController(manager, 0)
		{
			@Override protected void doWriteTorque(int torque) { sent.add(torque); }
		};
		ctrl.reflectHardwareInfo();

		// Set by the screen just as the record stopped, so the stopped loop never sent it.
		ctrl.setTorque(1f);
		ctrl.startWarmingup();
		ctrl.manageTorque();
		assertEquals(new ArrayList<Integer>(), sent);

		ctrl.setTorque(1f);
		ctrl.manageTorque();
		assertEquals(Arrays.asList(Math.round(CalcTool.convertKpToNm(1f) * 100)), sent);
	}

	@Test
	public void aTorqueSetAfterAPowerDropsThePowersPendingSend()
	{
		List<String> sent = new ArrayList<String>();
		HardwareManager manager = ((App)RuntimeEnvironment.getApplication()).getHardwareManager();
		manager.getHardwareInfo().setHardwareInfo(4, 12749);
		manager.getHardwareInfo().setHardwareInfo(5, 1500);	// max power, W
		BicycleController ctrl = new DummyBicycleController(manager, 0)
		{
			@Override protected void doWriteTorque(int torque) { sent.add("N" + torque); }
			@Override protected void doWritePower(int power) { sent.add("W" + power); }
		};
		ctrl.reflectHardwareInfo();
		ctrl.startWarmingup();

		// Heart-rate control's power, then the stop's torque before the loop sends either.
		ctrl.setPower(100f);
		ctrl.setTorque(1f);
		ctrl.manageTorque();
		assertEquals(Arrays.asList("N" + Math.round(CalcTool.convertKpToNm(1f) * 100)), sent);
	}

	@Test
	public void theHeartRateTurningNormalOnAPassWithoutABeatIsReported()
	{
		List<Short> states = new ArrayList<Short>();
		HardwareManager manager = ((App)RuntimeEnvironment.getApplication()).getHardwareManager();
		BicycleController ctrl = new DummyBicycleController(manager, 0)
		{
			@Override public void addHeartRate(float heartRate, short state, boolean pulse) { states.add(state); }
		};

		// Two beats 1000 ms apart (60 bpm) still wait; the next pass, with no new beat, takes the
		// first sample and the state turns normal (0).
		ctrl.manageHeartRate(1000, true);
		ctrl.manageHeartRate(1000, true);
		ctrl.manageHeartRate(-1, true);
		assertEquals(Arrays.asList((short)-1, (short)-1, (short)0), states);
	}
}
