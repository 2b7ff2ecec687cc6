/*
 * Checks PowerRevolutionRangeController's minimum rpm for a target power, and the power it gives
 * at a given rpm, both below and above the hardware limit.
 */
package jp.co.altenor.bu01a;

import static org.junit.Assert.*;

import org.junit.Test;

public class PowerRevolutionRangeControllerTest
{
	@Test
	public void rangeStartsWhereMaxTorqueGivesTargetPowerBelowIsLimited()
	{
		// 10 kp gives 9.80665 W per rpm; the hardware's maximum is 500 W.
		PowerRevolutionRangeController ctrl = new PowerRevolutionRangeController(10.0f, 500);
		float[] range = new float[2];
		ctrl.setRpmRangeSettable((min, max) -> { range[0] = min; range[1] = max; });

		ctrl.setRpmRangeWithPower(200);
		// 200 / 9.80665 ≈ 20.39 rpm, the lowest speed at which the torque can reach 200 W.
		assertEquals(20.39f, range[0], 0.01f);
		assertTrue(range[1] >= 300);
		assertEquals(200, ctrl.createPowerWithRpm(60), 0.0f);
		// Below the minimum, power is bound by torque: 10 rpm × 9.80665 ≈ 98.07 W.
		assertEquals(98.07f, ctrl.createPowerWithRpm(10), 0.01f);

		ctrl.setRpmRangeWithPower(800);
		// 800 W is cut to 500, so the minimum becomes 500 / 9.80665 ≈ 50.99 and 120 rpm gives 500.
		assertEquals(50.99f, range[0], 0.01f);
		assertEquals(500, ctrl.createPowerWithRpm(120), 0.0f);
	}
}
