/*
 * Builds and holds one mode's input value sets. The constructor asks the ModeDelegate for the mode
 * and the time range, creates the sets every mode shares, then adds the mode's own sets in a
 * switch. Every set lands in a name-keyed map read by the typed getters and
 * getValueSetWithHashKey. Sets added through putMode also join the list that resetModeValues
 * restores; the sets put straight into the map keep their values across that reset. Calorie and
 * max heart rate form a second list that resetRunValues restores and marks unset, and
 * configForHardware later moves the torque and power maxima.
 */
package jp.co.altenor.bu01a.data.value;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.BoolValueSet;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.data.value.set.StringValueSet;
import jp.co.altenor.bu01a.data.value.set.ValueSet;

/**
 * The input values of one mode, each under its hash key (the getter's name without "get" and
 * "ValueSet"). A getter returns null when the mode has no such value.
 */
public class Values
{
	/** The keys of the machine sets, which ValueCenter validates for the hardware. */
	static final String[] MACHINE_KEYS =
		{ "SeatHeight", "SeatPosition", "SeatAngle", "HandleHeight", "HandlePosition" };

	/**
	 * The delegate passed to the constructor, which also supplied the mode number, the time range
	 * and whether minimum RPM exists.
	 */
	private ModeDelegate _modeDlg;
	/**
	 * Each typed getter casts what it finds to its own subclass, so a set stored under a key with
	 * another type makes that getter throw ClassCastException.
	 */
	private HashMap<String, ValueSet> _hash = new HashMap<String, ValueSet>();
	/** The sets that resetModeValues puts back; the admin settings are not among them. */
	private ArrayList<ValueSet> _modeValueSets = new ArrayList<ValueSet>();
	/** The targets of the run screen, which resetRunValues puts back. */
	private ValueSet[] _runValueSets;

	//////////////////////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////////////////////

	public ModeDelegate getModeDelegate()			{ return _modeDlg; }

