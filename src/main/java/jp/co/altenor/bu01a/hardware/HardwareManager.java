/*
 * Owns the link to one bicycle-type device over an FTDI USB serial line: a device identifier is
 * registered and its serial port configured, startCheckConnection hands the port to a
 * BikeDeviceStarter, and bikeDeviceStarted stores the resulting BicycleController and sets the
 * device state. Most later calls (torque, power, warm-up, commands, record finish) are forwarded
 * to that controller and do nothing, or return NaN, while none is stored. It also keeps estimated
 * and real hardware info and pushes their torque and power limits into HardwareDefine and
 * ValueCenter. The Bluetooth sensor flag is kept here and copied into each new controller under
 * the instance lock.
 */
package jp.co.altenor.bu01a.hardware;

import android.content.Context;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.altenor.bu01a.hardware.info.EstimatedHardwareInfo;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.bu01a.hardware.info.RealHardwareInfo;
import jp.co.altenor.lib.usb.UsbDeviceController;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;
import jp.co.altenor.lib.usb.UsbDeviceManager;
import jp.co.altenor.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;
import jp.co.altenor.lib.usb.serial.ftdi.UsbFtdiSerialDeviceProvider;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 機器接続全体の管理を行う。
 */
public class HardwareManager extends UsbDeviceManager {
	/**
	 * 開始終了後呼び出されるリスナー
	 */
	public interface OnStartingFinishListener {
		/** 開始終了した。結果が引数で通知される。 */
		void onStartingFinish (HardwareManager manager, int reason);
	}
	
	// Fields //
	private HardwareListenerController _listenerController;
	/** 機器ステータス。 */
	private int _deviceState = DEVICE_STATE_PRE_DITECT;
	/** 機器コントローラ */
	private BicycleController _bikeCtrl;
	/** 機器とのシリアル通信を管理 */
	private UsbFtdiSerialDeviceController _bikeDevCtrl;
	/**
	 * Only set and read through the accessors below; nothing else in this class uses it.
	 */
	private BicycleRecordFinisher _bikeRecordFinisher;
	/**
	 * Non-null while a start is in progress; it blocks a second startCheckConnection and is
	 * cleared by bikeDeviceStarted or deviceDetached.
	 */
	private BikeDeviceStarter _starter;
	/** 機器情報 */
	private HardwareInfo _estimatedInfo, _realInfo;
	/** Bluetoothセンサー接続状態。 */
	private boolean _bluetoothSensorConnected;
	
	/** キャンセル */
	public static final int STARTING_FINISH_RESULT_CANCELLED = -2;
	/** 開始終了成功 */
	public static final int STARTING_FINISH_RESULT_SUCCEED = -1;
	
	// 機器ステータス //
	/** 検出前 */
	public static final int DEVICE_STATE_PRE_DITECT = 0;
	/** 検出済み */
	public static final int DEVICE_STATE_DITECTED = 1;
	/** 未検出もしくは停止 */
	public static final int DEVICE_STATE_UNDITECTED = 2;
	
	/**
	 * インスタンス生成。
	 * @param context コンテキスト
	 */
	public HardwareManager (Context context) {
		super.init(context, new UsbFtdiSerialDeviceProvider(context));
		_estimatedInfo = new EstimatedHardwareInfo();
		// Needs _estimatedInfo already built, since setEstimatedHardwareCategory calls setCategory
		// on it; no controller exists yet, so its stopBike step does nothing here.
		setEstimatedHardwareCategory(HardwareDefine.getHardwareCategoryWithModel(
			Preferences.getDefault().getModel()
		));
		_realInfo = new RealHardwareInfo();
		_listenerController = new HardwareListenerController();
	}
	
