/*
 * Holds one power-test step measurement, built only through create, which fills time, torque, max
 * RPM and max power together. Afterwards only the next-step flag can change. NaN marks a missing
 * RPM or power, matching INVALID_RPM and INVALID_POWER.
 */
package jp.co.altenor.bu01a.data.list.powertest;

public class PowerTestStepResult
{
	public static final float INVALID_POWER = Float.NaN;
	public static final float INVALID_RPM = Float.NaN;

	private float _time;
	private float _torque;
	private float _maxRpm;
	private float _maxPower;
	/**
	 * Nothing here computes this flag; it holds whatever the setter last stored and is false until
	 * then.
	 */
	private boolean _nextMaxRpmIsGraterThanThis;

	private PowerTestStepResult()
	{
	}

	//////////////////////////////////////////////////////////////////
	// Public Method
	//////////////////////////////////////////////////////////////////

	public boolean isValid()
	{
		// A step counts only when torque is not negative and neither max RPM nor max power is NaN.
		// PowerTestAggregatedList skips all other steps in both of its passes.
		if (_torque >= 0f  &&  !Float.isNaN(_maxRpm)  &&  !Float.isNaN(_maxPower))
		{
			return true;
		}

		return false;
	}

	public float getTime()			{ return _time; }
	public float getTorque()		{ return _torque; }
	public boolean isTorqueValid()	{ return _torque >= 0f; }
	public float getMaxRpm()		{ return _maxRpm; }
	public boolean isMaxRpmValid()	{ return !Float.isNaN(_maxRpm); }
	public float getMaxPower()		{ return _maxPower; }

	public boolean isNextMaxRpmIsGraterThanThis()
	{
		return _nextMaxRpmIsGraterThanThis;
	}

	public void setNextMaxRpmIsGraterThanThis(boolean value)
	{
		_nextMaxRpmIsGraterThanThis = value;
	}

	//////////////////////////////////////////////////////////////////
	// private Method
	//////////////////////////////////////////////////////////////////

	private void setup(float time, float torque, float maxRpm, float maxPower)
	{
		_time = time;
		_torque = torque;
		_maxRpm = maxRpm;
		_maxPower = maxPower;
	}

	//////////////////////////////////////////////////////////////////
	// Public Static Method
	//////////////////////////////////////////////////////////////////

	public static PowerTestStepResult create(float time, float torque, float maxRpm, float maxPower)
	{
		PowerTestStepResult result = new PowerTestStepResult();

		result.setup(time, torque, maxRpm, maxPower);

		return result;
	}
}
