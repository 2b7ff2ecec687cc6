/*
 * Checks UsbConnectionChecker's result codes with a UsbDeviceManager using the FTDI provider and
 * BicycleStandIn as the attached device. The codes checked are 0 when the device is found with
 * permission and 2 when none is attached. When permission has to be asked, the broadcast answer is
 * expected to give 1 on refusal and 0 on grant. The callback stores the code in _result, whose
 * start value of -100 shows that no result has arrived yet.
 */
package jp.co.altenor.lib.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.lib.usb.serial.ftdi.UsbFtdiSerialDeviceProvider;
import standin.BicycleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsbConnectionCheckerTest {

    private Context _context;
    private UsbDeviceController _ctrl;
    private UsbConnectionChecker _checker;
    private int _result = -100;

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        UsbDeviceManager manager = new UsbDeviceManager();
        manager.init(_context, new UsbFtdiSerialDeviceProvider(_context));
        // The identifier ending in 1 is expected to yield null, while the one ending in 2 yields a
        // controller; 1027 and 24597 are the vendor and product ids BicycleStandIn declares.
        assertNull(manager.registerDeviceIdentifier(new UsbDeviceIdentifier(1027, 24597, 1)));
        _ctrl = manager.registerDeviceIdentifier(new UsbDeviceIdentifier(1027, 24597, 2));
        _checker = new UsbConnectionChecker(manager, _context, (checker, code) -> _result = code, true);
        _checker.registerUsbDeviceController(_ctrl);
    }

    @Test
    public void foundWithPermissionSucceeds() {
        // plugIn registers the device with permission already granted, so the check completes at
        // once and the controller holds that same UsbDevice.
        UsbDevice device = BicycleStandIn.plugIn(_context);
        _checker.startCheckConnection();
        assertEquals(0, _result);
        assertSame(device, _ctrl.getDevice());
    }

    @Test
    public void notFoundFails() {
        _checker.startCheckConnection();
        assertEquals(2, _result);
    }

    @Test
    public void permissionIsAskedAndTheAnswerDecides() {
        UsbDevice device = BicycleStandIn.plugIn(_context);
        UsbManager usbManager = (UsbManager) _context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).revokePermission(device, _context.getPackageName());

        _checker.startCheckConnection();
        // With permission revoked the checker must ask, so no result is expected until the answer
        // is broadcast.
        assertEquals(-100, _result);
        answer(device, false);
        assertEquals(1, _result);

        _checker.startCheckConnection();
        // On the second attempt the shadow manager records the grant before the positive answer is
        // sent, so the follow-up check succeeds.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        answer(device, true);
        assertEquals(0, _result);
    }

    /** What the system sends back after the user answers the permission dialog. */
    private void answer(UsbDevice device, boolean granted) {
        // The broadcast is limited to this package and carries the device and the granted flag;
        // idling the looper delivers it to the checker's receiver.
        _context.sendBroadcast(new Intent(UsbConnectionChecker.ACTION_USB_PERMISSION).setPackage(_context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(_context.getMainLooper()).idle();
    }
}
