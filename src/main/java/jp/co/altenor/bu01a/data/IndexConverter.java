package jp.co.altenor.bu01a.data;

import android.content.res.Resources;

import jp.co.altenor.bu01a.R;

/**
 * Turns indices into the fixed names that the result files keep, and back. Kind 0 is the goal
 * type (work, distance, time), kind 1 the time-trial torque type (power, torque, alpha).
 */
public class IndexConverter
{
	private static IndexConverter _default;

	private String[][] _namesArray;

	private IndexConverter(Resources res)
	{
		_namesArray = new String[][] {
			res.getStringArray(R.array.IndexConverterGoalTypes),
			res.getStringArray(R.array.IndexConverterTimeTrialTorqueTypes)
		};
	}

	public static void initDefault(Resources res)
	{
		_default = new IndexConverter(res);
	}

	public static IndexConverter getDefault()
	{
		return _default;
	}

	/** Returns null for an unknown kind or index. */
	public String getString(int kind, int index)
	{
		if (kind < 0 || kind >= _namesArray.length || index < 0 || index >= _namesArray[kind].length)
		{
			return null;
		}
		return _namesArray[kind][index];
	}

	/** Returns -1 for an unknown kind or name. */
	public int getIndex(int kind, String name)
	{
		if (kind >= 0 && kind < _namesArray.length)
		{
			String[] names = _namesArray[kind];
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].equals(name))
				{
					return i;
				}
			}
		}
		return -1;
	}
}
