/*
 * Supplies the Bluetooth device settings lists from two sources. Bonded and unbonded devices come
 * from the device manager, while the bonding list holds at most the one device the heart-rate
 * manager reports as connected. setup must run first. The two change handlers keep the connected
 * device current and return a bit mask of the lists that changed.
 */
package jp.co.altenor.bu01a.data;

import android.bluetooth.BluetoothDevice;

import jp.co.altenor.bu01a.BTHeartRateManager;
import jp.co.altenor.lib.bluetooth.BluetoothDeviceManager;

/**
 * ＢＴデバイス設定画面の一覧のデータ。
 * ペアリング済み（BOND_BONDED）と検索で見つかったもの（BOND_NONE）はデバイスマネージャの一覧、
 * 接続中（BOND_BONDING）は心拍マネージャが接続しているデバイス。
 * 変化の通知は、変わった一覧のビットマスク（1:ペアリング済み, 2:検索, 4:接続中）を返す。
 */
public class BTDeviceDataManager {

	/** デバイスマネージャ */
	private BluetoothDeviceManager _deviceManager;

	/** 接続しているデバイス */
	private BluetoothDevice _connectedDevice;

	/**
	 * セットアップ
	 * 
	 * @param deviceManager デバイスマネージャ
	 * @param heartRateManager 心拍マネージャ
	 */
	public void setup(BluetoothDeviceManager deviceManager, BTHeartRateManager heartRateManager) {
		_deviceManager = deviceManager;
		_connectedDevice = heartRateManager.getConnectedDevice();
	}

	/**
	 * ボンド状態の一覧のデバイス数を取得します。
	 */
	public int getDeviceCountWithBondState(int bondState) {
		if (bondState == BluetoothDevice.BOND_BONDING) {
			return (_connectedDevice != null) ? 1 : 0;
		}
		return _deviceManager.getDeviceCountWithBondState(bondState);
	}

	/**
	 * ボンド状態の一覧のデバイスを取得します。
	 * 
	 * @return デバイス。無い場合はnull
	 */
	public BluetoothDevice getDeviceWithBondStateAtIndex(int bondState, int index) {
		if (bondState == BluetoothDevice.BOND_BONDING) {
			return (index == 0) ? _connectedDevice : null;
		}
		return _deviceManager.getDeviceWithBondStateAtIndex(bondState, index);
	}

	/**
	 * デバイスマネージャの一覧の変化を受け取ります。
	 * 
	 * @param updateState 追加、削除、状態変化（BluetoothDeviceManager.DEVICE_STATE_*）
	 * @param oldState 状態変化の前のボンド状態
	 * @return 変わった一覧のビットマスク
	 */
	public int onDeviceStateChange(BluetoothDeviceManager manager, int updateState, int oldState, BluetoothDevice device) {
		// Example: a state change from bonding to bonded gives 1 | 4 = 5, so both lists update; an
		// add or a remove marks only the device's current list.
		int mask = getBondStateMask(device.getBondState());

		// 状態変化では元の一覧からも外れる。
		if (updateState == BluetoothDeviceManager.DEVICE_STATE_STATE_CHANGED) {
			mask |= getBondStateMask(oldState);
		}
		return mask;
	}

	/**
	 * 心拍マネージャの接続状態の変化を受け取ります。
	 * 
	 * @param stateCode 4:接続した, 5:接続に失敗した、または切断された
	 * @return 変わった一覧のビットマスク
	 */
	public int onStateChange(BTHeartRateManager manager, BluetoothDevice device, int stateCode) {
		// Both known codes mark only the bonding list (4); any other code changes nothing and
		// returns 0.
		switch (stateCode) {
		case 4:
			_connectedDevice = device;
			return 4;

		case 5:
			// 心拍マネージャの接続は一つだけなので、接続していない。
			_connectedDevice = null;
			return 4;

		default:
			return 0;
		}
	}

	private static int getBondStateMask(int bondState) {
		switch (bondState) {
		case BluetoothDevice.BOND_BONDED: return 1;
		case BluetoothDevice.BOND_NONE: return 2;
		case BluetoothDevice.BOND_BONDING: return 4;
		default: return 0;
		}
	}
}
