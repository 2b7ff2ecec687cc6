/*
 * Ramps bike torque from a configured rising value to a configured finishing value over a
 * configured time when a customize-mode record ends. setup reads the three settings first. tick is
 * then called repeatedly with the elapsed milliseconds. It returns true until the ramp completes
 * and the finishing torque is set.
 */
package jp.co.altenor.bu01a.hardware.bicycle.recordfinisher;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

public class CustomizeBicycleRecordFinisher extends BicycleRecordFinisher
{
	private float	_firstTorque;
	private float	_lastTorque;
	private int	_millis;

	public CustomizeBicycleRecordFinisher()
	{
	}

	@Override
	public boolean setup(BicycleController bikeCtrl, float startTorque)
	{
		Values	values = ValueCenter.getDefault().getValuesWithMode(AppDefine.MODE_CUSTOMIZE);

		_firstTorque	= values.getTorqueFinisherRisingTorqueValueSet().getValue();
		_lastTorque	= values.getTorqueFinisherFinishingTorqueValueSet().getValue();
		// The setting is multiplied by 1000 and compared with elapsed milliseconds; for example
		// 2.5 becomes 2500.
		_millis	= Math.round(values.getTorqueFinisherFinishingTimeValueSet().getValue() * 1000);

		return true;
	}

	@Override
	public boolean tick(BicycleController bikeCtrl, long dtMillis)
	{
		float	torque;
		boolean	ret;

		if(dtMillis >= _millis) {
			torque	= _lastTorque;
			ret	= false;
		}
		else {
			//	開始トルクから終了トルクへ線形に変化させる
			torque	= (float)((_lastTorque-_firstTorque) * (double)dtMillis /_millis + _firstTorque);
			ret	= true;
		}

		bikeCtrl.setTorque(torque);

		return ret;
	}

}
