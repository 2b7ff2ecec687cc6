package standin;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN, not the app's code: the exercise bicycle at the far end of the FTDI USB serial line,
 * for Robolectric (tests and the start). It is a shadow of UsbDeviceConnection, registered in
 * src/test/resources/robolectric.properties, and plays the FTDI chip (vendor control requests,
 * CBUS pins, two status bytes at the head of each 64-byte IN packet) and the bicycle behind it.
 * The bicycle answers what BicycleIO sends, in BicycleIO's frames: a 'T' frame of its clock
 * (1/32768 s) every 100 ms, which also ends the app's pre-warm-up, an 'S' frame for each 'Q'
 * info request, 'P' frames (pulse pointer, position of 60, low 16 bits of the clock) at the
 * pedalling rate it keeps, and an 'X' frame on demand. It keeps the torque ('N', 0.01 Nm) or
 * power ('W') last commanded. There is one bicycle: plugIn attaches it and resets its state.
 */
@Implements(UsbDeviceConnection.class)
public class BicycleStandIn {

    public static final int VENDOR_ID = 1027;
    public static final int PRODUCT_ID = 24597;

    private static final int PACKET_SIZE = 64;
    private static final long TICKS_PER_SECOND = 1 << 15;
    private static final long TIME_FRAME_TICKS = TICKS_PER_SECOND / 10;
    private static final int POSITION_COUNT = 60;

    private static final Object LOCK = new Object();
    private static UsbDevice _device;
    private static boolean _isPlugged;
    private static long _startNanos;
    private static final StringBuilder _output = new StringBuilder();
    private static long _nextTimeTicks;
    private static long _nextPedalTicks;
    private static int _pulseCount;
    private static float _rpm;
    private static int _hardwareType;
    private static int _torque;
    private static int _power;
    private static int _pinValue;
    // Each plugIn is a new attachment: connections opened before it are dead, as after a real re-plug.
    private static int _plugCount;
    private int _plug;

