/*
 * Describes each application mode as a fixed set of settings: feature flags packed into one int,
 * file categories, time limits and steps, graph scale, resource ids and naming formats. init
 * builds one instance per mode index through createModeDelegate and stores it both by index and by
 * name. init must run before getModeDelegate, getModeDelegateWithName or createDefaultResultName,
 * since they read the static tables and the date format that init creates. Every flag query tests
 * one single-bit mask against the stored bits.
 */
package jp.co.altenor.bu01a.data.mode;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.lib.util.MethodLog;

public class ModeDelegate
{
	// bit-field
	private static final int
		MASK_ANGLE_DATA_ENABLED = 1,
		MASK_CALORIE_DATA_NEEDED = (1 << 1),
		MASK_CALORIE_CALCULATE_WITH_MACHINE = (1 << 12),
		MASK_DISTANCE_DATA_ENABLED = (1 << 2),
		MASK_EVENT_FLAG_ENABLED = (1 << 3),
		MASK_HEART_RATE_DATA_NEEDED = (1 << 4),
		MASK_REVO_DATA_NEEDED = (1 << 5),
		MASK_RUN_RESULT_NEEDED = (1 << 6),
		MASK_MINIMUM_RPM_EXISTS = (1 << 17),
		MASK_PROGRAM_FILE_ENABLED = (1 << 10),
		MASK_PROGRAM_SAVE_NEEDED = (1 << 14),
		MASK_NEW_ENABLED = (1 << 18),
		MASK_SEAT_POSITION_ENABLED = (1 << 7),
		MASK_SLANT_SUPPORTED = (1 << 11),
		MASK_STARTING_TORQUE_INCREASED = (1 << 15),
		MASK_TORQUE_DATA_NEEDED = (1 << 8),
		MASK_TORQUE_DATA_SAVE_NEEDED = (1 << 9),
		MASK_USER_REQUEST_TO_RESULT_ENABLED = (1 << 13),
		MASK_MAX_HOLD_INITIALIZED_ON = (1 << 16);

	/**
	 * init creates one delegate for each index from 0 to this count minus 1, and getModeDelegate
	 * accepts only that range.
	 */
	private static final int
		MODE_TABLE_COUNT = AppDefine.MODE_SIZE;

	/**
	 * Built from the dateTimeFormat string resource in init and shared by all delegates; it stays
	 * null until init has run.
	 */
	private static SimpleDateFormat _dateTimeFormat;
	/**
	 * Filled by init with each delegate's name as key; if two modes had the same name, the later
	 * index would replace the earlier one.
	 */
	private static HashMap<String, ModeDelegate> _fromNameHash;
	/**
	 * Indexed by mode number, so _modeDelegateArray[m].getMode() is m for every built entry.
	 */
	private static ModeDelegate[] _modeDelegateArray;

	/**
	 * May hold several BicycleController command bits ORed together, as the time trial and
	 * physical fitness cases do.
	 */
	private int _bikeCtrlCmd;
	/**
	 * Flags built from the MASK_ constants in createModeDelegate after all adjustments; it is read
	 * only through isMaskEnabled.
	 */
	private int _bits; 
	private int _mode;
	private int _titleStrId;
	/**
	 * Both file categories are narrowed to byte on storage, and their getters widen them back to
	 * int.
	 */
	private byte _progFileCategory;
	private byte _resultFileCategory;
	private byte _timeFormat;
	private float _minTime;
	private float _maxTime;
	private float _editBorderStep;
	private float _runBorderStep;
	private float _graphCellUnit;
	private int _maxProgDataCount;
	/**
	 * -1 means the mode has no gadget name array; isRunGadgetHiddenEnabled tests for a value of 0
	 * or more.
	 */
	private int _gadgetNameArrayResId;
	private int _extendStopStateArrayResId;
	private String _name;
	/**
	 * Null for modes whose case sets no path header, such as torque, watt and HR control;
	 * String.format then writes the text null into the directory path.
	 */
	private String _pathHeader;
	/**
	 * The three name formats are null when the mode has no program name format or no name header,
	 * and the matching create methods then return null.
	 */
	private String _defaultProgNameFormat;
	private String _defaultResultNameFormat;
	private String _exportFileNameFormat;

