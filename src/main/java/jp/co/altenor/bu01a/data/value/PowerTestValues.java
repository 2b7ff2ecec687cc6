/*
 * The power test keeps a Values subclass with no members of its own; ValueCenter builds it only
 * for MODE_POWER_TEST.
 */
package jp.co.altenor.bu01a.data.value;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * The values of the power test (mode 4).
 */
public class PowerTestValues extends Values
{
	/**
	 * The constructor is package-private, so only classes in this package, such as ValueCenter,
	 * can create it.
	 */
	PowerTestValues(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		super(modeDlg, rpmThreshold, maxTorque, maxPower);
	}
}