	/**
	 * 機器の状態を取得。
	 */
	public int getDeviceState () {return _deviceState;}
	/**
	 * リスナーのコントローラを取得。
	 */
	public HardwareListenerController getListenerController () {
		return _listenerController;
	}
	/**
	 * 自転車型装置のデバイス情報を設定。<br>
	 * 登録に成功するとシリアル通信の設定を行う。
	 */
	public boolean setBicycleDeviceIdentifier (UsbDeviceIdentifier devIdentify) {
		// タイプは、FTDIシリアルのみ利用可能
		if (devIdentify.getDeviceType() != 2) {
			MethodLog.e("機器タイプがFTDIシリアルではない");
			return false;
		}
		
		// 登録
		UsbDeviceController devCtrl = super.registerDeviceIdentifier(devIdentify);
		// A null result means registration did not accept the identifier; any serial controller
		// stored earlier is kept.
		if (devCtrl == null) return false;
		_bikeDevCtrl = (UsbFtdiSerialDeviceController)devCtrl;
		// Serial settings are applied here, before any start, so the starter receives a configured
		// port: 230400 baud and 8 data bits, with the remaining values passed as given.
		_bikeDevCtrl.setBaud(230400);
		_bikeDevCtrl.setDataBit(8);
		_bikeDevCtrl.setStopBit(0);
		_bikeDevCtrl.setParity(0);
		_bikeDevCtrl.setBitMode((byte)32);
		return true;
	}
	/**
	 * 自転車型装置との通信に利用できるデバイスコントローラを取得。
	 */
	public UsbFtdiSerialDeviceController getBikeDeviceController () {
		return _bikeDevCtrl;
	}
	/**
	 * 想定機器情報を取得。
	 */
	public HardwareInfo getEstimatedHardwareInfo () {return _estimatedInfo;}
	/**
	 * 機器から取得した実際の機器情報を取得。
	 */
	public HardwareInfo getHardwareInfo () {return _realInfo;}
	
