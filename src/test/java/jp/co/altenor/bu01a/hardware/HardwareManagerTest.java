package jp.co.altenor.bu01a.hardware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.CustomizeBicycleRecordFinisher;
import standin.BicycleStandIn;

@RunWith(RobolectricTestRunner.class)
public class HardwareManagerTest {
    private static final int NOT_FINISHED = 999;
    private int _reason = NOT_FINISHED;
    private int _rpm = -1;
    private int _pedals;
    private int _error = -1;
    private boolean _offMainThread;

    // The bicycle controller runs on its own thread; its data reaches the listeners on the main looper.
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while(!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The manager App made, with the bicycle's USB identifier, as the screens start its check.
    private HardwareManager startManager(App app) {
        HardwareManager hm = app.getHardwareManager();
        // Bits 0 and 1: the controller sends pedal data and computes rpm itself.
        hm.startCheckConnection(app, (m, r) -> _reason = r, 3, true);
        return hm;
    }

    @Test
    public void bicycleStartsReportsAndStopsWhenUnplugged() throws Exception {
        App app = (App)RuntimeEnvironment.getApplication();
        BicycleStandIn.plugIn(app);
        HardwareManager hm = startManager(app);
        waitFor(() -> _reason != NOT_FINISHED);
        assertEquals(-1, _reason);
        assertEquals(HardwareManager.DEVICE_STATE_DITECTED, hm.getDeviceState());
        assertEquals(1500, hm.getHardwareInfo().getMaxPower());

        HardwareListenerController lc = hm.getListenerController();
        lc.setOnHardwareReceiveRpmListener((t, v) -> {
            _offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            _rpm = v;
        });
        lc.setOnHardwareReceivePedalListener((t, p, h) -> _pedals++);
        lc.addOnHardwareErrorListener(e -> _error = e);
        hm.getBicycleController().startWarmingup();
        BicycleStandIn.setRpm(60);
        waitFor(() -> Math.abs(CalcTool.convertShortRpmToFloat((short)_rpm) - 60) < 2 && _pedals > 0);
        assertFalse(_offMainThread);

        // Once recording runs, a torque set by the app reaches the bicycle as its 'N' command.
        hm.setTorque(2.0f);
        waitFor(() -> BicycleStandIn.getTorque() == Math.round(CalcTool.convertKpToNm(2.0f) * 100));

        BicycleStandIn.sendError(55);
        waitFor(() -> _error == 55);

        // The host's detach broadcast reaches App's receiver, which stops the controller.
        BicycleStandIn.unplug(app);
        waitFor(() -> hm.getBicycleController() == null);
    }

    @Test
    public void anErrorWhileTheRecordFinisherRunsReachesTheApp() throws Exception {
        App app = (App)RuntimeEnvironment.getApplication();
        BicycleStandIn.plugIn(app);
        HardwareManager hm = startManager(app);
        waitFor(() -> _reason != NOT_FINISHED);
        // The check's own session has ended once the bicycle waits for the next warm-up.
        waitFor(() -> hm.getBicycleRecordMode() == BicycleController.RECORD_MODE_PRE_WARMING_UP);
        hm.getListenerController().addOnHardwareErrorListener(e -> _error = e);
        // The customize mode's finisher ramps the torque for some seconds after the record stops.
        hm.setBicycleRecordFinisher(new CustomizeBicycleRecordFinisher());
        hm.startWarmingup();
        BicycleStandIn.setRpm(60);
        waitFor(() -> hm.getBicycleRecordMode() == BicycleController.RECORD_MODE_RECORD);

        hm.finishRecord(1, 0);
        waitFor(() -> hm.getBicycleRecordMode() == BicycleController.RECORD_MODE_FINISHING);
        BicycleStandIn.sendError(55);
        waitFor(() -> _error == 55);
    }

    @Test
    public void checkFailsWithNoBicycle() throws Exception {
        App app = (App)RuntimeEnvironment.getApplication();
        HardwareManager hm = startManager(app);
        waitFor(() -> _reason != NOT_FINISHED);
        assertTrue(_reason >= 0);
        assertNull(hm.getBicycleController());
        assertEquals(HardwareManager.DEVICE_STATE_UNDITECTED, hm.getDeviceState());
    }
}
