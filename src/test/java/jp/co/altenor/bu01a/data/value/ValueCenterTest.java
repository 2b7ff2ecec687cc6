/*
 * Checks ValueCenter, which holds a Values set per mode. Each mode's values match its ModeDelegate
 * and share the center's rpm threshold set. Value sets clamp to their ranges and follow the
 * hardware's limits, and the heart-rate target is derived from control type and age. setUp fixes
 * the model and calls createDefault before each test, and every test reads the center through
 * getDefault.
 */
package jp.co.altenor.bu01a.data.value;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

@RunWith(RobolectricTestRunner.class)
public class ValueCenterTest {

	private ValueCenter _center;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		AppMode.setCurrentAppModeWithModel(AppDefine.MODEL_FUZIN_RAIZIN);
		ModeDelegate.init(context.getResources());
		ValueCenter.createDefault(context);
		_center = ValueCenter.getDefault();
	}

	@Test
	public void eachModeGetsItsValues() {
		for (int mode = 0; mode < AppDefine.MODE_SIZE; mode++) {
			Values values = _center.getValuesWithMode(mode);
			assertEquals(mode, values.getModeDelegate().getMode());
			// assertSame: all modes hold the one threshold object.
			assertSame(_center.getRPMThresholdValueSet(), values.getRPMThresholdValueSet());
			assertNotNull(values.getValueSetWithHashKey("SeatAngle"));
			// A minimum rpm set exists exactly when the mode's delegate says minimum rpm exists.
			assertEquals(values.getModeDelegate().isMinimumRpmExists(), values.getMinimumRPMEnabledValueSet() != null);
		}
		// The named accessors give the same objects as modes 0, 1, 4 and 5.
		assertSame(_center.getValuesWithMode(0), _center.getTorqueControlValues());
		assertSame(_center.getValuesWithMode(1), _center.getWattControlValues());
		assertSame(_center.getValuesWithMode(4), _center.getPowerTestValues());
		assertSame(_center.getValuesWithMode(5), _center.getWingateTestValues());
		assertEquals(30, _center.getWingateTestValues().getTimeValueSet().getValue());
		assertEquals(90, _center.getWingateTestValues().getTimeValueSet().getMax());
		// Mode 0 has no weight set, and its calorie set is present but invalid.
		assertNull(_center.getValuesWithMode(0).getWeightValueSet());
		assertTrue(_center.getValuesWithMode(0).getCalorieValueSet().isInvalid());
	}

	@Test
	public void valuesStayInsideTheirRanges() {
		FloatValueSet torque = _center.getTorqueControlValues().getTorqueValueSet();
		// 20 is above the 13 maximum, so the set stores 13 and records that it hit the maximum.
		// checkValueLimit gives the state for a value passed in.
		assertEquals(13.0f, torque.setAdjustedValue(20.0f), 0.0f);
		assertEquals(FloatValueSet.LIMIT_STATE_MAX, torque.getValueLimitState());
		assertEquals(FloatValueSet.LIMIT_STATE_MIN, torque.checkValueLimit(0.0f));

		// A smaller machine lowers the maximum and pulls the value into it.
		_center.configForHardware(10.0f, 1000.0f);
		// The torque of 13 is pulled down to the new 10 maximum.
		assertEquals(10.0f, torque.getValue(), 0.0f);
		assertEquals(1000.0f, _center.getWattControlValues().getPowerValueSet().getMax(), 0.0f);

		IntValueSet time = _center.getTorqueControlValues().getTimeValueSet();
		// 1 is below the time's range, so 60 is stored and the set counts as changed.
		// resetModeValues then restores the initial time and torque.
		assertEquals(60, time.setAdjustedValue(1));
		assertTrue(time.isValueChanged());
		_center.getTorqueControlValues().resetModeValues();
		assertEquals(AppDefine.INIT_TORQUE_CONTROL_TIME, time.getValue());
		assertEquals(AppDefine.INIT_TORQUE, torque.getValue(), 0.0f);
	}

	@Test
	public void heartRateTargetFollowsTypeAgeAndIntensity() {
		HRControlValues values = _center.getValuesWithMode(2).getHRControlValues();
		// Mode 0 has no heart-rate values, while mode 2 does.
		assertNull(_center.getValuesWithMode(0).getHRControlValues());

		// Strength (2): 70..80 % of HRmax, start 75; age 40 gives HRmax 180.
		values.getHRControlTypeValueSet().setValue(2);
		// resetRunValues comes before setTargetHeartRate, so the target is derived from the type
		// just set.
		values.resetRunValues();
		values.setTargetHeartRate();
		IntValueSet target = values.getTargetHeartRateValueSet();
		// 75 % of 180 = 135, 70 % = 126, 80 % = 144.
		assertEquals(135, target.getValue());
		assertEquals(126, target.getMin());
		assertEquals(144, target.getMax());
		// Intensity applies to type 2 but not to type 0.
		assertTrue(HRControlValues.isIntensityEnabled(2));
		assertFalse(HRControlValues.isIntensityEnabled(0));
	}
}
