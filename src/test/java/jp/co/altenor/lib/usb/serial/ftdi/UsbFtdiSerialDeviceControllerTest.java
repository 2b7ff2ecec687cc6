/*
 * Opens the FTDI controller on BicycleStandIn after a successful connection check. It writes a 'Q'
 * info request and checks that read returns only whole frames of one letter and eight digits, with
 * the FTDI status bytes removed, including the 'S' answer. After unplugging, read and write are
 * expected to fail and the port to end up closed.
 */
package jp.co.altenor.lib.usb.serial.ftdi;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import jp.co.altenor.lib.usb.UsbConnectionChecker;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;
import jp.co.altenor.lib.usb.UsbDeviceManager;
import standin.BicycleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsbFtdiSerialDeviceControllerTest {

    @Test
    public void frameWrittenIsAnsweredThroughRead() {
        Context context = RuntimeEnvironment.getApplication();
        BicycleStandIn.plugIn(context);
        UsbDeviceManager manager = new UsbDeviceManager();
        manager.init(context, new UsbFtdiSerialDeviceProvider(context));
        UsbFtdiSerialDeviceController ctrl = (UsbFtdiSerialDeviceController) manager.registerDeviceIdentifier(
                new UsbDeviceIdentifier(1027, 24597, 2));
        ctrl.setBaud(230400);
        ctrl.setDataBit(8);
        ctrl.setBitMode((byte) 32);
        int[] result = { -1 };
        UsbConnectionChecker checker = new UsbConnectionChecker(manager, context, (c, code) -> result[0] = code, true);
        checker.registerUsbDeviceController(ctrl);
        checker.startCheckConnection();
        assertEquals(0, result[0]);

        assertTrue(ctrl.openPort());
        ctrl.setBitModeValue((byte) -96);
        // BicycleStandIn answers the pin read with what was last set, masked with 0x0A, so the bit
        // of value 4 always reads back as 0.
        assertEquals(0, ctrl.getBitModeValue() & 4);
        // Asks for info parameter 4, which BicycleStandIn answers for hardware type 1 as 'S', the
        // parameter in three digits and 12749 in five digits: S00412749.
        assertTrue(ctrl.write("Q00004\n".getBytes(StandardCharsets.US_ASCII)));
        byte[] buf = new byte[1024];
        // Each IN packet from BicycleStandIn begins with two status bytes; 'T' frames can arrive
        // too, so the pattern allows several frames.
        int count = ctrl.read(buf);
        String text = new String(buf, 0, count, StandardCharsets.US_ASCII);
        // Only whole frames: the FTDI status bytes are gone.
        assertTrue(text, text.matches("([A-Z][0-9]{8}\n)+"));
        assertTrue(text, text.contains("S00412749\n"));

        BicycleStandIn.unplug(context);
        // After unplug the old connection's bulk transfers return -1, so read is expected to give
        // 0 or less and write to fail.
        assertTrue(ctrl.read(buf) <= 0);
        assertFalse(ctrl.write("E00000\n".getBytes(StandardCharsets.US_ASCII)));
        ctrl.closePort();
        assertFalse(ctrl.isPortOpened());
    }
}
