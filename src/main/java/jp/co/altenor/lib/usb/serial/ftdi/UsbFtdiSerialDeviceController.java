/*
 * Drives an FTDI USB-serial chip with vendor control requests and bulk transfers. The line
 * settings are only stored by their setters; openPort claims interface 0, finds its bulk IN and
 * OUT endpoints, resets the chip and sends baud rate and line format, then the bit mode. read
 * strips the status header from each received packet, and write sends a buffer in one transfer.
 * Most methods read _connection once into a local, so the null check and the later use see the
 * same object.
 */
package jp.co.altenor.lib.usb.serial.ftdi;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import jp.co.altenor.lib.usb.UsbDeviceController;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;
import jp.co.altenor.lib.util.MethodLog;

/**
 * FTDI USB-シリアル変換IC のコントローラ。
 *
 * 回線の設定は保持しておき、{@link #openPort()} で機器に送る。
 * 読み書きはバルク転送で行い、切断後は例外を出さずに失敗を返す。
 */
public class UsbFtdiSerialDeviceController extends UsbDeviceController {

    ////// 定数

    private static final int REQUEST_TYPE_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
    private static final int REQUEST_TYPE_IN = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_IN;

    /** FTDI ベンダーリクエスト */
    private static final int REQUEST_RESET = 0x00;
    private static final int REQUEST_SET_BAUD_RATE = 0x03;
    private static final int REQUEST_SET_DATA = 0x04;
    private static final int REQUEST_SET_BITMODE = 0x0B;
    private static final int REQUEST_READ_PINS = 0x0C;

    /** 受信パケットの頭に付くモデムステータスのバイト数 */
    private static final int STATUS_SIZE = 2;

    /**
     * Timeouts in milliseconds; the short read timeout keeps read from blocking long when no data
     * waits.
     */
    private static final int CONTROL_TIMEOUT = 100;
    private static final int READ_TIMEOUT = 5;
    private static final int WRITE_TIMEOUT = 100;

    /** FT232R/FT-X の基準クロックを 16 分周した値 */
    private static final int BAUD_BASE = 3000000;

    /** 除数の 1/8 単位の端数をビットに変換するテーブル */
    private static final int[] FRACTION_CODES = { 0, 3, 2, 4, 1, 5, 6, 7 };

    ////// フィールド

    private int _baud;
    /**
     * Stored only; changes made after openPort reach the chip at the next openPort.
     */
    private int _dataBit;
    private int _stopBit;
    private int _parity;
    /**
     * Unlike the line settings, the setters resend these at once while the port is open.
     */
    private byte _bitMode;
    private byte _bitModeValue;

    private UsbDeviceConnection _connection;
    private UsbInterface _interface;
    private UsbEndpoint _inEndpoint;
    private UsbEndpoint _outEndpoint;

    /** ステータス付きの受信バッファ */
    private byte[] _packetBuffer;

    /**
     * One-byte buffer for pin reads, also the lock that serializes them.
     */
    private byte[] _pinBuffer = new byte[1];

    ////// メソッド

    public UsbFtdiSerialDeviceController(UsbManager usbManager, UsbDeviceIdentifier identifier) {
        super(usbManager, identifier);
    }

    public void setBaud(int baud) {
        _baud = baud;
    }

    public void setDataBit(int dataBit) {
        _dataBit = dataBit;
    }

    /**
     * @param stopBit 0:1ビット 1:1.5ビット 2:2ビット。
     */
    public void setStopBit(int stopBit) {
        _stopBit = stopBit;
    }

    /**
     * @param parity 0:なし 1:奇数 2:偶数 3:マーク 4:スペース。
     */
    public void setParity(int parity) {
        _parity = parity;
    }

    /**
     * ビットモード（0x20 は CBUS ビットバン）を設定する。開いているときはすぐ送る。
     */
    public void setBitMode(byte bitMode) {
        _bitMode = bitMode;
        if (isPortOpened()) {
            sendBitMode();
        }
    }

