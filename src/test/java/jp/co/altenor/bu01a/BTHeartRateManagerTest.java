/*
 * Robolectric test that follows a heart rate from a Bluetooth sensor through BTHeartRateManager to
 * the hardware layer's heart-rate listener. It first waits for the bicycle's connection check to
 * finish. It then connects the sensor and feeds beats until the reported rate is near the sensor's
 * rate. Finally it drops the sensor and checks that the bicycle controller no longer reports it
 * connected. Callbacks write into the fields, which waitFor polls.
 */
package jp.co.altenor.bu01a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.co.altenor.bu01a.hardware.HardwareManager;
import standin.BicycleStandIn;
import standin.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class BTHeartRateManagerTest {
    /**
     * Starting values that the waits compare against; a callback that changes one of them ends the
     * matching wait.
     */
    private int _state = -1;
    private float _heartRate = -1;
    private int _started = 999;

    private void waitFor(BooleanSupplier condition, Runnable eachTurn) throws InterruptedException {
        // Polls for up to 8 s; each turn runs eachTurn, lets the main looper run its posted work,
        // then sleeps 50 ms, and the final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 8000;
        while(!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            eachTurn.run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sensorRateReachesTheHardwareLayerUntilItGoesAway() throws Exception {
        // The managers that App.onCreate made: the hardware manager with the bicycle's identifier,
        // and the heart-rate manager over the Bluetooth device manager.
        App app = (App)RuntimeEnvironment.getApplication();
        HardwareManager hm = app.getHardwareManager();
        BTHeartRateManager manager = app.getHeartRateManager();
        BicycleStandIn.plugIn(app);
        // The result lambda sets _started, so the wait below ends once any result arrives,
        // whatever its value.
        hm.startCheckConnection(app, (m, r) -> _started = r, 3, true);
        waitFor(() -> _started != 999, () -> {});
        hm.setHeartRatePulseEnabled(true);
        hm.getListenerController().setOnHardwareReceiveHeartRateListener(
                (hr, state, first) -> _heartRate = CalcTool.convertIntHeartRateToFloat(hr));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn("Polar H10", "00:11:22:33:44:55", 120);
        manager.setOnStateChangeListener((m, device, state) -> _state = state);
        assertTrue(manager.startConnectingDevice(sensor.getDevice()));
        waitFor(() -> _state == 4, () -> {});
        assertTrue(hm.getBicycleController().isBluetoothSensorConnected());

        // Each turn sends one beat; a reading within 3 of 120, such as 118.5, ends the wait.
        waitFor(() -> Math.abs(_heartRate - 120) < 3, sensor::beat);

        sensor.goAway();
        // The state listener must report 5 before the bicycle controller's flag is checked.
        waitFor(() -> _state == 5, () -> {});
        assertFalse(hm.getBicycleController().isBluetoothSensorConnected());
    }
}
