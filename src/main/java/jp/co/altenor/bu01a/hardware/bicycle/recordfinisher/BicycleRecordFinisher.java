/*
 * Base for handling torque at the end of a record; the defaults report that setup prepared nothing
 * and that no finishing is in progress.
 */
package jp.co.altenor.bu01a.hardware.bicycle.recordfinisher;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

public abstract class BicycleRecordFinisher
{
	public boolean setup(BicycleController bikeCtrl, float startTorque)
	{
		return false;
	}

	/**
	 *	終了処理中はtrueを返す。終了処理が終わるとfalseを返す。
	 */
	public boolean tick(BicycleController bikeCtrl, long dtMillis)
	{
		return false;
	}
}
