/*
 * Builds a two-level row for the mode enable settings: one entry for the mode, plus a child for
 * each option its ModeDelegate enables. Each entry reads or writes its on/off state in the default
 * Preferences according to its kind. Children share the parent's mode number and differ only in
 * kind and title.
 */
package jp.co.altenor.bu01a.data.mode;

import android.content.res.Resources;

import java.util.ArrayList;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;

/**
 * One row of the mode enable settings: the mode itself, with a child for each option the mode
 * has (new programs, seat position).
 */
public class ModeEnabledData
{
	/**
	 * The kind selects which preference isEnabled and setEnabled read and write.
	 */
	private static final int
		KIND_MODE = 0,
		KIND_NEW = 1,
		KIND_SEAT_POSITION = 2;

	private int _kind;
	private int _mode;
	private String _title;
	private ArrayList<ModeEnabledData> _children = new ArrayList<ModeEnabledData>();

	private ModeEnabledData(int kind, int mode, String title)
	{
		_kind = kind;
		_mode = mode;
		_title = title;
	}

	public ModeEnabledData(Resources res, ModeDelegate modeDlg)
	{
		// This is the mode's own row. Children are added only for the options the delegate reports
		// as enabled, so getChildCount is 0, 1 or 2.
		this(KIND_MODE, modeDlg.getMode(), res.getString(modeDlg.getTitleStringId()));

		if (modeDlg.isNewEnabled())
		{
			_children.add(new ModeEnabledData(KIND_NEW, _mode, res.getString(R.string.modeEnableNewTitle)));
		}
		if (modeDlg.isSeatPositionEnabled())
		{
			_children.add(new ModeEnabledData(
				KIND_SEAT_POSITION, _mode, res.getString(R.string.modeEnableSeatPositionTitle)));
		}
	}

	public String getTitle()
	{
		return _title;
	}

	public int getChildCount()
	{
		return _children.size();
	}

	public ModeEnabledData getChildAtIndex(int index)
	{
		return _children.get(index);
	}

	public boolean isEnabled()
	{
		Preferences prefs = Preferences.getDefault();

		switch (_kind)
		{
		case KIND_NEW:				return prefs.isModeNewEnabled(ModeDelegate.getModeDelegate(_mode));
		case KIND_SEAT_POSITION:	return prefs.isSeatPositionEnabled(_mode);
		// KIND_MODE, and any kind not listed above, uses the mode's own enabled flag.
		default:					return prefs.isModeExistsAndEnabled(_mode);
		}
	}

	public void setEnabled(boolean enabled)
	{
		Preferences prefs = Preferences.getDefault();

		switch (_kind)
		{
		case KIND_NEW:				prefs.setModeNewEnabled(_mode, enabled);		break;
		case KIND_SEAT_POSITION:	prefs.setSeatPositionEnabled(_mode, enabled);	break;
		default:					prefs.setModeEnabled(_mode, enabled);			break;
		}
	}
}
