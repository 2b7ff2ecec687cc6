package jp.co.altenor.bu01a.data.value;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.activities.mode.hrcontrol.HRControlCalcTool;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;

/**
 * The values of heart-rate control (mode 2).
 */
public class HRControlValues extends Values
{
	HRControlValues(ModeDelegate modeDlg, IntValueSet rpmThreshold, float maxTorque, float maxPower)
	{
		super(modeDlg, rpmThreshold, maxTorque, maxPower);
	}

	/** Types 1 to 3 work from an intensity; free (0) does not. */
	public static boolean isIntensityEnabled(int hrControlType)
	{
		return hrControlType >= AppDefine.HR_CONTROL_TYPE_DIET && hrControlType <= AppDefine.HR_CONTROL_TYPE_KARVONEN;
	}

	@Override
	public HRControlValues getHRControlValues()
	{
		return this;
	}

	/** Recomputes the target heart rate and its range from the type, age, resting rate and intensity. */
	public void setTargetHeartRate()
	{
		IntValueSet intensity = getIntensityValueSet();

		HRControlCalcTool.createTargetHeartRate(
			getHRControlTypeValueSet().getValue(),
			getOldValueSet().getValue(),
			getRestingHeartRateValueSet().getValue(),
			intensity.getValue(), intensity.getMin(), intensity.getMax(),
			getTargetHeartRateValueSet());
	}

	@Override
	public void resetRunValues()
	{
		super.resetRunValues();
		// The intensity range and start follow the type; free keeps it as it is.
		HRControlCalcTool.initIntensityValueSet(getHRControlTypeValueSet().getValue(), getIntensityValueSet());
	}
}
