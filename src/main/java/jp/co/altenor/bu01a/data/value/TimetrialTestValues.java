/*
 * The time trial keeps a Values subclass with nothing added; ValueCenter builds it only for
 * MODE_TIME_TRIAL.
 */
package jp.co.altenor.bu01a.data.value;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * The values of the time trial (mode 6).
 */
public class TimetrialTestValues extends Values
{
	/**
	 * The constructor is package-private, so instances are made inside this package, by
	 * ValueCenter.
	 */
	TimetrialTestValues(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		super(modeDlg, rpmThreshold, maxTorque, maxPower);
	}
}
