/*
 * Connects the debug view's buttons to the bike controller. Each click adds its signed step to the
 * stored RPM or heart rate, clamps the result to 0..300, sends it to the controller and returns it
 * for display. setup must run before any click, because clicks use the controller it stores.
 */
package jp.co.altenor.bu01a.hardware.debug;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

public class HardwareDebugController
	implements HardwareDebugView.OnButtonClickListener
{
	private BicycleController	_bikeCtrl;
	private int	_rpm;
	private int	_hr;


	public void setup(BicycleController bikeCtrl, HardwareDebugView hdView)
	{
		_bikeCtrl	= bikeCtrl;

		//	処理を登録
		hdView.setOnButtonClickListener(this);
		hdView.setRpm(_rpm);
		hdView.setHeartRate(_hr);
	}

	@Override
	public int onButtonClick(HardwareDebugView view, int dataType, int value)
	{
		switch(dataType) {
			case HardwareDebugView.DATA_TYPE_RPM:
				_rpm	= adjust(_rpm, value, 0, 300);
				_bikeCtrl.setRevolution(_rpm);
				return _rpm;
			case HardwareDebugView.DATA_TYPE_HEART_RATE:
				_hr	= adjust(_hr, value, 0, 300);
				_bikeCtrl.setHeartRate(_hr);
				return _hr;
		}
		// Unknown data types return -1 and leave the controller untouched.
		return -1;
	}

	private int adjust(int val, int dy, int min, int max)
	{
		val	+= dy;
		if(val < min) {
			val	= min;
		}
		else if(val > max) {
			val	= max;
		}
		return val;
	}
}
