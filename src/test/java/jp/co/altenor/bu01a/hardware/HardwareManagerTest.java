package jp.co.altenor.bu01a.hardware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;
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

    private HardwareManager startManager(Context context) {
        // As App.onCreate does before it creates the manager.
        CalcTool.init(context.getResources());
        Preferences prefs = Preferences.initDefault(PreferenceManager.getDefaultSharedPreferences(context));
        AppMode.setCurrentAppModeWithModel(prefs.getModel());
        ModeDelegate.init(context.getResources());
        ValueCenter.createDefault(context);
        HardwareManager hm = new HardwareManager(context);
        assertTrue(hm.setBicycleDeviceIdentifier(new UsbDeviceIdentifier(1027, 24597, 2)));
        // Bits 0 and 1: the controller sends pedal data and computes rpm itself.
        hm.startCheckConnection(context, (m, r) -> _reason = r, 3, true);
        return hm;
    }

    @Test
    public void bicycleStartsReportsAndStopsWhenUnplugged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BicycleStandIn.plugIn(context);
        HardwareManager hm = startManager(context);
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

        BicycleStandIn.unplug(context);
        hm.deviceDetached();
        waitFor(() -> hm.getBicycleController() == null);
    }

    @Test
    public void checkFailsWithNoBicycle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HardwareManager hm = startManager(context);
        waitFor(() -> _reason != NOT_FINISHED);
        assertTrue(_reason >= 0);
        assertNull(hm.getBicycleController());
        assertEquals(HardwareManager.DEVICE_STATE_UNDITECTED, hm.getDeviceState());
    }
}
