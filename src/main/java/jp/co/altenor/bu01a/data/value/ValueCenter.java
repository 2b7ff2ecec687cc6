/*
 * A single process-wide ValueCenter, made by createDefault, holds one Values object per mode,
 * indexed by mode number. Every Values is built with the same RPM threshold set and with the
 * hardware category 0 limits. Modes with a dedicated subclass get it. The others get a plain
 * Values. Once the hardware is known, configForHardware and setMachineValueSetsValidation push the
 * limits and the validity of the machine value sets to every mode.
 */
package jp.co.altenor.bu01a.data.value;

import android.content.Context;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * Holds the Values of every mode and the RPM threshold that they share. createDefault must run
 * after ModeDelegate.init.
 */
public class ValueCenter
{
	/** The limits of hardware category 0, used until HardwareManager reports the hardware. */
	private static final float INIT_MAX_TORQUE = 13.0f;
	private static final float INIT_MAX_POWER = 1500.0f;

	private static ValueCenter _default;

	private Values[] _valuesArray;
	private IntValueSet _rpmThresholdValueSet;

	//////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////

	private ValueCenter()
	{
		// A single IntValueSet instance is passed to every mode, so a change to the threshold
		// through any mode's Values is seen by all modes.
		_rpmThresholdValueSet = IntValueSet.create(
			AppDefine.MIN_RPM_THRESHOLD, AppDefine.MAX_RPM_THRESHOLD, AppDefine.INIT_RPM_THRESHOLD);
		_valuesArray = new Values[AppDefine.MODE_SIZE];

		for (int mode = 0; mode < AppDefine.MODE_SIZE; mode++)
		{
			ModeDelegate modeDlg = ModeDelegate.getModeDelegate(mode);
			IntValueSet th = _rpmThresholdValueSet;
			float mt = INIT_MAX_TORQUE;
			float mp = INIT_MAX_POWER;
			Values values;

			switch (mode)
			{
			case AppDefine.MODE_TORQUE_CONTROL:		values = new TorqueControlValues(modeDlg, th, mt, mp);	break;
			case AppDefine.MODE_WATT_CONTROL:		values = new WattControlValues(modeDlg, th, mt, mp);	break;
			case AppDefine.MODE_HR_CONTROL:		values = new HRControlValues(modeDlg, th, mt, mp);		break;
			case AppDefine.MODE_POWER_TEST:		values = new PowerTestValues(modeDlg, th, mt, mp);		break;
			case AppDefine.MODE_TIME_TRIAL:		values = new TimetrialTestValues(modeDlg, th, mt, mp);	break;
			// Every other mode index gets a plain Values, and the casts in the typed getters only
			// hold for the modes listed above.
			default:	values = new Values(modeDlg, th, mt, mp);				break;
			}
			_valuesArray[mode] = values;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public Static Method
	//////////////////////////////////////////////////////////////////

	public static void createDefault(Context context)
	{
		// Each call replaces the existing instance and drops any values set so far. getDefault
		// returns null until this has run.
		_default = new ValueCenter();
	}

	public static ValueCenter getDefault()
	{
		return _default;
	}

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	public Values getValuesWithMode(int mode)
	{
		// The mode must lie in 0 to MODE_SIZE - 1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return _valuesArray[mode];
	}

	public IntValueSet getRPMThresholdValueSet()
	{
		return _rpmThresholdValueSet;
	}

	public TorqueControlValues getTorqueControlValues()
	{
		return (TorqueControlValues)_valuesArray[AppDefine.MODE_TORQUE_CONTROL];
	}

	public WattControlValues getWattControlValues()
	{
		return (WattControlValues)_valuesArray[AppDefine.MODE_WATT_CONTROL];
	}

	public PowerTestValues getPowerTestValues()
	{
		return (PowerTestValues)_valuesArray[AppDefine.MODE_POWER_TEST];
	}

	public Values getWingateTestValues()
	{
		// The switch has no Wingate case, so this is returned as a plain Values and not cast.
		return _valuesArray[AppDefine.MODE_WINGATE];
	}

	/** The seat and handle sets are valid only for a known hardware category. */
	public void setMachineValueSetsValidation(int hardwareCategory)
	{
		for (Values values : _valuesArray)
		{
			for (String key : Values.MACHINE_KEYS)
			{
				// A negative category, such as -1, marks every machine set invalid in every mode;
				// 0 or above marks them valid.
				values.getValueSetWithHashKey(key).setInvalid(hardwareCategory < 0);
			}
		}
	}

	public void configForHardware(float maxTorque, float maxPower)
	{
		for (Values values : _valuesArray)
		{
			// The limits given here replace the initial 13.0 and 1500.0 in each mode's Values.
			values.configForHardware(maxTorque, maxPower);
		}
	}
}
