/*
 * Simulates the bike's replies to state queries by putting time-based values straight into the
 * controller's hardware info, with no device write.
 */
package jp.co.altenor.bu01a.hardware.bicycle.maintenance;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

/**
 * 点検用ダミーバイクコントロールデリゲート
 */
public final class MaintenanceDummyBicycleControlDelegate extends MaintenanceBicycleControlDelegate
{
	public MaintenanceDummyBicycleControlDelegate()
	{
	}

	@Override
	protected void sendCommand(BicycleController controller, int commandParam)
	{
		long	now	= System.currentTimeMillis();
		int 	data0	= 0;

		switch(commandParam) {
			case 6:
				// Milliseconds are divided by 100 and masked to 16 bits, so the value wraps within
				// 0..65535 about every 109 minutes.
				data0	= (int)((now /100)&0xffff);
				//	65535は異常値なので避ける
				if(data0 == 65535) {
					data0--;
				}
				break;
			case 7:
				data0	= (int)((now /100)&0xffff);
				if(data0 == 65535) {
					data0--;
				}
				break;
			case 8:
				// Toggles between 0 and 1 each second.
				data0	= (int)((now /1000) & 0x01);
				break;
			case 9:
				// Cycles through 0, 1 and 2, one step per second.
				data0	= (int)((now /1000) % 3);
				break;
			default:
				return;
		}

		controller.addHardwareInfo(commandParam, data0);
	}

}
