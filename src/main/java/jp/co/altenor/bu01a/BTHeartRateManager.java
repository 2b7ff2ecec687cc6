/*
 * Keeps at most one BluetoothGatt to a heart rate sensor and walks it through service discovery
 * and a notification descriptor write before it counts as connected. It is opened either on
 * request or automatically, to the address saved after the last full connection. Public methods
 * and every GATT callback lock on the manager. Callbacks from any GATT other than the current
 * _gatt are dropped, so a closed attempt cannot disturb a newer one. A lost or failed connection
 * closes the GATT before the listener hears of it, and only then may startAutoConnection open a
 * new one.
 */
package jp.co.altenor.bu01a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.lib.bluetooth.BluetoothDeviceManager;
import jp.co.altenor.lib.bluetooth.BluetoothHeartRateData;
import jp.co.altenor.lib.util.MethodLog;

/**
 * Bluetoothの心拍センサーとの接続を管理する。<br>
 * 心拍の間隔と接続状態をハードウェアマネージャに渡し、自動接続が有効な間は記憶したセンサーに再接続する。
 */
public class BTHeartRateManager {
	/**
	 * 接続状態の変化を受け取るリスナー。どのスレッドからも呼ばれる。
	 */
	public interface OnStateChangeListener {
		void onStateChange (BTHeartRateManager manager, BluetoothDevice device, int stateCode);
	}

	/** 接続した */
	private static final int STATE_CONNECTED = 4;
	/** 接続に失敗した、または切断された */
	private static final int STATE_DISCONNECTED = 5;

	private static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 記憶したセンサーのアドレスの保存キー */
	private static final String KEY_DEVICE_ADDRESS = "BTHeartRateDeviceAddress";

	private BluetoothDeviceManager _deviceManager;
	private HardwareManager _hardwareManager;
	private Context _context;
	private SharedPreferences _preferences;
	private OnStateChangeListener _listener;
	private boolean _isAutoConnectionEnabled = true;
	/** 接続中または接続試行中のGATT */
	private BluetoothGatt _gatt;
	/**
	 * Becomes true only when the descriptor write succeeds, not when the link comes up, so
	 * getConnectedDevice returns null during discovery; it is only ever true while _gatt is
	 * non-null, because closeGatt clears both together.
	 */
	private boolean _isConnected;
	private BluetoothHeartRateData _data = new BluetoothHeartRateData();

	public BTHeartRateManager (BluetoothDeviceManager deviceManager, HardwareManager hardwareManager, Context context) {
		_deviceManager = deviceManager;
		_hardwareManager = hardwareManager;
		_context = context;
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// If an address is saved and the adapter is on, connecting starts here, before any
		// listener can be set.
		startAutoConnection();
	}

	public void setOnStateChangeListener (OnStateChangeListener listener) {
		_listener = listener;
	}

	/**
	 * 自動接続の有効・無効を設定。無効にすると自動接続の試行を止める（接続済みの場合はそのまま）。
	 */
	public synchronized void setAutoConnectionEnabled (boolean enabled) {
		_isAutoConnectionEnabled = enabled;
		if (enabled) {
			startAutoConnection();
		} else {
			// A connected GATT is left open, but with the flag now false its later loss does not
			// reconnect.
			closeContactingDevice();
		}
	}

	/**
	 * デバイスへの接続を開始する。結果はリスナーに通知される。
	 * @return 開始できなかった場合はfalse
	 */
	public synchronized boolean startConnectingDevice (BluetoothDevice device) {
		if (!isAdapterEnabled() || device == null) return false;

		// The old GATT is closed with no disconnect callback, so the listener gets no
		// STATE_DISCONNECTED for it; any late callbacks from it fail the gatt != _gatt checks.
		closeGatt();
		return connect(device, false);
	}

	/**
	 * 接続試行中であれば中止する。
	 */
	public synchronized void closeContactingDevice () {
		if (_gatt != null && !_isConnected) {
			_gatt.close();
			_gatt = null;
		}
	}

	/**
	 * 切断し、記憶したセンサーを忘れる。
	 */
	public synchronized void disconnectDevice () {
		// The address goes first, so when the disconnect arrives, the startAutoConnection in
		// connectionLost finds none and does not reconnect.
		_preferences.edit().remove(KEY_DEVICE_ADDRESS).apply();
		if (_gatt == null) return;

		if (_isConnected) {
			// 切断の通知で後処理を行う
			_gatt.disconnect();
		} else {
			// An attempt is closed silently: no callback follows and the listener is not told.
			closeContactingDevice();
		}
	}

	/**
	 * 接続しているデバイス。接続していなければnull。
	 */
	public synchronized BluetoothDevice getConnectedDevice () {
		return _isConnected ? _gatt.getDevice() : null;
	}