	/**
	 * Time is created in every mode, with its range taken from the mode delegate.
	 */
	public IntValueSet getTimeValueSet()	{ return (IntValueSet)_hash.get("Time"); }
	public FloatValueSet getCalorieValueSet()	{ return (FloatValueSet)_hash.get("Calorie"); }
	public IntValueSet getMaxHeartRateValueSet()	{ return (IntValueSet)_hash.get("MaxHeartRate"); }
	public IntValueSet getRPMThresholdValueSet()	{ return (IntValueSet)_hash.get("RPMThreshold"); }
	public IntValueSet getMinimumRPMValueSet()	{ return (IntValueSet)_hash.get("MinimumRPM"); }
	/**
	 * MinimumRPM and MinimumRPMEnabled are both present or both absent, as the delegate's
	 * isMinimumRpmExists decides.
	 */
	public BoolValueSet getMinimumRPMEnabledValueSet()	{ return (BoolValueSet)_hash.get("MinimumRPMEnabled"); }
	public BoolValueSet getSaveEnabledValueSet()	{ return (BoolValueSet)_hash.get("SaveEnabled"); }
	public IntValueSet getMeterDegreeIndexValueSet()	{ return (IntValueSet)_hash.get("MeterDegreeIndex"); }
	public StringValueSet getCurrentLabelValueSet()	{ return (StringValueSet)_hash.get("CurrentLabel"); }
	/**
	 * Torque is built in torque control, time trial, power analysis and interval modes, always
	 * with maxTorque as its maximum.
	 */
	public FloatValueSet getTorqueValueSet()	{ return (FloatValueSet)_hash.get("Torque"); }
	public FloatValueSet getIntervalTorqueValueSet()	{ return (FloatValueSet)_hash.get("IntervalTorque"); }
	public IntValueSet getPeakTimeValueSet()	{ return (IntValueSet)_hash.get("PeakTime"); }
	public IntValueSet getCountValueSet()	{ return (IntValueSet)_hash.get("Count"); }
	public IntValueSet getIntervalTimeValueSet()	{ return (IntValueSet)_hash.get("IntervalTime"); }
	/**
	 * Weight exists in power test, wingate and intermittent modes, but WattTorque only in wingate
	 * and intermittent.
	 */
	public FloatValueSet getWeightValueSet()	{ return (FloatValueSet)_hash.get("Weight"); }
	public FloatValueSet getWattTorqueValueSet()	{ return (FloatValueSet)_hash.get("WattTorque"); }
	/**
	 * Power is built only in watt control and time trial, ranging from 0 up to maxPower.
	 */
	public FloatValueSet getPowerValueSet()	{ return (FloatValueSet)_hash.get("Power"); }
	public FloatValueSet getWorkValueSet()	{ return (FloatValueSet)_hash.get("Work"); }
	public IntValueSet getDistanceValueSet()	{ return (IntValueSet)_hash.get("Distance"); }
	public IntValueSet getGoalTypeValueSet()	{ return (IntValueSet)_hash.get("GoalType"); }
	public FloatValueSet getAlphaValueSet()	{ return (FloatValueSet)_hash.get("Alpha"); }
	public IntValueSet getTimeTrialTorqueTypeValueSet()	{ return (IntValueSet)_hash.get("TimeTrialTorqueType"); }
	public IntValueSet getGraphMainStyleValueSet()	{ return (IntValueSet)_hash.get("GraphMainStyle"); }
	public IntValueSet getHRControlTypeValueSet()	{ return (IntValueSet)_hash.get("HRControlType"); }
	/**
	 * The heart-rate control sets exist only when the mode is HR control; Old and Gender are also
	 * built in the two physical fitness modes.
	 */
	public IntValueSet getTargetHeartRateValueSet()	{ return (IntValueSet)_hash.get("TargetHeartRate"); }
	public IntValueSet getIntensityValueSet()	{ return (IntValueSet)_hash.get("Intensity"); }
	public IntValueSet getRestingHeartRateValueSet()	{ return (IntValueSet)_hash.get("RestingHeartRate"); }
	public IntValueSet getOldValueSet()	{ return (IntValueSet)_hash.get("Old"); }
	public IntValueSet getGenderValueSet()	{ return (IntValueSet)_hash.get("Gender"); }
	public IntValueSet getFitnessLevelValueSet()	{ return (IntValueSet)_hash.get("FitnessLevel"); }
	public IntValueSet getProperRpmValueSet()	{ return (IntValueSet)_hash.get("ProperRpm"); }
	public IntValueSet getProperRpmRangeValueSet()	{ return (IntValueSet)_hash.get("ProperRpmRange"); }
	public BoolValueSet getSoundSwitchValueSet()	{ return (BoolValueSet)_hash.get("SoundSwitch"); }
	/**
	 * The three torque finisher sets exist only in customize mode and are stored straight into the
	 * map, so resetModeValues does not restore them.
	 */
	public FloatValueSet getTorqueFinisherRisingTorqueValueSet()	{ return (FloatValueSet)_hash.get("TorqueFinisherRisingTorque"); }
	public FloatValueSet getTorqueFinisherFinishingTorqueValueSet()	{ return (FloatValueSet)_hash.get("TorqueFinisherFinishingTorque"); }
	public FloatValueSet getTorqueFinisherFinishingTimeValueSet()	{ return (FloatValueSet)_hash.get("TorqueFinisherFinishingTime"); }

	/**
	 * The only way to reach the seat and handle sets, which have no typed getter; returns null for
	 * a key that was never stored.
	 */
	public ValueSet getValueSetWithHashKey(String key)
	{
		return _hash.get(key);
	}

	public HRControlValues getHRControlValues()
	{
		return null;
	}

	//////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////