	//////////////////////////////////////////////////////////////////
	// Properties
	//////////////////////////////////////////////////////////////////

	public int getMode()							{ return _mode; }
	public String getName()							{ return _name; }
	public int getTitleStringId()					{ return _titleStrId; }
	public int getProgramFileCategory()				{ return _progFileCategory; }
	public int getResultFileCategory()				{ return _resultFileCategory; }
	public int getTimeFormat()						{ return _timeFormat; }
	public float getMinTime()						{ return _minTime; }
	public float getMaxTime()						{ return _maxTime; }
	public float getEditBorderStep()				{ return _editBorderStep; }
	public float getRunBorderStep() 				{ return _runBorderStep; }
	public float getGraphCellUnit()					{ return _graphCellUnit; }

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	protected boolean isMaskEnabled(int mask)
	{
		// True when any bit of mask is set in _bits; each caller passes a single MASK_ constant,
		// so this is a test of one flag.
		return (mask & _bits) != 0;
	}

	public boolean isAngleDataEnabled()
	{
		return isMaskEnabled(MASK_ANGLE_DATA_ENABLED);
	}

	public boolean isCalorieDataNeeded()
	{
		return isMaskEnabled(MASK_CALORIE_DATA_NEEDED);
	}

	public boolean isCalorieCalculateWithMachine()
	{
		return isMaskEnabled(MASK_CALORIE_CALCULATE_WITH_MACHINE);
	}

	public boolean isDistanceDataEnabled()
	{
		return isMaskEnabled(MASK_DISTANCE_DATA_ENABLED);
	}	

	public boolean isEventFlagEnabled()
	{
		return isMaskEnabled(MASK_EVENT_FLAG_ENABLED);
	}

	public boolean isHeartRateDataNeeded()
	{
		return isMaskEnabled(MASK_HEART_RATE_DATA_NEEDED);
	}

	public boolean isStartingTorqueIncreased()
	{
		return isMaskEnabled(MASK_STARTING_TORQUE_INCREASED);
	}

	public boolean isNewEnabled()
	{
		return isMaskEnabled(MASK_NEW_ENABLED);
	}
	public boolean isProgramFileEnabled()
	{
		return isMaskEnabled(MASK_PROGRAM_FILE_ENABLED);
	}

	public boolean isResultFileEnabled()
	{
		// (byte)FILE_CATEGORY_NIL matches the narrowed FILE_CATEGORY_NIL that createModeDelegate
		// stores for modes without a result category.
		return (_resultFileCategory != (byte)AppDefine.FILE_CATEGORY_NIL);
	}

	public boolean isRevolutionDataNeeded()
	{
		return isMaskEnabled(MASK_REVO_DATA_NEEDED);
	}

	public boolean isRunResultNeeded()
	{
		return isMaskEnabled(MASK_RUN_RESULT_NEEDED);
	}

	public boolean isMinimumRpmExists()
	{
		 return isMaskEnabled(MASK_MINIMUM_RPM_EXISTS);
	}

	public boolean isSeatPositionEnabled()
	{
		return isMaskEnabled(MASK_SEAT_POSITION_ENABLED);
	}

	public boolean isSlantSupported()
	{
		return isMaskEnabled(MASK_SLANT_SUPPORTED);
	}

	public boolean isTorqueDataNeeded()
	{
		return isMaskEnabled(MASK_TORQUE_DATA_NEEDED);
	}

	public boolean isTorqueDataSaveNeeded()
	{
		return isMaskEnabled(MASK_TORQUE_DATA_SAVE_NEEDED);
	}

	public boolean isUserRequestToResultEnabled()
	{
		return isMaskEnabled(MASK_USER_REQUEST_TO_RESULT_ENABLED);
	}


	public boolean isProgramSaveNeeded()
	{
		return isMaskEnabled(MASK_PROGRAM_SAVE_NEEDED);
	}

	public boolean isMaxHoldInitializedOn()
	{
		return isMaskEnabled(MASK_MAX_HOLD_INITIALIZED_ON);
	}

	public String createDirectoryPath(boolean isProgram)
	{
		// Joins a fixed root, the mode's path header and Program or Result with slashes. For
		// example, header PowerTest with isProgram true gives bu01/PowerTest/Program.
		return String.format(
			"%s/%s/%s",
			"bu01",
			_pathHeader,
			isProgram ? "Program" : "Result");
	}

