/*
 * Delivers each maintenance state query to the device by having the controller write code 81 with
 * the query parameter.
 */
package jp.co.altenor.bu01a.hardware.bicycle.maintenance;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

/**
 * 点検用ハードウェアバイクコントロールデリゲート
 */
public final class MaintenanceHardwareBicycleControlDelegate extends MaintenanceBicycleControlDelegate
{
	public MaintenanceHardwareBicycleControlDelegate()
	{
	}

	@Override
	protected void sendCommand(BicycleController controller, int commandParam)
	{
		controller.write(81, commandParam);
	}

}