	/**
	 * 記録モードを取得。未接続時は0。
	 */
	public byte getBicycleRecordMode () {
		// Reads the field once so the null check and the call act on the same controller even if
		// stopBike clears the field in between; the forwarding methods below follow the same
		// pattern.
		BicycleController ctrl = _bikeCtrl;
		return ctrl != null ? ctrl.getRecordMode() : BicycleController.RECORD_MODE_NIL;
	}
	public BicycleRecordFinisher getBicycleRecordFinisher () {return _bikeRecordFinisher;}
	public void setBicycleRecordFinisher (BicycleRecordFinisher finisher) {
		_bikeRecordFinisher = finisher;
	}
	public BicycleController getBicycleController () {
		return _bikeCtrl;
	}
	/**
	 * 機器への接続確認を開始し、結果をリスナーに通知する。<br>
	 * 既に接続済み、または開始処理中の場合は何もしない。
	 * @param context コンテキスト
	 * @param listener 開始終了リスナー
	 * @param bikeCtrlCmd 自転車コントローラへのコマンド（bit0: センサ番通知 bit1: 自分側で回転数を計算する）
	 * @param isErrorEnabled 開始処理中のハードウェアエラーで開始を終了するか
	 */
	public void startCheckConnection (
		Context context, OnStartingFinishListener listener, int bikeCtrlCmd,
		boolean isErrorEnabled
	) {
		// Three guards: a running controller, no registered serial port (logged), or a start
		// already under way each make the call return without notifying the listener.
		if (_bikeCtrl != null) return;
		if (_bikeDevCtrl == null) {
			MethodLog.e("機器の登録が不十分");
			return;
		}
		
		// 開始
		if (_starter != null) return;
		// The starter gets this manager and the listener; bikeDeviceStarted clears _starter again,
		// so only one start runs at a time.
		_starter = new BikeDeviceStarter(this, context, listener);
		_starter.start(isErrorEnabled, bikeCtrlCmd);
	}
	/**
	 * 機器を利用開始。<br>
	 * BikeDeviceStarter から呼び出される。
	 */
	public void bikeDeviceStarted (BicycleController controller) {
		BicycleController prevCtrl = _bikeCtrl;
		// A different old controller is stopped before being replaced; passing the same one again
		// leaves it running.
		if (prevCtrl != null && prevCtrl != controller) {
			prevCtrl.stop();
		}
		_bikeCtrl = controller;
		_starter = null;
		// A null controller means the start did not produce a controller, so the state becomes
		// undetected instead of detected.
		if (controller != null) {
			_deviceState = DEVICE_STATE_DITECTED;
			// setBluetoothSensorConnected と排他にする
			synchronized (this) {
				// Taking the lock shared with setBluetoothSensorConnected lets the new controller
				// receive the flag value current at this moment rather than miss a change made in
				// parallel.
				controller.setBluetoothSensorConnected(_bluetoothSensorConnected);
			}
		} else
			_deviceState = DEVICE_STATE_UNDITECTED;
	}
	/**
	 * 心拍パルスの有効・無効を設定。
	 */
	public void setHeartRatePulseEnabled (boolean enabled) {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null) {
			ctrl.setHeartRatePulseEnabled(enabled);
		}
	}
	/**
	 * 想定機器分類を設定。<br>
	 * 分類が変わった場合は関連する値を設定し直し、機器を停止する。
	 */
	public void setEstimatedHardwareCategory (int category) {
		// setCategory reports whether the category actually changed; setting the same category
		// again skips the limits, validation and stop.
		boolean changed = _estimatedInfo.setCategory(category);
		// 想定機器分類が変わったか
		if (!changed) return;
		
		setHardwareCategoryCommon(_estimatedInfo);
		ValueCenter.getDefault().setMachineValueSetsValidation(category);
		// Stopping drops the controller and marks the device undetected, so a new
		// startCheckConnection is needed after a category change.
		stopBike();
	}
	/**
	 * 実機の機器要素更新が入ったことを通知。
	 */
	public void tellRealHardwareUpdated () {
		// Applies the limits read from the device itself but, unlike a category change, keeps the
		// controller running.
		setHardwareCategoryCommon(_realInfo);
	}
	private static void setHardwareCategoryCommon (HardwareInfo hi) {
		// HardwareDefine and ValueCenter both take the same torque and power, so they follow
		// whichever info object was applied last.
		float maxTorque = hi.getKPMaxTorque();
		float maxPower = hi.getMaxPower();
		HardwareDefine.setMaxTorque(maxTorque);
		HardwareDefine.setMaxPower(maxPower);
		ValueCenter.getDefault().configForHardware(maxTorque, maxPower);
	}
	/**
	 * Bluetoothセンサーとの接続状態を変えた時に呼ばれる。
	 * @param connected 接続状態
	 */
	public void setBluetoothSensorConnected (boolean connected) {
		synchronized (this) {
			// Repeating the current value returns early, so the controller is told only of real
			// changes.
			if (_bluetoothSensorConnected == connected) return;
			_bluetoothSensorConnected = connected;
			BicycleController ctrl = _bikeCtrl;
			if (ctrl != null) {
				ctrl.setBluetoothSensorConnected(connected);
			}
		}
	}
	/**
	 * 事前準備を始める。
	 */
	public void startWarmingup () {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null) {
			ctrl.startWarmingup();
		}
	}
	/**
	 * 心拍数の時刻差を機器コントローラに渡す。
	 * @param diffTime 時刻差
	 */
	public void setHeartRateDiffTime (int diffTime) {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null) {
			ctrl.receiveHeartRateDiffTime(diffTime);
		}
	}
	/**
	 * 記録完了受取処理
	 */
	public void finishRecord (int type, int value) {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null) {
			ctrl.finishRecord(type, value);
		}
	}
	/**
	 * 動作停止。
	 */
	public void stopBike () {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null) {
			// The controller is stopped before the field is cleared; with no controller the state
			// is left unchanged.
			ctrl.stop();
			_bikeCtrl = null;
			_deviceState = DEVICE_STATE_UNDITECTED;
		}
	}
	public float setTorque (float torque) {
		BicycleController ctrl = _bikeCtrl;
		// NaN signals that no controller is connected; otherwise the controller's own return value
		// is passed back.
		return ctrl == null
				? Float.NaN : ctrl.setTorque(torque);
	}
	public float setPower (float power) {
		BicycleController ctrl = _bikeCtrl;
		return ctrl == null
				? Float.NaN : ctrl.setPower(power);
	}
	public void writeBikeCommand (int type, int value) {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl == null) return;
		ctrl.write(type, value);
	}
	/**
	 * USBデバイスが切断された時に呼ばれる。
	 */
	public void deviceDetached () {
		BicycleController ctrl = _bikeCtrl;
		if (ctrl != null)
			ctrl.deviceDetached();
		// _starter is cleared before the starter is notified, so a fresh startCheckConnection can
		// follow; the stored controller and device state are left as they are.
		BikeDeviceStarter starter = _starter;
		_starter = null;
		if (starter != null)
			starter.deviceDetached();
	}
}
