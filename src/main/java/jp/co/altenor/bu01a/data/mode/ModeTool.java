package jp.co.altenor.bu01a.data.mode;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.appmode.AppMode;

/**
 * Mode lists for the menus.
 */
public class ModeTool
{
	/** Every mode 0..MODE_SIZE-1; menus index their tables by these values. */
	public static int[] createModeArray()
	{
		int[] modes = new int[AppDefine.MODE_SIZE];
		for (int i = 0; i < modes.length; i++)
		{
			modes[i] = i;
		}
		return modes;
	}

	/** The modes of the current app mode that are enabled, in the default order. */
	public static int[] createEnabledModeArray()
	{
		Preferences prefs = Preferences.getDefault();
		List<Integer> list = new ArrayList<Integer>();

		for (int mode : createModeArray())
		{
			if (prefs.isModeExistsAndEnabled(mode))
			{
				list.add(mode);
			}
		}

		int[] modes = new int[list.size()];
		for (int i = 0; i < modes.length; i++)
		{
			modes[i] = list.get(i);
		}
		return modes;
	}

	public static ModeDelegate[] createExistsModeDelegateArray()
	{
		int[] modes = AppMode.getCurrentAppMode().createModeIdArray();
		ModeDelegate[] delegates = new ModeDelegate[modes.length];

		for (int i = 0; i < modes.length; i++)
		{
			delegates[i] = ModeDelegate.getModeDelegate(modes[i]);
		}
		return delegates;
	}
}
