/*
 * Watt control mode values, with nothing of their own: the Values constructor builds every set
 * from the delegate's mode.
 */
package jp.co.altenor.bu01a.data.value;

import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * The values of watt control (mode 1).
 */
public class WattControlValues extends Values
{
	WattControlValues(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		super(modeDlg, rpmThreshold, maxTorque, maxPower);
	}
}