	public String createDefaultProgramName(int index)
	{
		// Fills the mode's %03d pattern with index; for example, index 7 in customize mode gives
		// Customize_T007, and index 1234 gives four digits. Modes without a program name format
		// return null.
		return (_defaultProgNameFormat == null) ? null :
			String.format(_defaultProgNameFormat, index);
	}

	public String createDefaultResultName(long dataId)
	{
		// dataId is passed to Date as milliseconds since the epoch. The date-time text formatted
		// with the resource pattern fills the name-header_%s format, giving for example WG_
		// followed by that text. Needs init to have set _dateTimeFormat.
		return
			(_defaultResultNameFormat == null) ? null :
				String.format(
					_defaultResultNameFormat,
					_dateTimeFormat.format(new Date(dataId)));
	}

	public String createExportFileName(boolean isProgram)
	{
		// Gives BU01_PRO_ or BU01_REC_ followed by the mode's name header; for example, a Wingate
		// result gives BU01_REC_WG. Modes without a name header return null.
		return (_exportFileNameFormat == null) ? null :
			String.format(_exportFileNameFormat, isProgram ? "PRO" : "REC");
	}

	public int getMaxProgramDataCount()
	{
		// Stays 0 for modes whose case sets no program data cap, such as interval and the physical
		// fitness modes.
		return _maxProgDataCount;
	}

	public int getExtendStopStateArrayResourceId()
	{
		// Watt customize assigns none and so keeps the CustomizeExtendStopStates default.
		return _extendStopStateArrayResId;
	}

	public int getGadgetNameArrayResourceId()
	{
		return _gadgetNameArrayResId;
	}

	public boolean isRunGadgetHiddenEnabled()
	{
		// In the mode table only time trial sets a gadget name array, so only that mode returns
		// true.
		return (_gadgetNameArrayResId >= 0);
	}

	public int getBicycleControllerCommand()
	{
		return _bikeCtrlCmd;
	}

	//////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////

	private ModeDelegate(int mode)
	{
		_mode = mode;
	}

	//////////////////////////////////////////////////////////////////
	// Public Static Method
	//////////////////////////////////////////////////////////////////

	public static ModeDelegate getModeDelegate(int mode)
	{
		ModeDelegate delegate = null;

		// Indices outside 0 to MODE_TABLE_COUNT-1 log an error and return null instead of
		// throwing.
		if (mode >= 0  &&  mode < MODE_TABLE_COUNT)
		{
			delegate = _modeDelegateArray[mode];
		}
		else
		{
			MethodLog.e("モード(%d)が不当", mode);
		}

		return delegate;
	}

	public static ModeDelegate getModeDelegateWithName(String name)
	{
		ModeDelegate delegate = null;

		// A null name returns null without touching the map, and an unknown name also gives null
		// from HashMap.get.
		if (name != null)
		{
			delegate = _fromNameHash.get(name);
		}

		return delegate;
	}

	public static void init(Resources res)
	{
		// The null check makes the table build run once; later calls, even with other Resources,
		// change nothing.
		if (_modeDelegateArray == null)
		{
			_modeDelegateArray = new ModeDelegate[MODE_TABLE_COUNT];
			_fromNameHash = new HashMap<String, ModeDelegate>(MODE_TABLE_COUNT);

			ModeDelegate delegate;

			for (int i=0; i<MODE_TABLE_COUNT; i++)
			{
				delegate = ModeDelegate.createModeDelegate(res, i);
				_modeDelegateArray[i] = delegate;
				// Keyed by the delegate's own name, so a lookup by name returns the same instance
				// as the lookup by index.
				_fromNameHash.put(delegate.getName(), delegate);
			}

			// Created after the tables, from the string resource pattern; SimpleDateFormat built
			// this way uses the default locale.
			_dateTimeFormat = new SimpleDateFormat(res.getString(R.string.dateTimeFormat));
		}
	}