	// ---------- util
	private boolean isAdapterEnabled () {
		BluetoothAdapter adapter = _deviceManager.getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 自動接続が有効で、接続も試行もしていなければ、記憶したセンサーへの接続を開始する。
	 */
	private void startAutoConnection () {
		String address = _preferences.getString(KEY_DEVICE_ADDRESS, null);
		if (!_isAutoConnectionEnabled || _gatt != null || address == null || !isAdapterEnabled()) return;

		// 圏外でも、戻れば接続される
		connect(_deviceManager.getAdapter().getRemoteDevice(address), true);
	}

	private boolean connect (BluetoothDevice device, boolean autoConnect) {
		MethodLog.d("connect %s auto:%b", device.getAddress(), autoConnect);
		_gatt = device.connectGatt(_context, autoConnect, _gattCallback);
		return _gatt != null;
	}

	private void closeGatt () {
		if (_gatt == null) return;

		_gatt.close();
		_gatt = null;
		// HardwareManager is told false only when a full connection ends, matching the single true
		// set in onDescriptorWrite.
		if (_isConnected) {
			_isConnected = false;
			_hardwareManager.setBluetoothSensorConnected(false);
		}
	}

	private void tellState (BluetoothDevice device, int stateCode) {
		OnStateChangeListener listener = _listener;
		if (listener != null) {
			listener.onStateChange(this, device, stateCode);
		}
	}

	/**
	 * 接続が切れた、または失敗した。自動接続が有効なら再接続する。
	 */
	private void connectionLost (BluetoothGatt gatt) {
		MethodLog.d("connection lost %s", gatt.getDevice().getAddress());
		// Closing first means a listener calling getConnectedDevice sees null, and it leaves _gatt
		// null so that startAutoConnection can open a new one.
		closeGatt();
		tellState(gatt.getDevice(), STATE_DISCONNECTED);
		startAutoConnection();
	}

	private void receiveMeasurement (byte[] value) {
		_data.reflect(value);
		int heartRate = _data.getHeartRate();
		// Readings without sensor contact or with a rate of 0 or less pass nothing on, which also
		// keeps the division below from being by zero.
		if (!_data.isSensorContacted() || heartRate <= 0) return;

		// RR間隔が無い場合は心拍数から求める
		int diffTime = _data.getRRInterval();
		if (diffTime <= 0) {
			// For example 75 bpm gives 60000 / 75 = 800 ms; integer division drops the remainder,
			// so 70 bpm gives 857.
			diffTime = 60000 / heartRate;
		}
		_hardwareManager.setHeartRateDiffTime(diffTime);
	}

	private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState) {
			synchronized (BTHeartRateManager.this) {
				// 閉じたGATTからの通知は無視する
				if (gatt != _gatt) return;

				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// Only discovery starts here, whatever the status; the listener hears of the
					// connection after the descriptor write.
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					connectionLost(gatt);
				}
			}
		}

		@Override
		public void onServicesDiscovered (BluetoothGatt gatt, int status) {
			synchronized (BTHeartRateManager.this) {
				if (gatt != _gatt) return;

				BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
				BluetoothGattCharacteristic measurement = (service != null) ? service.getCharacteristic(HEART_RATE_MEASUREMENT) : null;
				BluetoothGattDescriptor config = (measurement != null) ? measurement.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) : null;
				if (status != BluetoothGatt.GATT_SUCCESS || config == null || !gatt.setCharacteristicNotification(measurement, true)) {
					MethodLog.w("heart rate service not available");
					// A manually chosen device has no saved address yet, so with auto connection
					// on, this goes back to the previously saved sensor, if any.
					connectionLost(gatt);
					return;
				}
				// 通知を有効にする。書き込みが終われば接続完了
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(config);
			}
		}

		@Override
		public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (BTHeartRateManager.this) {
				if (gatt != _gatt) return;

				if (status != BluetoothGatt.GATT_SUCCESS) {
					connectionLost(gatt);
					return;
				}
				// Set before the listener call so getConnectedDevice already returns this device;
				// saving the address only at this point means auto connection returns only to
				// sensors that got this far.
				_isConnected = true;
				_preferences.edit().putString(KEY_DEVICE_ADDRESS, gatt.getDevice().getAddress()).apply();
				_hardwareManager.setBluetoothSensorConnected(true);
				tellState(gatt.getDevice(), STATE_CONNECTED);
			}
		}

		@Override
		public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			synchronized (BTHeartRateManager.this) {
				if (gatt != _gatt || !HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) return;

				receiveMeasurement(characteristic.getValue());
			}
		}
	};
}
