/*
 * Pairs a UsbManager and an identifier with the device found for it; only code in this package,
 * such as UsbConnectionChecker, can set the device, and getDevice stays null until a check has
 * located one.
 */
package jp.co.altenor.lib.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * 識別情報に合う1台のUSBデバイスを扱うコントローラ。
 *
 * デバイスは {@link UsbConnectionChecker} が見つけて許可を得たときに設定される。
 */
public class UsbDeviceController {

    ////// フィールド

    private UsbManager _usbManager;

    private UsbDeviceIdentifier _identifier;

    /** 接続確認で見つかったデバイス。未確認なら null */
    private UsbDevice _device;

    ////// メソッド

    public UsbDeviceController(UsbManager usbManager, UsbDeviceIdentifier identifier) {
        _usbManager = usbManager;
        _identifier = identifier;
    }

    public UsbManager getUsbManager() {
        return _usbManager;
    }

    public UsbDeviceIdentifier getIdentifier() {
        return _identifier;
    }

    public UsbDevice getDevice() {
        return _device;
    }

    /**
     * Package-private so callers outside the package cannot replace the device.
     */
    void setDevice(UsbDevice device) {
        _device = device;
    }
}
