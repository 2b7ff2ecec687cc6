package jp.co.altenor.bu01a;

import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.lib.util.MethodLog;

/**
 * The app's settings, kept in SharedPreferences. createSavedJSONObject and
 * reflectSavedPreferences copy them to and from "bu01/Prefs.json" on the storage; every change
 * of a saved value marks the copy as needing a save.
 */
public class Preferences
{
	private static final String
		KEY_MODEL = "model",
		KEY_AGEING_TIME = "ageingTime",
		KEY_ROLL_COUNT = "rollCount",
		KEY_SLEEP_TIME = "sleepTime",
		KEY_DATA_WRITING_URI = "dataWritingUri",
		KEY_MENU_MODE_ARRAY = "menuModeArray",
		KEY_THAT_NAME = "thatName",
		KEY_COUNTRY_CODE = "countryCode",
		// These are followed by the mode number.
		KEY_MODE_ENABLED = "modeEnabled",
		KEY_MODE_NEW_ENABLED = "modeNewEnabled",
		KEY_SEAT_POSITION_ENABLED = "seatPositionEnabled",
		KEY_PROGRAM_NAME_SEED = "programNameSeed",
		// The tablet took over the saved copy once; kept with the settings, not in the copy.
		KEY_SAVED_PREFERENCES_REFLECTED = "savedPreferencesReflected";

	/** The per-mode keys; each is saved for every mode 0..MODE_SIZE-1. */
	private static final String[] MODE_BOOLEAN_KEYS =
		{ KEY_MODE_ENABLED, KEY_MODE_NEW_ENABLED, KEY_SEAT_POSITION_ENABLED };

	private static Preferences _default;

	private SharedPreferences _prefs;
	private boolean _saveNeeded;
	private boolean _modeEnableChanged;

	//////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////

	private Preferences(SharedPreferences prefs)
	{
		_prefs = prefs;
	}

	public static Preferences initDefault(SharedPreferences prefs)
	{
		_default = new Preferences(prefs);
		return _default;
	}

	public static Preferences getDefault()
	{
		return _default;
	}

	//////////////////////////////////////////////////////////////////
	// Values
	//////////////////////////////////////////////////////////////////

	public int getModel()
	{
		return _prefs.getInt(KEY_MODEL, AppDefine.MODEL_FUZIN_RAIZIN);
	}

	/** Returns true when the model changed. */
	public boolean setModel(int model)
	{
		if (model == getModel())
		{
			return false;
		}
		edit().putInt(KEY_MODEL, model).apply();
		return true;
	}

	public long getAgeingTime()
	{
		return _prefs.getLong(KEY_AGEING_TIME, 0);
	}

	public void setAgeingTime(long ageingTime)
	{
		edit().putLong(KEY_AGEING_TIME, ageingTime).apply();
	}

	public long getRollCount()
	{
		return _prefs.getLong(KEY_ROLL_COUNT, 0);
	}

	public void setRollCount(long rollCount)
	{
		edit().putLong(KEY_ROLL_COUNT, rollCount).apply();
	}

	public void resetAgeing()
	{
		edit().putLong(KEY_AGEING_TIME, 0).putLong(KEY_ROLL_COUNT, 0).apply();
	}

	public int getSleepTime()
	{
		return _prefs.getInt(KEY_SLEEP_TIME, AppDefine.INIT_SLEEP_SECONDS);
	}

	public void setSleepTime(int sleepTime)
	{
		edit().putInt(KEY_SLEEP_TIME, sleepTime).apply();
	}

	/** The storage that data is written to. It belongs to this tablet and is not saved in the copy. */
	public Uri getDataWritingUri()
	{
		String uri = _prefs.getString(KEY_DATA_WRITING_URI, null);
		return (uri == null) ? null : Uri.parse(uri);
	}

	public void setDataWritingUri(Uri uri)
	{
		_prefs.edit().putString(KEY_DATA_WRITING_URI, (uri == null) ? null : uri.toString()).apply();
	}