    /**
     * Attaches the bicycle to the host (ShadowUsbManager) with permission granted.
     */
    public static UsbDevice plugIn(Context context) {
        synchronized (LOCK) {
            _isPlugged = true;
            _plugCount++;
            _startNanos = System.nanoTime();
            _output.setLength(0);
            _nextTimeTicks = 0;
            _pulseCount = 0;
            _rpm = 0;
            _hardwareType = 1;
            _torque = -1;
            _power = -1;
            _pinValue = 0;
        }
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0);
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0xFF, 0xFF);
        intf.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 45);
        config.setInterfaces(new Parcelable[] { intf });
        _device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "FTDI",
                "Bicycle stand-in", "10.00", new UsbConfiguration[] { config }, "STANDIN", false, false, false,
                false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "STANDIN";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(_device, true);
        return _device;
    }

    /**
     * Pulls the cable: transfers fail from now on, and the host sends ACTION_USB_DEVICE_DETACHED.
     */
    public static void unplug(Context context) {
        synchronized (LOCK) {
            _isPlugged = false;
        }
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(_device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, _device));
    }

    /** Sets the pedalling rate, in revolutions per minute. */
    public static void setRpm(float rpm) {
        synchronized (LOCK) {
            _rpm = rpm;
            _nextPedalTicks = nowTicks();
        }
    }

    /** Sets the machine type reported for info parameter 0. */
    public static void setHardwareType(int type) {
        synchronized (LOCK) {
            _hardwareType = type;
        }
    }

    /** Queues an 'X' error frame. */
    public static void sendError(int code) {
        synchronized (LOCK) {
            appendFrame('X', code, 3, 0);
        }
    }

    /** The torque last commanded in 0.01 Nm, or -1 after a power command. */
    public static int getTorque() {
        synchronized (LOCK) {
            return _torque;
        }
    }

    /** The power last commanded in W, or -1 after a torque command. */
    public static int getPower() {
        synchronized (LOCK) {
            return _power;
        }
    }

    /** Whether this connection is to the bicycle as plugged in now. */
    private boolean isLive() {
        if (_plug == 0) {
            _plug = _plugCount;
        }
        return _isPlugged && _plug == _plugCount;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        synchronized (LOCK) {
            return isLive();
        }
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        synchronized (LOCK) {
            return isLive();
        }
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
            int length, int timeout) {
        synchronized (LOCK) {
            if (!isLive()) {
                return -1;
            }
            switch (request) {
                case 0x0B:
                    _pinValue = value & 0xFF;
                    return 0;
                case 0x0C:
                    // No pulse sensor on CBUS2: the outputs read back, the inputs read low.
                    buffer[offset] = (byte) (_pinValue & 0x0A);
                    return 1;
                default:
                    return 0;
            }
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (LOCK) {
            if (!isLive()) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                receive(buffer, offset, length);
                return length;
            }
            advance();
            int pos = 0;
            do {
                buffer[offset + pos++] = 0x01;
                buffer[offset + pos++] = 0x60;
                int count = Math.min(Math.min(PACKET_SIZE - 2, length - pos), _output.length());
                for (int i = 0; i < count; i++) {
                    buffer[offset + pos++] = (byte) _output.charAt(i);
                }
                _output.delete(0, count);
            } while (_output.length() > 0 && length - pos > 2);
            return pos;
        }
    }

    private static long nowTicks() {
        return (System.nanoTime() - _startNanos) * TICKS_PER_SECOND / 1000000000L;
    }

    /** Makes the time and pedal frames due up to now, in time order. */
    private static void advance() {
        long now = nowTicks();
        long pedalTicks = _rpm > 0 ? (long) (TICKS_PER_SECOND * 60 / (_rpm * POSITION_COUNT)) : 0;
        while (true) {
            long nextPedal = pedalTicks > 0 ? _nextPedalTicks : Long.MAX_VALUE;
            if (Math.min(_nextTimeTicks, nextPedal) > now) {
                break;
            }
            if (_nextTimeTicks <= nextPedal) {
                appendFrame('T', (int) (_nextTimeTicks >> 24) & 0xFF, 3, (int) (_nextTimeTicks >> 8) & 0xFFFF);
                _nextTimeTicks += TIME_FRAME_TICKS;
            } else {
                _output.append('P').append(_pulseCount % 10);
                appendDigits(_pulseCount % POSITION_COUNT, 2);
                appendDigits((int) (nextPedal & 0xFFFF), 5);
                _output.append('\n');
                _pulseCount++;
                _nextPedalTicks += pedalTicks;
            }
        }
    }

    /** Reads the app's frames: one letter, five digits and a newline. */
    private static void receive(byte[] buffer, int offset, int length) {
        for (int i = offset; i + 6 < offset + length; i++) {
            if (buffer[i] < 'A' || buffer[i] > 'Z' || buffer[i + 6] != '\n') {
                continue;
            }
            int value = Integer.parseInt(new String(buffer, i + 1, 5));
            switch (buffer[i]) {
                case 'N':
                    _torque = value;
                    _power = -1;
                    break;
                case 'W':
                    _power = value;
                    _torque = -1;
                    break;
                case 'E':
                    _torque = 0;
                    _power = -1;
                    break;
                case 'Q':
                    if (value <= 9) {
                        appendFrame('S', value, 3, info(value));
                    }
                    break;
            }
            i += 6;
        }
    }

    /** Info parameters: type, -, positions x100, weight slider type, max torque 0.01 Nm, max W, rotor and stator 0.1 degC, sensor state (both connected). */
    private static int info(int param) {
        boolean large = _hardwareType == 2;
        switch (param) {
            case 0: return _hardwareType;
            case 2: return POSITION_COUNT * 100;
            case 4: return large ? 15691 : 12749;
            case 5: return large ? 2200 : 1500;
            case 6:
            case 7: return 250;
            case 8: return 3;
            default: return 0;
        }
    }

    private static void appendFrame(char code, int value, int valueDigits, int total) {
        _output.append(code);
        appendDigits(value, valueDigits);
        appendDigits(total, 5);
        _output.append('\n');
    }

    private static void appendDigits(int value, int digits) {
        String text = Integer.toString(value);
        for (int i = text.length(); i < digits; i++) {
            _output.append('0');
        }
        _output.append(text);
    }
}