    /**
     * CBUS ピンの値（上位4ビットが出力方向、下位4ビットが出力値）を設定する。
     */
    public void setBitModeValue(byte value) {
        _bitModeValue = value;
        if (isPortOpened()) {
            sendBitMode();
        }
    }

    /**
     * CBUS ピンの状態を読む。
     *
     * @return ピンの状態。読めないときは 0。
     */
    public byte getBitModeValue() {
        // Local copy so a concurrent closePort cannot null the field between the check and the
        // transfer.
        UsbDeviceConnection connection = _connection;
        if (connection == null) {
            return 0;
        }
        synchronized (_pinBuffer) {
            // A failed or short transfer reads as 0, the same value as all pins low.
            if (connection.controlTransfer(REQUEST_TYPE_IN, REQUEST_READ_PINS, 0, 0, _pinBuffer, 1, CONTROL_TIMEOUT) != 1) {
                return 0;
            }
            return _pinBuffer[0];
        }
    }

    public boolean isPortOpened() {
        return _connection != null;
    }

    /**
     * ポートを開いて、保持している回線の設定を送る。
     *
     * @return 開けたら true。
     */
    public synchronized boolean openPort() {
        // An already open port returns false instead of being reopened.
        if (_connection != null) {
            return false;
        }
        UsbDevice device = getDevice();
        // No device yet (check not run or nothing found) or no interfaces: nothing to open.
        if (device == null || device.getInterfaceCount() == 0) {
            return false;
        }
        // openDevice returns null when, for example, permission has not been granted.
        UsbDeviceConnection connection = getUsbManager().openDevice(device);
        if (connection == null) {
            MethodLog.e("デバイスを開けない");
            return false;
        }
        // Only the first interface is used.
        UsbInterface intf = device.getInterface(0);
        UsbEndpoint inEndpoint = null;
        UsbEndpoint outEndpoint = null;
        // Keeps the last bulk IN and last bulk OUT endpoint seen; endpoints of other types are
        // skipped.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = ep;
            } else {
                outEndpoint = ep;
            }
        }
        // claimInterface is only tried once both endpoints exist, and force true detaches a kernel
        // driver holding the interface; on any failure the connection is closed so nothing stays
        // open.
        if (inEndpoint == null || outEndpoint == null || !connection.claimInterface(intf, true)) {
            MethodLog.e("インターフェースを使えない");
            connection.close();
            return false;
        }
        int baudValue = createBaudValue(_baud);
        // Data bits go in bits 0-7, parity from bit 8 and stop bits from bit 11; 8 data bits, no
        // parity, 1 stop bit gives 8, while 8 bits, even parity, 2 stop bits gives 8 | 512 | 4096
        // = 4616.
        int lineValue = _dataBit | (_parity << 8) | (_stopBit << 11);
        // Reset, then baud, then line format; the chain stops at the first negative result, which
        // is how controlTransfer signals failure.
        if (connection.controlTransfer(REQUEST_TYPE_OUT, REQUEST_RESET, 0, 0, null, 0, CONTROL_TIMEOUT) < 0
                || connection.controlTransfer(REQUEST_TYPE_OUT, REQUEST_SET_BAUD_RATE, baudValue & 0xFFFF, baudValue >>> 16, null, 0, CONTROL_TIMEOUT) < 0
                || connection.controlTransfer(REQUEST_TYPE_OUT, REQUEST_SET_DATA, lineValue, 0, null, 0, CONTROL_TIMEOUT) < 0) {
            MethodLog.e("回線を設定できない");
            // Release and close in reverse order of setup before giving up.
            connection.releaseInterface(intf);
            connection.close();
            return false;
        }
        // _connection is assigned after the other fields because it is what marks the port open to
        // the other methods.
        _interface = intf;
        _inEndpoint = inEndpoint;
        _outEndpoint = outEndpoint;
        _connection = connection;
        // Sent after _connection is set, since sendBitMode does nothing while it is null.
        sendBitMode();
        return true;
    }

    public synchronized void closePort() {
        UsbDeviceConnection connection = _connection;
        if (connection == null) {
            return;
        }
        // Cleared before closing so isPortOpened reports closed before the connection goes away.
        _connection = null;
        connection.releaseInterface(_interface);
        connection.close();
    }

    /**
     * 受信したデータを、パケットごとのステータスを除いて buf に入れる。待たずに戻る。
     *
     * @return 入れたバイト数。無いときや失敗したときは 0 以下。
     */
    public int read(byte[] buf) {
        UsbDeviceConnection connection = _connection;
        UsbEndpoint ep = _inEndpoint;
        if (connection == null) {
            return -1;
        }
        // Each packet starts with STATUS_SIZE status bytes, so only packetSize - 2 bytes per
        // packet reach buf.
        int packetSize = ep.getMaxPacketSize();
        // ステータスを除いた分が buf に収まるパケット数だけ受け取る。
        int length = buf.length / (packetSize - STATUS_SIZE) * packetSize;
        // Example: 64-byte packets and a 124-byte buf give 124 / 62 = 2 packets, length 128; a buf
        // under 62 bytes gives length 0. The buffer only grows and is reused across reads.
        if (_packetBuffer == null || _packetBuffer.length < length) {
            _packetBuffer = new byte[length];
        }
        // Takes whatever arrived within the short timeout; a negative size means failure.
        int size = connection.bulkTransfer(ep, _packetBuffer, length, READ_TIMEOUT);
        int count = 0;
        // Example: size 66 with 64-byte packets gives 62 bytes from the first packet and none from
        // the 2-byte tail, so a status-only packet adds nothing.
        for (int pos = 0; pos < size; pos += packetSize) {
            int dataSize = Math.min(packetSize, size - pos) - STATUS_SIZE;
            if (dataSize > 0) {
                System.arraycopy(_packetBuffer, pos + STATUS_SIZE, buf, count, dataSize);
                count += dataSize;
            }
        }
        // A failed transfer returns its negative code; otherwise the stripped count, which is 0
        // when only status bytes came.
        return size < 0 ? size : count;
    }

    /**
     * @return すべて書けたら true。
     */
    public boolean write(byte[] buf) {
        UsbDeviceConnection connection = _connection;
        if (connection == null) {
            return false;
        }
        // One transfer: a partial write gives false without telling how much was sent.
        return connection.bulkTransfer(_outEndpoint, buf, buf.length, WRITE_TIMEOUT) == buf.length;
    }

    private void sendBitMode() {
        UsbDeviceConnection connection = _connection;
        if (connection != null) {
            // Mode goes in the high byte and pin value in the low byte of wValue; masking with
            // 0xFF stops sign extension, so mode 0x20 and value (byte)0xF1 give 0x20F1. The
            // transfer's result is not checked.
            connection.controlTransfer(REQUEST_TYPE_OUT, REQUEST_SET_BITMODE, (_bitMode & 0xFF) << 8 | (_bitModeValue & 0xFF), 0, null, 0, CONTROL_TIMEOUT);
        }
    }

    /**
     * ボーレートを FTDI の除数の値（下位16ビットが wValue、上位が wIndex）にする。
     */
    private static int createBaudValue(int baud) {
        // 除数を 1/8 単位で丸める。除数 1 と 1.5 は特別な値になる。
        int divisor8 = (BAUD_BASE * 8 + baud / 2) / baud;
        // divisor8 is the divisor in eighths, rounded to nearest. Example: 9600 baud gives
        // (24000000 + 4800) / 9600 = 2500, a divisor of 312.5; 3000000 baud gives 8 and returns 0,
        // and 2000000 baud gives 12 and returns 1.
        if (divisor8 <= 8) {
            return 0;
        }
        if (divisor8 <= 12) {
            return 1;
        }
        // Whole part in the low bits, the eighths mapped through FRACTION_CODES into bits 14-16;
        // 9600 gives 312 | (FRACTION_CODES[4] << 14) = 312 | 16384 = 16696, all in wValue with
        // wIndex 0, while an eighths value of 7 sets bit 16, which openPort sends as wIndex 1.
        return (divisor8 >> 3) | (FRACTION_CODES[divisor8 & 7] << 14);
    }
}
