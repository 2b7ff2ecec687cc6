/*
 * Builds a UsbFtdiSerialDeviceController for an identifier whose device type equals
 * DEVICE_TYPE_FTDI_SERIAL, and returns null for every other type. The UsbManager is looked up
 * once, in the constructor, and handed to each controller it creates.
 */
package jp.co.altenor.lib.usb.serial.ftdi;

import android.content.Context;
import android.hardware.usb.UsbManager;

import jp.co.altenor.lib.usb.UsbDeviceController;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;

/**
 * FTDI USB-シリアル変換IC用のコントローラを作る。
 */
public class UsbFtdiSerialDeviceProvider {

    /** FTDIシリアルのデバイスの種類 */
    private static final int DEVICE_TYPE_FTDI_SERIAL = 2;

    private UsbManager _usbManager;

    public UsbFtdiSerialDeviceProvider(Context context) {
        _usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * @return 種類がFTDIシリアルならそのコントローラ。それ以外は null。
     */
    public UsbDeviceController createDeviceController(UsbDeviceIdentifier identifier) {
        // A null identifier throws here, because getDeviceType is called without a check.
        if (identifier.getDeviceType() != DEVICE_TYPE_FTDI_SERIAL) {
            return null;
        }
        return new UsbFtdiSerialDeviceController(_usbManager, identifier);
    }
}
