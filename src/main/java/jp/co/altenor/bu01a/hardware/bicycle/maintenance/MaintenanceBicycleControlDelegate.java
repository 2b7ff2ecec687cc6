/*
 * Sends state-query commands to the bike while recording, at most once per second, cycling through
 * a fixed list of parameters. Subclasses decide how each command is delivered by implementing
 * sendCommand.
 */
package jp.co.altenor.bu01a.hardware.bicycle.maintenance;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleControlDelegate;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;

/**
 * 点検用バイクコントロールデリゲート
 */
public abstract class MaintenanceBicycleControlDelegate extends BicycleControlDelegate
{
	private int	_commandIndex;
	private long	_prevStateReceiveTime;

	//	1秒ごとに順番に送る状態取得コマンドのパラメータ
	private int	_stateCommandParamArray[] = new int[]{
		6,
		7,
		8,
		9,
	};

	protected MaintenanceBicycleControlDelegate()
	{
		// Backdating by one second makes the first controlOnRecord call send a command at once
		// instead of waiting a second.
		_prevStateReceiveTime = System.currentTimeMillis() - 1000;
	}

	@Override
	public void controlOnRecord(BicycleController controller)
	{
		long now	= System.currentTimeMillis();

		long	dt	= now - _prevStateReceiveTime;

		if(dt >= 1000)	{
			sendCommand(controller,
				_stateCommandParamArray[_commandIndex]);

			// Wraps after the last entry, so parameters go 6, 7, 8, 9, 6 and so on, one per
			// second.
			if(++_commandIndex >= _stateCommandParamArray.length) {
				_commandIndex = 0;
			}

			_prevStateReceiveTime = now;
		}
	}

	protected abstract void sendCommand(BicycleController controller,
		int commandParam);	//	over write

}
