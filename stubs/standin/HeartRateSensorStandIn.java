package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN, not the app's code: a Bluetooth LE heart-rate sensor (a chest strap whose name
 * contains "Polar"), for Robolectric (tests and the start), on Robolectric's Bluetooth shadows.
 * It is a remote device of the default adapter. It answers a running discovery with ACTION_FOUND,
 * can be paired, and serves each GATT connection the app opens to it: the Heart Rate service
 * (0x180D) with the Heart Rate Measurement characteristic (0x2A37, notify) and its client
 * configuration descriptor (0x2902). Each beat() sends, to every connection that enabled
 * notifications, a measurement of the rate it keeps: flags 0x16 (8-bit rate, contact detected,
 * one RR interval), the rate, and the RR interval in 1/1024 s. goAway() drops its connections as
 * a sensor out of range does; while away it answers no connection, and comeBack() completes the
 * attempts still open.
 */
public class HeartRateSensorStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor
{
	public static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice _device;
	private final List<BluetoothGatt> _gatts = new ArrayList<>();
	private int _rate;
	private boolean _isAway;

	public HeartRateSensorStandIn(String name, String address, int rate)
	{
		_device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice device = shadowOf(_device);
		device.setName(name);
		device.setType(BluetoothDevice.DEVICE_TYPE_LE);
		device.setGattConnectionInterceptor(this);
		_rate = rate;
	}

	public BluetoothDevice getDevice()
	{
		return _device;
	}

	public void setRate(int bpm)
	{
		_rate = bpm;
	}

	/** Bonds with the tablet: it is then among the adapter's bonded devices. */
	public void pair()
	{
		shadowOf(_device).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(_device);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/** Answers the adapter's inquiry, if it is discovering and the sensor is in range. */
	public void answerDiscovery(Context context)
	{
		if (_isAway || !BluetoothAdapter.getDefaultAdapter().isDiscovering()) return;
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, _device);
		found.putExtra(BluetoothDevice.EXTRA_NAME, _device.getName());
		context.sendBroadcast(found);
	}

	/** A connectGatt to this device: offer the Heart Rate service and accept the link (on the main looper). */
	@Override
	public void onNewGattConnection(BluetoothGatt gatt)
	{
		BluetoothGattService service = new BluetoothGattService(HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(HEART_RATE_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(measurement);

		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(measurement);
		_gatts.add(gatt);
		// the link comes up later, as on a device
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!_isAway && !shadow.isClosed() && !shadow.isConnected()) {
				shadow.notifyConnection(_device.getAddress());
			}
		});
	}

	/** Sends one measurement of the kept rate to each connection that enabled notifications. */
	public void beat()
	{
		if (_isAway) return;
		int rr = Math.round(60.0f * 1024.0f / _rate);
		byte[] value = { 0x16, (byte)_rate, (byte)(rr & 0xff), (byte)(rr >> 8) };
		for (BluetoothGatt gatt : new ArrayList<>(_gatts)) {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
			if (shadow.isClosed() || !shadow.isConnected() || service == null) continue;
			BluetoothGattCharacteristic measurement = service.getCharacteristic(HEART_RATE_MEASUREMENT);
			byte[] config = measurement.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG).getValue();
			if (!Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) continue;
			measurement.setValue(value);
			shadow.getGattCallback().onCharacteristicChanged(gatt, measurement, value);
		}
	}

	/** Out of range: every open link is lost. */
	public void goAway()
	{
		_isAway = true;
		for (BluetoothGatt gatt : new ArrayList<>(_gatts)) {
			if (shadowOf(gatt).isConnected()) {
				shadowOf(gatt).notifyDisconnection(_device.getAddress());
			}
		}
	}

	/** Back in range: the attempts still open (not closed by the app) connect. */
	public void comeBack()
	{
		_isAway = false;
		for (BluetoothGatt gatt : new ArrayList<>(_gatts)) {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			if (!shadow.isClosed() && !shadow.isConnected()) {
				shadow.notifyConnection(_device.getAddress());
			}
		}
	}
}
