/*
 * Holds one graph point: a whole torque, the power from the fitted line and a measured RPM, where
 * NaN means no measurement.
 */
package jp.co.altenor.bu01a.data.list.powertest;

public class PowerTestResultGraphData
{
	private float _torque;
	private float _power;
	private float _realRpm;

	public PowerTestResultGraphData(float torque, float power, float realRpm)
	{
		_torque = torque;
		_power = power;
		_realRpm = realRpm;
	}

	public float getTorque()				{ return _torque; }
	public float getPower()					{ return _power; }
	public float getRealRpm()				{ return _realRpm; }
	public boolean isRealRpmValid()			{ return !Float.isNaN(_realRpm); }
}