	/**
	 * Builds one delegate in a fixed order. Defaults are set first and the switch overrides them
	 * per mode. App-wide options then strip heart-rate and calorie flags, a name header adds the
	 * event flag and name formats, maxTime is capped, and an inconsistent result flag is cleared.
	 * Unknown modes return null before any delegate is made.
	 */
	private static ModeDelegate createModeDelegate(Resources res, int mode)
	{
		// These defaults apply to any setting a case leaves unassigned. For example, both physical
		// fitness cases keep TIME_FORMAT_SECOND, a minTime of 60, a runBorderStep of 300 and no
		// program category.
		int titleStrId = 0;
		int timeFormat = AppDefine.TIME_FORMAT_SECOND;
		int progFileCategory = AppDefine.FILE_CATEGORY_NIL;
		int resultFileCategory = AppDefine.FILE_CATEGORY_NIL;
		int maxProgramDataCount = 0;
		int extendStopStateArrayResId = R.array.CustomizeExtendStopStates;
		int gadgetNameArrayResId = -1;
		int bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;

		float minTime = 60F;
		float maxTime = AppDefine.MAX_RECORDING_TIME;
		float runBorderStep = 300F;
		float editBorderStep = 60F;
		float graphCellUnit = 1200F;

		String name = null;
		String pathHeader = null;
		String defaultProgNameFormat = null;
		// Not stored on the delegate; it only feeds the event flag and the result and export name
		// formats further down.
		String nameHeader = null;

		// Starts with no flags; each case ORs in its own set, and later steps can only clear bits
		// or add the event flag.
		int bits = 0;

		switch (mode)
		{
		// Torque control and watt control set identical values apart from name and title.
		case AppDefine.MODE_TORQUE_CONTROL:
			name = AppDefine.MODE_NAME_TORQUE_CONTROL;
			titleStrId = R.string.modeTitleTorqueControl;
			graphCellUnit = 1200F;
			// Torque control, watt control and HR control set no name header or path header and
			// keep both file categories NIL. They therefore get no event flag, no default names
			// and no export name.
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.ExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_1;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_NIL;
			minTime = 60F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			editBorderStep = 60F;
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_STARTING_TORQUE_INCREASED | MASK_MINIMUM_RPM_EXISTS);
			break;

		case AppDefine.MODE_WATT_CONTROL:
			name = AppDefine.MODE_NAME_WATT_CONTROL;
			titleStrId = R.string.modeTitleWattControl;
			graphCellUnit = 1200F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.ExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_1;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_NIL;
			minTime = 60F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			editBorderStep = 60F;
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_STARTING_TORQUE_INCREASED | MASK_MINIMUM_RPM_EXISTS);
			break;

