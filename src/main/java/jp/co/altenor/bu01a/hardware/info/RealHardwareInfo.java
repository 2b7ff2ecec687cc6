/*
 * Stores values the bike reports through setHardwareInfo, one command parameter at a time. Each
 * parameter updates its field and then sets or clears that parameter's bit in a failure mask. That
 * mask drives isError and the thermometer connection checks. Setting the type also derives the
 * category, while maximum torque and power come from commands 4 and 5.
 */
package jp.co.altenor.bu01a.hardware.info;

import jp.co.altenor.bu01a.hardware.HardwareDefine;

/**
 * バイクから取得した情報
 */
public final class RealHardwareInfo extends HardwareInfo
{
	private int	_hardwareType;	//	機材種別
	private float	_rotorTemp;
	private float	_staterTemp;
	private boolean	_isWeightMachineSensorConnected;	//	ウェイトスライダーセンサ接続確認
	private boolean	_isPedalSensorConnected;	//	ペダルセンサ接続確認
	private boolean	_isWeightMachineConnected;
	private boolean	_isPedalPositionEnabled;
	private int	_weightMachineType;	//	ウェイトスライダーの種別
	private float	_sensorPosition;//	センサ位置数
	private int	_failureBits;	//	不良状態各種（コマンドパラメータごとのビット）

	public RealHardwareInfo()
	{
		_hardwareType	= 0;
		_sensorPosition	= 60;
		_weightMachineType	= -1;
		_isWeightMachineSensorConnected	= false;
		_isPedalSensorConnected	= false;
		_isWeightMachineConnected	= false;
		_failureBits	= 0;
	}

	@Override
	public boolean isError()
	{
		// Any failure bit, whether set by setHardwareInfo or by addFailure, makes this report an
		// error.
		return _failureBits != 0;
	}
	@Override
	public int getType()
	{
		return _hardwareType;
	}
	@Override
	public void setType(int type)
	{
		if(type == _hardwareType) {
			return;
		}

		_hardwareType	= type;

		int category
			= HardwareDefine.convertHardwareTypeToCategory(type);

		_setCategory(category);
	}
	@Override
	public int getWeightMachineType()
	{
		return _weightMachineType;
	}
	@Override
	public float getSensorPositionCount()
	{
		return _sensorPosition;
	}

	@Override
	public float getRotorTemperture()
	{
		return _rotorTemp;
	}
	@Override
	public boolean isRotorThermometerConnectionSucceed()
	{
		// 0x40 is 1<<6, the failure bit of command parameter 6, rotor temperature.
		return	(_failureBits & 0x40) == 0;
	}

	@Override
	public float getStaterTemperture()
	{
		return _staterTemp;
	}
	@Override
	public boolean isStaterThermometerConnectionSucceed()
	{
		// 0x80 is 1<<7, the failure bit of command parameter 7, stater temperature.
		return	(_failureBits & 0x80) == 0;
	}

	@Override
	public boolean isWeightMachineSensorConnected()
	{
		return _isWeightMachineSensorConnected;
	}
	@Override
	public boolean isPedalSensorConnected()
	{
		return _isPedalSensorConnected;
	}
	@Override
	public boolean isWeightMachineConnected()
	{
		return _isWeightMachineConnected;
	}

	@Override
	public boolean isPedalPositionEnabled()
	{
		return	_isPedalPositionEnabled;
	}

	@Override
	public void setPedalPositionEnabled()
	{
		_isPedalPositionEnabled	= true;
	}

	@Override
	public void addFailure(int commandParam)
	{
		if(HardwareDefine.isCommandParam(commandParam)) {
			_failureBits	|= (1<<commandParam);
		}
	}

	/**
	 * Sets the bit when isSet is true and clears it otherwise, so a later good reading clears an
	 * earlier failure for the same parameter.
	 */
	private void setFailure(int commandParam, boolean isSet)
	{
		if(isSet) {
			_failureBits	|= (1<<commandParam);
		}
		else {
			_failureBits	&= ~(1<<commandParam);
		}
	}

	@Override
	public void setHardwareInfo(int commandParam, int data0)
	{
		boolean	isFailure	= false;

		switch(commandParam) {
			case 0:	//	機種
				setType(data0);
				// _setCategory ignores an invalid category, so this flags a failure only while no
				// valid category has ever been set.
				isFailure	= (getCategory() == -1);
				break;
			case 2:	//	センサ位置数
				// Reported in hundredths; for example, 6000 becomes 60.0 positions.
				_sensorPosition	= data0 /100.0f;
				break;
			case 3:	//	ウェイトスライダーの種別
				_weightMachineType	= data0;
				break;
			case 4:	//	最大トルク
				_setHardwareMaxTorque(data0);
				break;
			case 5:	//	最大馬力
				_setMaxPower(data0);
				break;
			case 6:	//	ローター温度
				// 65535 marks a missing reading; the temperature becomes -1.0 and the failure bit
				// is set.
				isFailure	= (data0 == 65535);
				if(isFailure) {
					_rotorTemp	= -1.0f;
				}
				else { 
					_rotorTemp = HardwareDefine.convertRotorTemperature(data0); 
				}
				break;
			case 7:	//	ステーター温度
				isFailure	= (data0 == 65535);
				if(isFailure) {
					_staterTemp	= -1.0f;
				}
				else { 
					_staterTemp = HardwareDefine.convertStaterTemperature(data0); 
				}
				break;
			case 8:	//	センサ状態
				_isWeightMachineSensorConnected	= (data0 & 0x01) != 0;
				_isPedalSensorConnected	= (data0 & 0x02) != 0;
				// Both sensor bits must be set; for example, data0 of 2 means only the pedal
				// sensor is connected, which counts as a failure.
				isFailure	= !(_isWeightMachineSensorConnected && _isPedalSensorConnected);
				break;
			case 10:	//	ウェイトスライダー接続状態
				// Here 0 means connected, and any non-zero value is a failure.
				_isWeightMachineConnected	= data0 == 0;
				isFailure	= !_isWeightMachineConnected;
				break;
			// Other parameters, like 2 to 5, leave isFailure false and so clear their failure bit.
			default:
				break;
		}

		setFailure(commandParam, isFailure);
	}
}
