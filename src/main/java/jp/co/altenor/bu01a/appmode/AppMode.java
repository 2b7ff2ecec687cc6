package jp.co.altenor.bu01a.appmode;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.CustomizeBicycleRecordFinisher;
import jp.co.altenor.lib.util.MethodLog;

/**
 * The modes, menus and features of one model. setCurrentAppModeWithModel chooses it at start,
 * before ModeDelegate.init reads isEnabled.
 * Features: 1 = Bluetooth heart rate, 2 = calorie data, 8 = RPM threshold.
 */
public class AppMode
{
	private static AppMode _currentAppMode;

	private int _model;
	private int _featureBits;
	private int[] _modeIdArray;

	//////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////

	private AppMode(int model, int featureBits, int[] modeIdArray)
	{
		_model = model;
		_featureBits = featureBits;
		_modeIdArray = modeIdArray;
	}

	//////////////////////////////////////////////////////////////////
	// Public Static Method
	//////////////////////////////////////////////////////////////////

	public static AppMode getCurrentAppMode()
	{
		return _currentAppMode;
	}

	public static void setCurrentAppModeWithModel(int model)
	{
		if (!AppDefine.isModel(model))
		{
			MethodLog.e("型式(%d)が不当", model);
			model = AppDefine.MODEL_FUZIN_RAIZIN;
		}

		// No model differs from another: each gets every mode 0..12 and every feature.
		int[] modeIdArray = new int[AppDefine.MODE_SIZE];

		for (int i = 0; i < modeIdArray.length; i++)
		{
			modeIdArray[i] = i;
		}

		_currentAppMode = new AppMode(model, 1 | 2 | 8, modeIdArray);
	}

	//////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////

	public int getModel()
	{
		return _model;
	}

	public boolean isEnabled(int feature)
	{
		return (_featureBits & feature) != 0;
	}

	public boolean isModeExists(int mode)
	{
		for (int id : _modeIdArray)
		{
			if (id == mode)
			{
				return true;
			}
		}
		return false;
	}

	public int[] createModeIdArray()
	{
		return _modeIdArray.clone();
	}

	public int[] createProgramBackupCategories()
	{
		// The program categories of the existing modes that use program files.
		int[] categories = new int[_modeIdArray.length];
		int count = 0;

		for (int mode : _modeIdArray)
		{
			ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(mode);
			if (modeDelegate.isProgramFileEnabled())
			{
				categories[count++] = modeDelegate.getProgramFileCategory();
			}
		}

		int[] result = new int[count];
		System.arraycopy(categories, 0, result, 0, count);
		return result;
	}

	public int[] createAdminMenuItemIdArray()
	{
		return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	}

	public int[] createMaintenanceMenuItemIdArray()
	{
		return new int[] { 0, 1, 2, 3, 4, 5, 6 };
	}

	/**
	 * The record finisher of a mode: customize (3) eases the torque down at the end of a run, as
	 * TorqueFinisherSettingActivity sets it up. Other modes have none.
	 */
	public BicycleRecordFinisher createRecordFinisher(int mode)
	{
		return mode == AppDefine.MODE_CUSTOMIZE ? new CustomizeBicycleRecordFinisher() : null;
	}

	public int getActivityRayoutResId(int mode, Class activityClass)
	{
		// No model has layouts of its own.
		return -1;
	}
}