	/** The order of the home menu; empty until one is set. */
	public int[] getMenuModeArray()
	{
		String text = _prefs.getString(KEY_MENU_MODE_ARRAY, "");
		if (text.isEmpty())
		{
			return new int[0];
		}

		String[] items = text.split(",");
		int[] modes = new int[items.length];
		for (int i = 0; i < items.length; i++)
		{
			modes[i] = Integer.parseInt(items[i]);
		}
		return modes;
	}

	public void setMenuModeArray(int[] modes)
	{
		StringBuilder sb = new StringBuilder();
		for (int mode : modes)
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(mode);
		}
		edit().putString(KEY_MENU_MODE_ARRAY, sb.toString()).apply();
		// The home menu is built again for the new order, as for a changed enable.
		_modeEnableChanged = true;
	}

	public String getThatName()
	{
		return _prefs.getString(KEY_THAT_NAME, AppDefine.DEFAULT_THAT_NAME);
	}

	public void setThatName(String thatName)
	{
		edit().putString(KEY_THAT_NAME, thatName).apply();
	}

	public String getCountryCode()
	{
		return _prefs.getString(KEY_COUNTRY_CODE, AppDefine.DEFAULT_COUNTRY_CODE);
	}

	public void setCountryCode(String countryCode)
	{
		edit().putString(KEY_COUNTRY_CODE, countryCode).apply();
	}

	public int getProgramNameSeed(ModeDelegate modeDlg, boolean isProgram)
	{
		// Only program lists keep a seed, so isProgram does not split it.
		return _prefs.getInt(KEY_PROGRAM_NAME_SEED + modeDlg.getMode(), 1);
	}

	public void setProgramNameSeed(ModeDelegate modeDlg, int seed)
	{
		edit().putInt(KEY_PROGRAM_NAME_SEED + modeDlg.getMode(), seed).apply();
	}

	//////////////////////////////////////////////////////////////////
	// Mode enables
	//////////////////////////////////////////////////////////////////

	public boolean isModeExistsAndEnabled(int mode)
	{
		return AppMode.getCurrentAppMode().isModeExists(mode) &&
			_prefs.getBoolean(KEY_MODE_ENABLED + mode, true);
	}

	public void setModeEnabled(int mode, boolean enabled)
	{
		setModeBoolean(KEY_MODE_ENABLED, mode, enabled);
	}

	/** True when the mode can make new programs and this is enabled. */
	public boolean isModeNewEnabled(ModeDelegate modeDlg)
	{
		return modeDlg.isNewEnabled() &&
			_prefs.getBoolean(KEY_MODE_NEW_ENABLED + modeDlg.getMode(), true);
	}

	public void setModeNewEnabled(int mode, boolean enabled)
	{
		setModeBoolean(KEY_MODE_NEW_ENABLED, mode, enabled);
	}

	public boolean isSeatPositionEnabled(int mode)
	{
		return ModeDelegate.getModeDelegate(mode).isSeatPositionEnabled() &&
			_prefs.getBoolean(KEY_SEAT_POSITION_ENABLED + mode, true);
	}

	public void setSeatPositionEnabled(int mode, boolean enabled)
	{
		setModeBoolean(KEY_SEAT_POSITION_ENABLED, mode, enabled);
	}

	public boolean isModeEnableChanged()			{ return _modeEnableChanged; }
	public void clearModeEnableChanged()			{ _modeEnableChanged = false; }

	private void setModeBoolean(String key, int mode, boolean enabled)
	{
		edit().putBoolean(key + mode, enabled).apply();
		_modeEnableChanged = true;
	}

	//////////////////////////////////////////////////////////////////
	// Saved copy
	//////////////////////////////////////////////////////////////////

	public boolean isSaveNeeded()					{ return _saveNeeded; }
	public void resetSaveNeeded()					{ _saveNeeded = false; }
	public boolean isSavedPreferencesReflected()	{ return _prefs.getBoolean(KEY_SAVED_PREFERENCES_REFLECTED, false); }

	/** Starts an edit of a value that the saved copy holds. */
	private SharedPreferences.Editor edit()
	{
		_saveNeeded = true;
		return _prefs.edit();
	}

	public JSONObject createSavedJSONObject()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put(KEY_MODEL, getModel());
			json.put(KEY_AGEING_TIME, getAgeingTime());
			json.put(KEY_ROLL_COUNT, getRollCount());
			json.put(KEY_SLEEP_TIME, getSleepTime());
			json.put(KEY_THAT_NAME, getThatName());
			json.put(KEY_COUNTRY_CODE, getCountryCode());

			JSONArray modes = new JSONArray();
			for (int mode : getMenuModeArray())
			{
				modes.put(mode);
			}
			json.put(KEY_MENU_MODE_ARRAY, modes);

			for (int mode = 0; mode < AppDefine.MODE_SIZE; mode++)
			{
				for (String key : MODE_BOOLEAN_KEYS)
				{
					json.put(key + mode, _prefs.getBoolean(key + mode, true));
				}
				json.put(KEY_PROGRAM_NAME_SEED + mode, _prefs.getInt(KEY_PROGRAM_NAME_SEED + mode, 1));
			}
		}
		catch (JSONException e)
		{
			MethodLog.e("環境設定のJSON作成に失敗 %s", e);
			return null;
		}

		return json;
	}

	/**
	 * Takes over the values that the saved copy holds. null (an unreadable file) changes nothing;
	 * either way the saved preferences count as reflected.
	 */
	public void reflectSavedPreferences(JSONObject json)
	{
		_prefs.edit().putBoolean(KEY_SAVED_PREFERENCES_REFLECTED, true).apply();

		if (json == null)
		{
			return;
		}

		SharedPreferences.Editor editor = _prefs.edit();

		if (json.has(KEY_MODEL))
		{
			editor.putInt(KEY_MODEL, json.optInt(KEY_MODEL));
		}
		if (json.has(KEY_AGEING_TIME))
		{
			editor.putLong(KEY_AGEING_TIME, json.optLong(KEY_AGEING_TIME));
		}
		if (json.has(KEY_ROLL_COUNT))
		{
			editor.putLong(KEY_ROLL_COUNT, json.optLong(KEY_ROLL_COUNT));
		}
		if (json.has(KEY_SLEEP_TIME))
		{
			editor.putInt(KEY_SLEEP_TIME, json.optInt(KEY_SLEEP_TIME));
		}
		if (json.has(KEY_THAT_NAME))
		{
			editor.putString(KEY_THAT_NAME, json.optString(KEY_THAT_NAME));
		}
		if (json.has(KEY_COUNTRY_CODE))
		{
			editor.putString(KEY_COUNTRY_CODE, json.optString(KEY_COUNTRY_CODE));
		}

		JSONArray modes = json.optJSONArray(KEY_MENU_MODE_ARRAY);
		if (modes != null)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < modes.length(); i++)
			{
				sb.append((i > 0) ? "," : "").append(modes.optInt(i));
			}
			editor.putString(KEY_MENU_MODE_ARRAY, sb.toString());
		}

		for (int mode = 0; mode < AppDefine.MODE_SIZE; mode++)
		{
			for (String key : MODE_BOOLEAN_KEYS)
			{
				if (json.has(key + mode))
				{
					editor.putBoolean(key + mode, json.optBoolean(key + mode, true));
					_modeEnableChanged = true;
				}
			}
			if (json.has(KEY_PROGRAM_NAME_SEED + mode))
			{
				editor.putInt(KEY_PROGRAM_NAME_SEED + mode, json.optInt(KEY_PROGRAM_NAME_SEED + mode));
			}
		}

		editor.apply();
	}
}
