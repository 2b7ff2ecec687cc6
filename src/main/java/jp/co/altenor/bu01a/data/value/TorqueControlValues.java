/*
 * Torque control keeps a Values subclass with no members of its own; ValueCenter builds it only
 * for MODE_TORQUE_CONTROL.
 */
package jp.co.altenor.bu01a.data.value;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * The values of torque control (mode 0).
 */
public class TorqueControlValues extends Values
{
	/**
	 * The constructor is package-private, so only ValueCenter and other classes in this package
	 * can create one.
	 */
	TorqueControlValues(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		super(modeDlg, rpmThreshold, maxTorque, maxPower);
	}
}
