/*
 * Drives BluetoothDeviceManager against Robolectric's shadow adapter. One test runs a discovery in
 * which HeartRateSensorStandIn devices answer, filters them by name and checks the state-change
 * records, the per-bond-state lists and the finished callback. It then checks that setDevice moves
 * a newly bonded device into the bonded list. The other test checks that after a declined enable
 * request the manager still searches once the adapter has been switched on outside the app.
 */
package jp.co.altenor.lib.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerTest
{
	@Test
	public void searchListsPolarSensorsByBondStateAndPairingMovesThem()
	{
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		HeartRateSensorStandIn paired = new HeartRateSensorStandIn("Polar H10 A", "00:11:22:33:44:01", 70);
		HeartRateSensorStandIn unpaired = new HeartRateSensorStandIn("Polar H7 B", "00:11:22:33:44:02", 80);
		HeartRateSensorStandIn other = new HeartRateSensorStandIn("HRM-Dual", "00:11:22:33:44:03", 90);
		// Only the first device is bonded before the search, so it is expected in the bonded list
		// and the second in the unbonded one.
		paired.pair();

		BluetoothDeviceManager manager = new BluetoothDeviceManager(context);
		// App's filter: the name contains "Polar"
		manager.setDeviceFilter((m, d) -> d.getName() != null && d.getName().contains("Polar"));
		final List<String> changes = new ArrayList<>();
		final boolean[] finished = new boolean[1];
		// Each change is recorded as "update:old:name"; a newly found device is expected with
		// update 1 and old Integer.MIN_VALUE.
		manager.addOnDeviceStateChangeListener((m, update, old, d) -> changes.add(update + ":" + old + ":" + d.getName()));
		manager.setOnDeviceReceiveFinishedListener(m -> finished[0] = true);

		assertTrue(manager.startReceive(true));
		paired.answerDiscovery(context);
		unpaired.answerDiscovery(context);
		other.answerDiscovery(context);
		// The end of discovery is broadcast by hand and the main looper idled, so the receiver's
		// callbacks have run before the asserts.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("1:" + Integer.MIN_VALUE + ":Polar H10 A", "1:" + Integer.MIN_VALUE + ":Polar H7 B"), changes);
		assertSame(paired.getDevice(), manager.getDeviceWithBondStateAtIndex(BluetoothDevice.BOND_BONDED, 0));
		assertSame(unpaired.getDevice(), manager.getDeviceWithBondStateAtIndex(BluetoothDevice.BOND_NONE, 0));
		assertTrue(finished[0]);

		// connected and bonded: DeviceSettingActivity hands it over with setDevice
		unpaired.pair();
		manager.setDevice(unpaired.getDevice());

		// setDevice on the now bonded device is expected to report update 3 with old state
		// BOND_NONE, leaving two bonded devices and no unbonded ones.
		assertEquals("3:" + BluetoothDevice.BOND_NONE + ":Polar H7 B", changes.get(2));
		assertEquals(2, manager.getDeviceCountWithBondState(BluetoothDevice.BOND_BONDED));
		assertEquals(0, manager.getDeviceCountWithBondState(BluetoothDevice.BOND_NONE));
	}

	@Test
	public void searchWorksOnceBluetoothIsOnAfterADeclinedRequest()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothDeviceManager manager = new BluetoothDeviceManager(activity);

		// DeviceSettingActivity asks to turn Bluetooth on; the user declines, then turns it on in the settings.
		assertTrue(manager.startBluetoothEnabled(activity, 1));
		manager.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertFalse(manager.isEnabled());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		// The setting opened again finds it on and searches.
		assertFalse(manager.startBluetoothEnabled(activity, 1));
		assertTrue(manager.startReceive(true));
	}
}