		// HR control sets neither MASK_RUN_RESULT_NEEDED nor the user-request flag, and it keeps
		// the default graphCellUnit of 1200.
		case AppDefine.MODE_HR_CONTROL:
			name = AppDefine.MODE_NAME_HR_CONTROL;
			titleStrId = R.string.modeTitleHRControl;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.ExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_1;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_NIL;
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE);
			minTime = 60F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			editBorderStep = 60F;
			break;

		// Customize, watt customize and power test are the only modes with
		// MASK_PROGRAM_FILE_ENABLED. Each of them also sets a %03d program name format and a
		// program data cap.
		case AppDefine.MODE_CUSTOMIZE:
			name = AppDefine.MODE_NAME_CUSTOMIZE;
			nameHeader = "CT";
			defaultProgNameFormat = "Customize_T%03d";
			titleStrId = R.string.modeTitleCustomize;
			graphCellUnit = 1200F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.CustomizeExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_SECOND;
			editBorderStep = 300F;
			maxProgramDataCount = AppDefine.MAX_CUSTOMIZE_TORQUE_PROGRAM_DATA_COUNT;
			progFileCategory = AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_CUSTOMIZE;
			minTime = 1F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "Customize_T";
			bits |=
				(MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
					MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
					MASK_NEW_ENABLED | MASK_PROGRAM_FILE_ENABLED |
					MASK_SLANT_SUPPORTED | MASK_CALORIE_CALCULATE_WITH_MACHINE |
					MASK_USER_REQUEST_TO_RESULT_ENABLED |
					MASK_PROGRAM_SAVE_NEEDED | MASK_MINIMUM_RPM_EXISTS);
			break;

		// Power test leaves out the calorie and torque-data-needed flags but keeps torque data
		// save. It uses steps of 1 for both run and edit borders, with a graph cell unit of 10.
		case AppDefine.MODE_POWER_TEST:
			name = AppDefine.MODE_NAME_POWER_TEST;
			nameHeader = "AA";
			defaultProgNameFormat = "AnaerobicPower%03d";
			titleStrId = R.string.modeTitlePowerTest;
			graphCellUnit = 10F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.PowerTestExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_PROGRAM;
			maxProgramDataCount = AppDefine.MAX_POWER_TEST_TORQUE_PROGRAM_DATA_COUNT;
			progFileCategory = AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_POWER_TEST;
			minTime = 1F;
			runBorderStep = 1F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "PowerTest";
			bits |= (
				MASK_HEART_RATE_DATA_NEEDED | MASK_REVO_DATA_NEEDED |
				MASK_RUN_RESULT_NEEDED | MASK_SEAT_POSITION_ENABLED |
				MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_NEW_ENABLED | MASK_PROGRAM_FILE_ENABLED |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_PROGRAM_SAVE_NEEDED | MASK_MAX_HOLD_INITIALIZED_ON);
			editBorderStep = 1F;
			break;

		// Wingate and power analysis take their min and max time from their own AppDefine limits,
		// and the cap after the switch still applies to them. The int literal 40 widens to float.
		case AppDefine.MODE_WINGATE:
			name = AppDefine.MODE_NAME_WINGATE;
			nameHeader = "WG";
			defaultProgNameFormat = "Wingate%03d";
			titleStrId = R.string.modeTitleWingateTest;
			graphCellUnit = 40;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.WingateExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_SECOND;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_WINGATE_TEST;
			minTime = AppDefine.MIN_WINGATE_TIME;
			runBorderStep = 5F;
			maxTime = AppDefine.MAX_WINGATE_TIME;
			pathHeader = "Wingate";
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_SEAT_POSITION_ENABLED | MASK_TORQUE_DATA_NEEDED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED | MASK_MINIMUM_RPM_EXISTS);
			editBorderStep = 60F;
			break;

		// Time trial is the only mode with the distance flag and a gadget name array, and it ORs
		// the pedal command with the RPM command.
		case AppDefine.MODE_TIME_TRIAL:
			name = AppDefine.MODE_NAME_TIME_TRIAL;
			nameHeader = "TT";
			titleStrId = R.string.modeTitleTimeTrialTest;
			graphCellUnit = 1200F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_PEDAL_SEND | BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.TimeTrialExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_1;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_TIMETRIAL_TEST;
			gadgetNameArrayResId = R.array.TimeTrialGadgetNames;
			minTime = 60F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "TimeTrial";
			editBorderStep = 60F;
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_DISTANCE_DATA_ENABLED |
				MASK_HEART_RATE_DATA_NEEDED | MASK_REVO_DATA_NEEDED |
				MASK_RUN_RESULT_NEEDED | MASK_SEAT_POSITION_ENABLED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_USER_REQUEST_TO_RESULT_ENABLED | MASK_MINIMUM_RPM_EXISTS);
			break;

		case AppDefine.MODE_INTERMITTENT:
			name = AppDefine.MODE_NAME_INTERMITTENT;
			nameHeader = "IM";
			titleStrId = R.string.modeTitleIntermittentTest;
			graphCellUnit = 12F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.IntervalExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_PROGRAM;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_INTERMITTENT_TEST;
			minTime = 5F;
			runBorderStep = 1F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "Intermittent";
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_SEAT_POSITION_ENABLED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_MAX_HOLD_INITIALIZED_ON | MASK_MINIMUM_RPM_EXISTS);
			editBorderStep = 60F;
			break;

		// Power analysis sends the pedal command without the RPM command and sets neither the
		// heart-rate nor the calorie flag.
		case AppDefine.MODE_POWER_ANALYSIS:
			name = AppDefine.MODE_NAME_POWER_ANALYSIS;
			nameHeader = "PA";
			titleStrId = R.string.modeTitlePowerAnalysis;
			graphCellUnit = 600F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_PEDAL_SEND;
			extendStopStateArrayResId = R.array.ExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_SECOND;
			progFileCategory = AppDefine.FILE_CATEGORY_NIL;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_POWER_ANALYSIS;
			minTime = AppDefine.MIN_POWER_ANALYSIS_TIME;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_POWER_ANALYSIS_TIME;
			pathHeader = "PedallingAnalysis";
			bits |= (
				MASK_REVO_DATA_NEEDED | MASK_TORQUE_DATA_NEEDED |
				MASK_RUN_RESULT_NEEDED | MASK_SEAT_POSITION_ENABLED |
				MASK_USER_REQUEST_TO_RESULT_ENABLED);
			editBorderStep = 60F;
			break;

		// Interval has a program and a result category but neither MASK_PROGRAM_FILE_ENABLED nor a
		// program name format, and its program data cap stays 0.
		case AppDefine.MODE_INTERVAL:
			name = AppDefine.MODE_NAME_INTERVAL;
			nameHeader = "IV";
			titleStrId = R.string.modeTitleInterval;
			graphCellUnit = 12F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			extendStopStateArrayResId = R.array.IntervalExtendStopStates;
			timeFormat = AppDefine.TIME_FORMAT_PROGRAM;
			editBorderStep = 60F;
			maxProgramDataCount = 0;
			progFileCategory = AppDefine.FILE_CATEGORY_PROGRAM_INTERVAL;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_INTERVAL;
			minTime = 1F;
			runBorderStep = 1F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "Interval";
			bits |= (MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_SEAT_POSITION_ENABLED |
				MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_PROGRAM_SAVE_NEEDED | MASK_MINIMUM_RPM_EXISTS);
			break;

		case AppDefine.MODE_WATT_CUSTOMIZE:
			name = AppDefine.MODE_NAME_WATT_CUSTOMIZE;
			nameHeader = "CW";
			defaultProgNameFormat = "Customize_W%03d";
			titleStrId = R.string.modeTitleWattCustomize;
			graphCellUnit = 1200F;
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND;
			timeFormat = AppDefine.TIME_FORMAT_MINUTE_SECOND;
			editBorderStep = 300F;
			maxProgramDataCount = AppDefine.MAX_CUSTOMIZE_POWER_PROGRAM_DATA_COUNT;
			progFileCategory = AppDefine.FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_WATT_CUSTOMIZE;
			minTime = 1F;
			runBorderStep = 300F;
			maxTime = AppDefine.MAX_RECORDING_TIME;
			pathHeader = "Customize_W";
			bits |= (
				MASK_CALORIE_DATA_NEEDED | MASK_HEART_RATE_DATA_NEEDED |
				MASK_REVO_DATA_NEEDED | MASK_RUN_RESULT_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_NEW_ENABLED | MASK_PROGRAM_FILE_ENABLED |
				MASK_SLANT_SUPPORTED | MASK_CALORIE_CALCULATE_WITH_MACHINE |
				MASK_USER_REQUEST_TO_RESULT_ENABLED |
				MASK_PROGRAM_SAVE_NEEDED | MASK_MINIMUM_RPM_EXISTS);
			break;

		// Both physical fitness modes add the heart-rate-ignore-disconnect command bit. They
		// differ from each other only in path header, name, name header, title, stop-state array
		// and result category.
		case AppDefine.MODE_PHYSICAL_FITNESS:
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND | BicycleController.COMMAND_HEART_RATE_IGNORE_DISCONNECT;
			pathHeader = "PhysicalTest_R";
			name = AppDefine.MODE_NAME_PHYSICAL_FITNESS;
			nameHeader = "PR";
			titleStrId = R.string.modeTitlePhysicalFitness;
			graphCellUnit = 600F;
			extendStopStateArrayResId = R.array.PhysicalFitnessExtendStopStates;
			editBorderStep = 60F;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_PHYSICAL_FITNESS;
			bits |= (MASK_HEART_RATE_DATA_NEEDED | MASK_REVO_DATA_NEEDED |
				MASK_RUN_RESULT_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_USER_REQUEST_TO_RESULT_ENABLED);
			break;

		case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
			bicycleControllerCommand = BicycleController.COMMAND_NEED_RPM_SEND | BicycleController.COMMAND_HEART_RATE_IGNORE_DISCONNECT;
			pathHeader = "PhysicalTest_S";
			name = AppDefine.MODE_NAME_STEP_PHYSICAL_FITNESS;
			nameHeader = "PS";
			titleStrId = R.string.modeTitleStepPhysicalFitness;
			graphCellUnit = 600F;
			extendStopStateArrayResId = R.array.StepPhysicalFitnessExtendStopStates;
			editBorderStep = 60F;
			resultFileCategory = AppDefine.FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS;
			bits |= (MASK_HEART_RATE_DATA_NEEDED | MASK_REVO_DATA_NEEDED |
				MASK_RUN_RESULT_NEEDED |
				MASK_TORQUE_DATA_NEEDED | MASK_TORQUE_DATA_SAVE_NEEDED |
				MASK_USER_REQUEST_TO_RESULT_ENABLED);
			break;

		// Mode numbers without a case return null here before any delegate or flag work is done.
		default:
			return null;
		}

		// The current AppMode is read when init builds the table, and init builds it only once, so
		// later app mode changes do not reach existing delegates. These checks only clear bits: a
		// false isEnabled(1) removes heart rate and a false isEnabled(2) removes calorie, whatever
		// the case set.
		AppMode appMode = AppMode.getCurrentAppMode();

		if (!appMode.isEnabled(1))
		{
			bits &= ~MASK_HEART_RATE_DATA_NEEDED;
		}

		if (!appMode.isEnabled(2))
		{
			bits &= ~MASK_CALORIE_DATA_NEEDED;
		}

		ModeDelegate delegate = new ModeDelegate(mode);

		delegate._name = name;
		delegate._titleStrId = titleStrId;
		delegate._defaultProgNameFormat = defaultProgNameFormat;

		// A name header turns on the event flag and builds both name formats; for example, header
		// WG gives WG_%s for results and BU01_%s_WG for exports. Modes without one keep both
		// formats null.
		if (nameHeader != null)
		{
			bits |= MASK_EVENT_FLAG_ENABLED;
			delegate._defaultResultNameFormat = nameHeader + "_%s";
			delegate._exportFileNameFormat = "BU01_%s_" + nameHeader;
		}

		delegate._timeFormat = (byte)timeFormat;
		delegate._minTime = minTime;

		// A maxTime above MAX_RECORDING_TIME is logged and clamped to it, so getMaxTime never
		// exceeds that limit.
		if (maxTime > AppDefine.MAX_RECORDING_TIME)
		{
			MethodLog.w(
				"最大時間(%d)が、システムが許す最大時間(%d)を超えた",
				(int)maxTime, AppDefine.MAX_RECORDING_TIME);

			maxTime = AppDefine.MAX_RECORDING_TIME;
		}

		delegate._maxTime = maxTime;
		delegate._editBorderStep = editBorderStep;
		delegate._runBorderStep = runBorderStep;
		delegate._graphCellUnit = graphCellUnit;
		delegate._maxProgDataCount = maxProgramDataCount;
		delegate._extendStopStateArrayResId = extendStopStateArrayResId;
		delegate._gadgetNameArrayResId = gadgetNameArrayResId;
		delegate._progFileCategory = (byte)progFileCategory;
		delegate._resultFileCategory = (byte)resultFileCategory;
		delegate._bikeCtrlCmd = bicycleControllerCommand;

		// MASK_RUN_RESULT_NEEDEDが設定されていないのに、MASK_USER_REQUEST_TO_RESULT_ENABLEDが
		// 設定されている場合のチェック

		if ((bits & MASK_RUN_RESULT_NEEDED) == 0  &&
			(bits & MASK_USER_REQUEST_TO_RESULT_ENABLED) != 0)
		{
			// This runs after the AppMode adjustments and before _bits is stored, so the stored
			// flags never hold the user-request bit without the run-result bit. In the current
			// table every case that sets the user-request bit also sets run result.
			bits &= (~MASK_USER_REQUEST_TO_RESULT_ENABLED);

			MethodLog.w(
				"MASK_RUN_RESULT_NEEDEDが指定されていないのに、" +
				"MASK_USER_REQUEST_TO_RESULT_ENABLEDが指定されている");
		}

		// Stored only after every adjustment above, so the flag queries see the final set.
		delegate._bits = bits;
		delegate._pathHeader = pathHeader;

		return delegate;
	}
}
