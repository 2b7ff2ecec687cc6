/*
 * Holds the bike's hardware category, its maximum torque in 0.01 Nm units and its maximum power in
 * watts, each -1 until set, and gives default answers to sensor and temperature queries. The
 * public setters here refuse changes. Subclasses set values through the protected _set methods,
 * and each of those returns false when the value is unchanged.
 */
package jp.co.altenor.bu01a.hardware.info;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.lib.util.MethodLog;

/**
 * バイクのカテゴリ・最大トルク・馬力
 */
public abstract class HardwareInfo
{
	private int _hardwareCategory;
	private int	_maxTorque;	//	[0.01Nm]
	private int	_maxPower;	//	[W]

	protected HardwareInfo()
	{
		_hardwareCategory	= -1;
		_maxTorque	= -1;
		_maxPower	= -1;
	}

	public boolean isError()
	{
		return false;
	}

	public int getType()
	{
		return 0;
	}

	public void setType(int type)
	{
		MethodLog.w("セットできない");
	}

	public int getCategory()
	{
		return _hardwareCategory;
	}

	public boolean setCategory(int category)
	{
		MethodLog.w("セットできない");
		return false;
	}

	protected boolean _setCategory(int category)
	{
		// Rejects an unchanged or unknown category, so the return value tells whether a real
		// change happened.
		if(category == _hardwareCategory
		|| !HardwareDefine.isHardwareCategory(category)) {
			return false;
		}
		_hardwareCategory	= category;
		return true;
	}

	/**
	 *	現機最大トルク値を[0.01Nm]単位で返す。
	 */
	public final int getHardwareMaxTorque()
	{
		return _maxTorque;
	}

	/**
	 *	現機最大トルク値を[0.01Nm]単位でセットする。
	 */
	protected boolean _setHardwareMaxTorque(int nm)
	{
		if(nm == _maxTorque) {
			return false;
		}

		_maxTorque	= nm;
		return true;
	}

	/**
	 *	現機最大トルク値を[kp]単位で返す。
	 */
	public final float getKPMaxTorque()
	{
		// Converts back to kp while the value is still scaled by 100, rounds, then divides,
		// leaving two decimals; for example, a scaled 1300.4 rounds to 1300 and returns 13.0.
		float	kp	= Math.round(CalcTool.convertNmToKp(_maxTorque));
		return	kp / 100f;
	}

	/**
	 *	現機最大馬力を[W]単位で返す
	 */
	public final int getMaxPower()
	{
		return _maxPower;
	}

	/**
	 *	現機最大馬力を[W]単位でセットする。
	 */
	protected boolean _setMaxPower(int w)
	{
		if(w == _maxPower) {
			return false;
		}

		_maxPower	= w;
		return true;
	}

	/**
	 * メーター・トルクの分離編集時に、角度ごとの設定が必要な場合true
	 */
	public final boolean isDividedMachineSettingNeeded()
	{
		int c	= getCategory();

		// Only category 1 needs per-angle settings; 0, unset (-1) and any other value return
		// false.
		switch(c) {
			case 0:
				return false;
			case 1:
				return true;
		}

		return false;
	}

	public void addFailure(int commandParam)
	{
	}

	/**
	 * The defaults below describe a bike that reports nothing: fixed values, and every sensor and
	 * thermometer reported as not connected.
	 */
	public float getDistancePerRolling()
	{
		return	6.0f;	//	6m/rolling
	}

	public float getRotorTemperture()
	{
		return	20.0f;	//	20℃
	}

	public boolean isRotorThermometerConnectionSucceed()
	{
		return	false;
	}

	public float getSensorPositionCount()
	{
		return	60.0f;	//	60位置
	}

	public float getStaterTemperture()
	{
		return	20.0f;	//	20℃
	}

	public boolean isStaterThermometerConnectionSucceed()
	{
		return	false;
	}

	public int getWeightMachineType()
	{
		return -1;
	}
	public boolean isWeightMachineSensorConnected()
	{
		return	false;
	}
	public boolean isPedalSensorConnected()
	{
		return	false;
	}
	public boolean isWeightMachineConnected()
	{
		return	false;
	}

	public boolean isPedalPositionEnabled()
	{
		return	false;
	}

	public void setPedalPositionEnabled()
	{
	}

	public void setHardwareInfo(int commandParam, int data0)
	{
	}


}
