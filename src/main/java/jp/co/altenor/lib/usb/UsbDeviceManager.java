/*
 * Fetches the system UsbManager in init and holds the FTDI provider that turns identifiers into
 * controllers. findDevice scans the currently attached devices for the first vendor and product
 * match, and UsbConnectionChecker uses it together with getUsbManager to check and request access.
 * init must run first; before it, findDevice returns null.
 */
package jp.co.altenor.lib.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import jp.co.altenor.lib.usb.serial.ftdi.UsbFtdiSerialDeviceProvider;
import jp.co.altenor.lib.util.MethodLog;

/**
 * USBデバイスの管理。識別情報を登録してコントローラを得る。
 */
public class UsbDeviceManager {

    ////// フィールド

    private UsbManager _usbManager;

    /** コントローラの生成元 */
    private UsbFtdiSerialDeviceProvider _provider;

    ////// メソッド

    /**
     * @param context コンテキスト。
     * @param provider 識別情報からコントローラを作るプロバイダ。
     */
    public void init(Context context, UsbFtdiSerialDeviceProvider provider) {
        _usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        _provider = provider;
    }

    public UsbManager getUsbManager() {
        return _usbManager;
    }

    /**
     * 識別情報を登録する。
     *
     * @return 作られたコントローラ。プロバイダが扱えない種類なら null。
     */
    public UsbDeviceController registerDeviceIdentifier(UsbDeviceIdentifier identifier) {
        // A null controller is logged and still returned, so callers must check it.
        UsbDeviceController ctrl = _provider.createDeviceController(identifier);
        if (ctrl == null) {
            MethodLog.e("扱えないデバイスの種類(%d)", identifier.getDeviceType());
        }
        return ctrl;
    }

    /**
     * 接続中のデバイスから識別情報に合うものを探す。
     *
     * @return 見つかったデバイス。無ければ null。
     */
    public UsbDevice findDevice(UsbDeviceIdentifier identifier) {
        if (_usbManager == null) {
            return null;
        }
        // The device map's iteration order decides which match wins when two attached devices
        // share IDs.
        for (UsbDevice device : _usbManager.getDeviceList().values()) {
            if (device.getVendorId() == identifier.getVendorId()
                    && device.getProductId() == identifier.getProductId()) {
                return device;
            }
        }
        return null;
    }
}