	Values(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		_modeDlg = modeDlg;
		// The mode is read once and drives both switches below.
		int mode = modeDlg.getMode();

		// Common to every mode. Calorie and max heart rate start unset.
		int initTime;
		// Picks the starting time for the mode; any mode without its own case, such as interval or
		// customize, falls back to the time trial time.
		switch (mode)
		{
		case AppDefine.MODE_TORQUE_CONTROL:		initTime = AppDefine.INIT_TORQUE_CONTROL_TIME;	break;
		case AppDefine.MODE_WATT_CONTROL:		initTime = AppDefine.INIT_WATT_CONTROL_TIME;	break;
		case AppDefine.MODE_HR_CONTROL:		initTime = AppDefine.INIT_HR_CONTROL_TIME;		break;
		case AppDefine.MODE_WINGATE:		initTime = AppDefine.INIT_WINGATE_TIME;			break;
		case AppDefine.MODE_TIME_TRIAL:		initTime = AppDefine.INIT_TIMETRIAL_TIME;		break;
		case AppDefine.MODE_POWER_ANALYSIS:		initTime = AppDefine.INIT_POWER_ANALYSIS_TIME;	break;
		default:	initTime = AppDefine.INIT_TIMETRIAL_TIME;		break;
		}
		// The start time is clamped into the delegate's range: with a range of 60 to 600 and a
		// mode time of 900 the set starts at 600, and a mode time of 30 would start at 60. The
		// float bounds are cast to int, so any fraction is dropped.
		putMode("Time", IntValueSet.create(
			(int)modeDlg.getMinTime(), (int)modeDlg.getMaxTime(),
			Math.max((int)modeDlg.getMinTime(), Math.min((int)modeDlg.getMaxTime(), initTime))));
		ValueSet calorie = putMode("Calorie", FloatValueSet.create(
			AppDefine.MIN_CALORIE, AppDefine.MAX_CALORIE, AppDefine.INIT_CALORIE));
		ValueSet maxHeartRate = putMode("MaxHeartRate", IntValueSet.create(
			AppDefine.MIN_HEART_RATE, AppDefine.MAX_HEART_RATE, AppDefine.INIT_MAX_HEART_RATE));
		// Calorie and max heart rate sit in both lists: putMode added them to the mode list, and
		// this array is what resetRunValues walks.
		_runValueSets = new ValueSet[] { calorie, maxHeartRate };
		// Creating a set does not mark it invalid, so these two calls are what make the run
		// targets start unset.
		calorie.setInvalid(true);
		maxHeartRate.setInvalid(true);

		// The caller's own threshold object is stored as given, outside the mode list, so
		// resetModeValues leaves it alone and changes made through either reference are seen by
		// both.
		_hash.put("RPMThreshold", rpmThreshold);
		// SaveEnabled starts true; it and the meter index go straight into the map and keep their
		// values across resetModeValues.
		_hash.put("SaveEnabled", new BoolValueSet(true));
		_hash.put("MeterDegreeIndex", IntValueSet.create(
			AppDefine.METER_DEGREE_INDEX_MIN, AppDefine.METER_DEGREE_INDEX_MAX,
			AppDefine.METER_DEGREE_INDEX_INIT));
		// CurrentLabel starts null, and reset returns it to null.
		putMode("CurrentLabel", new StringValueSet());

		// The five machine sets named by MACHINE_KEYS are built for every mode; SeatAngle is the
		// only float among them.
		putMode("SeatHeight", IntValueSet.create(
			AppDefine.MIN_SEAT_HEIGHT, AppDefine.MAX_SEAT_HEIGHT, AppDefine.INIT_SEAT_HEIGHT));
		putMode("SeatPosition", IntValueSet.create(
			AppDefine.MIN_SEAT_POSITION, AppDefine.MAX_SEAT_POSITION, AppDefine.INIT_SEAT_POSITION));
		putMode("SeatAngle", FloatValueSet.create(
			AppDefine.MIN_SEAT_ANGLE, AppDefine.MAX_SEAT_ANGLE, AppDefine.INIT_SEAT_ANGLE));
		putMode("HandleHeight", IntValueSet.create(
			AppDefine.MIN_HANDLE_HEIGHT, AppDefine.MAX_HANDLE_HEIGHT, AppDefine.INIT_HANDLE_HEIGHT));
		putMode("HandlePosition", IntValueSet.create(
			AppDefine.MIN_HANDLE_POSITION, AppDefine.MAX_HANDLE_POSITION, AppDefine.INIT_HANDLE_POSITION));

		if (modeDlg.isMinimumRpmExists())
		{
			_hash.put("MinimumRPM", IntValueSet.create(
				AppDefine.MIN_MINIMUM_RPM, AppDefine.MAX_MINIMUM_RPM, AppDefine.INIT_MINIMUM_RPM));
			// Minimum RPM starts disabled, and because both sets skip putMode, a mode reset does
			// not turn it back off.
			_hash.put("MinimumRPMEnabled", new BoolValueSet(false));
		}

		// Adds the mode's own sets; a mode number without a case here gets only the common sets
		// above.
		switch (mode)
		{
		case AppDefine.MODE_TORQUE_CONTROL:
			putMode("Torque", FloatValueSet.create(AppDefine.MIN_TORQUE, maxTorque, AppDefine.INIT_TORQUE));
			break;

		case AppDefine.MODE_WATT_CONTROL:
			putMode("Power", FloatValueSet.create(0.0f, maxPower, AppDefine.INIT_WATT_CUSTOMIZE_POWER));
			break;

		case AppDefine.MODE_HR_CONTROL:
			// The control type ranges over 0 to HR_CONTROL_TYPE_SIZE - 1 and starts at the free
			// type.
			putMode("HRControlType", IntValueSet.create(0, AppDefine.HR_CONTROL_TYPE_SIZE - 1,
				AppDefine.HR_CONTROL_TYPE_FREE));
			putMode("TargetHeartRate", IntValueSet.create(
				AppDefine.MIN_HEART_RATE, AppDefine.MAX_HEART_RATE, AppDefine.INIT_TARGET_HEART_RATE));
			putMode("Intensity", IntValueSet.create(AppDefine.MIN_HR_CONTROL_DIET_INTENSITY,
				AppDefine.MAX_HR_CONTROL_DIET_INTENSITY, AppDefine.INIT_HR_CONTROL_DIET_INTENSITY));
			putMode("RestingHeartRate", IntValueSet.create(AppDefine.MIN_HR_CONTROL_RESTING_HEART_RATE,
				AppDefine.MAX_HR_CONTROL_RESTING_HEART_RATE, AppDefine.INIT_HR_CONTROL_RESTING_HEART_RATE));
			putMode("Old", IntValueSet.create(AppDefine.MIN_OLD, AppDefine.MAX_OLD, AppDefine.INIT_OLD));
			// Gender is an int limited to 0 or 1, starting at 0.
			putMode("Gender", IntValueSet.create(0, 1, 0));
			putMode("ProperRpm", IntValueSet.create(AppDefine.MIN_HR_CONTROL_PROPER_RPM,
				AppDefine.MAX_HR_CONTROL_PROPER_RPM, AppDefine.INIT_HR_CONTROL_PROPER_RPM));
			putMode("ProperRpmRange", IntValueSet.create(AppDefine.MIN_HR_CONTROL_PROPER_RPM_RANGE,
				AppDefine.MAX_HR_CONTROL_PROPER_RPM_RANGE, AppDefine.INIT_HR_CONTROL_PROPER_RPM_RANGE));
			putMode("SoundSwitch", new BoolValueSet(true));
			break;

		case AppDefine.MODE_CUSTOMIZE:
			_hash.put("TorqueFinisherRisingTorque", FloatValueSet.create(
				AppDefine.MIN_TORQUE_FINISHER_RISING_TORQUE, AppDefine.MAX_TORQUE_FINISHER_RISING_TORQUE,
				AppDefine.INIT_TORQUE_FINISHER_RISING_TORQUE));
			_hash.put("TorqueFinisherFinishingTorque", FloatValueSet.create(
				AppDefine.MIN_TORQUE_FINISHER_FINISHING_TORQUE, AppDefine.MAX_TORQUE_FINISHER_FINISHING_TORQUE,
				AppDefine.INIT_TORQUE_FINISHER_FINISHING_TORQUE));
			_hash.put("TorqueFinisherFinishingTime", FloatValueSet.create(
				AppDefine.MIN_TORQUE_FINISHER_FINISHING_TIME, AppDefine.MAX_TORQUE_FINISHER_FINISHING_TIME,
				AppDefine.INIT_TORQUE_FINISHER_FINISHING_TIME));
			break;

		case AppDefine.MODE_POWER_TEST:
			// Power test gets Weight without WattTorque, so it cannot back a
			// WattTorqueValueController.
			putMode("Weight", FloatValueSet.create(AppDefine.MIN_WEIGHT, AppDefine.MAX_WEIGHT, AppDefine.INIT_WEIGHT));
			break;

		case AppDefine.MODE_WINGATE:
			putWeightWattTorque();
			break;

		case AppDefine.MODE_TIME_TRIAL:
			putMode("TimeTrialTorqueType", IntValueSet.create(0, AppDefine.TIMETRIAL_TORQUE_TYPE_COUNT - 1,
				AppDefine.TIMETRIAL_TORQUE_TYPE_POWER));
			putMode("Power", FloatValueSet.create(0.0f, maxPower, AppDefine.INIT_WATT_CUSTOMIZE_POWER));
			putMode("Torque", FloatValueSet.create(AppDefine.MIN_TORQUE, maxTorque, AppDefine.INIT_TORQUE));
			putMode("GoalType", IntValueSet.create(0, AppDefine.GOAL_TYPE_COUNT - 1, AppDefine.GOAL_TYPE_TIME));
			putMode("Work", FloatValueSet.create(AppDefine.MIN_TIMETRIAL_WORK, AppDefine.MAX_TIMETRIAL_WORK,
				AppDefine.INIT_TIMETRIAL_WORK));
			putMode("Distance", IntValueSet.create(AppDefine.MIN_TIMETRIAL_DISTANCE,
				AppDefine.MAX_TIMETRIAL_DISTANCE, AppDefine.INIT_TIMETRIAL_DISTANCE));
			putMode("Alpha", FloatValueSet.create(AppDefine.MIN_TIMETRIAL_ALPHA, AppDefine.MAX_TIMETRIAL_ALPHA,
				AppDefine.INIT_TIMETRIAL_ALPHA));
			// GraphMainStyle takes its maximum from the time trial torque type count and starts at
			// 0.
			putMode("GraphMainStyle", IntValueSet.create(0, AppDefine.TIMETRIAL_TORQUE_TYPE_COUNT - 1, 0));
			break;

		case AppDefine.MODE_INTERMITTENT:
			// The intermittent peak time has a fixed minimum of 1 rather than a named constant.
			putMode("PeakTime", IntValueSet.create(1, AppDefine.MAX_INTERMITTENT_TEST_TIME,
				AppDefine.INIT_INTERMITTENT_TEST_TIME));
			putMode("Count", IntValueSet.create(AppDefine.MIN_INTERMITTENT_COUNT, AppDefine.MAX_INTERMITTENT_COUNT,
				AppDefine.INIT_INTERMITTENT_COUNT));
			putMode("IntervalTime", IntValueSet.create(AppDefine.MIN_INTERMITTENT_INTERVAL_TIME,
				AppDefine.MAX_INTERMITTENT_INTERVAL_TIME, AppDefine.INIT_INTERMITTENT_INTERVAL_TIME));
			putWeightWattTorque();
			break;

		case AppDefine.MODE_POWER_ANALYSIS:
			// Power analysis uses its own minimum and starting torque, but the hardware's
			// maxTorque as its maximum.
			putMode("Torque", FloatValueSet.create(AppDefine.MIN_POWER_ANALYSIS_TORQUE, maxTorque,
				AppDefine.INIT_POWER_ANALYSIS_TORQUE));
			break;

		case AppDefine.MODE_INTERVAL:
			putMode("Torque", FloatValueSet.create(AppDefine.MIN_TORQUE, maxTorque, AppDefine.INIT_TORQUE));
			putMode("IntervalTorque", FloatValueSet.create(AppDefine.MIN_INTERVAL_INTERVAL_TORQUE,
				AppDefine.MAX_INTERVAL_INTERVAL_TORQUE, AppDefine.INIT_INTERVAL_INTERVAL_TORQUE));
			putMode("PeakTime", IntValueSet.create(AppDefine.MIN_INTERVAL_TIME, AppDefine.MAX_INTERVAL_TIME,
				AppDefine.INIT_INTERVAL_TIME));
			putMode("Count", IntValueSet.create(AppDefine.MIN_INTERVAL_COUNT, AppDefine.MAX_INTERVAL_COUNT,
				AppDefine.INIT_INTERVAL_COUNT));
			putMode("IntervalTime", IntValueSet.create(AppDefine.MIN_INTERVAL_INTERVAL_TIME,
				AppDefine.MAX_INTERVAL_INTERVAL_TIME, AppDefine.INIT_INTERVAL_INTERVAL_TIME));
			break;

		case AppDefine.MODE_PHYSICAL_FITNESS:
		// Both physical fitness modes build the same three sets.
		case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
			putMode("Gender", IntValueSet.create(0, 1, 0));
			putMode("Old", IntValueSet.create(AppDefine.MIN_OLD, AppDefine.MAX_OLD, AppDefine.INIT_OLD));
			putMode("FitnessLevel", IntValueSet.create(AppDefine.MIN_PHYSICAL_FITNESS_LEVEL,
				AppDefine.MAX_PHYSICAL_FITNESS_LEVEL, AppDefine.INIT_PHYSICAL_FITNESS_LEVEL));
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by wingate and intermittent modes; both sets go through putMode, so a mode reset
	 * restores them.
	 */
	private void putWeightWattTorque()
	{
		putMode("Weight", FloatValueSet.create(AppDefine.MIN_WEIGHT, AppDefine.MAX_WEIGHT, AppDefine.INIT_WEIGHT));
		putMode("WattTorque", FloatValueSet.create(AppDefine.MIN_WATT_TORQUE, AppDefine.MAX_WATT_TORQUE,
			AppDefine.INIT_WATT_TORQUE));
	}

	/**
	 * Stores the set under its key and adds it to the mode list, then returns it so the
	 * constructor can keep a reference, as it does for calorie and max heart rate.
	 */
	private ValueSet putMode(String key, ValueSet valueSet)
	{
		_hash.put(key, valueSet);
		_modeValueSets.add(valueSet);
		return valueSet;
	}

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	/** Puts the run screen's targets back: calorie and max heart rate unset. */
	public void resetRunValues()
	{
		// reset does not touch the invalid flag, so each target must be marked invalid again after
		// it is reset.
		for (ValueSet valueSet : _runValueSets)
		{
			valueSet.reset();
			valueSet.setInvalid(true);
		}
	}

	/** Puts the mode's inputs back to their initial values on entering the mode. */
	public void resetModeValues()
	{
		// Int and float resets clamp the initial value to the current range, so after
		// configForHardware lowers a maximum a set starts no higher than the new maximum.
		for (ValueSet valueSet : _modeValueSets)
		{
			valueSet.reset();
			// Clearing the flag makes isValueChanged report only edits made after this reset.
			valueSet.resetValueChanged();
		}
		// Runs after the loop, because the loop reset calorie and max heart rate but left their
		// invalid flags as they were.
		resetRunValues();
		// Time is made valid again on every reset.
		getTimeValueSet().setInvalid(false);
	}

	/** Sets the maxima of the torque and power sets to the hardware's. */
	void configForHardware(float maxTorque, float maxPower)
	{
		// Null in modes built without a torque set, and likewise for power below.
		FloatValueSet torque = getTorqueValueSet();
		if (torque != null)
		{
			// Only the maximum moves, and setMinMax pulls the current value inside: a torque of 9
			// with a new maximum of 8 becomes 8, without being flagged as a user change.
			torque.setMinMax(torque.getMin(), maxTorque);
		}

		FloatValueSet power = getPowerValueSet();
		if (power != null)
		{
			power.setMinMax(power.getMin(), maxPower);
		}
	}
}
