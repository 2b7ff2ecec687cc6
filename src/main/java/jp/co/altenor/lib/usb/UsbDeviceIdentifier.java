/*
 * Value set once in the constructor and only read afterwards. Vendor and product IDs are what
 * UsbDeviceManager.findDevice compares; the device type is not compared there.
 */
package jp.co.altenor.lib.usb;

/**
 * USBデバイスの識別情報（ベンダーID、プロダクトID、デバイスの種類）。
 */
public class UsbDeviceIdentifier {

    ////// フィールド

    private int _vendorId;

    private int _productId;

    /** デバイスの種類（コントローラを作るプロバイダが解釈する） */
    private int _deviceType;

    ////// メソッド

    public UsbDeviceIdentifier(int vendorId, int productId, int deviceType) {
        _vendorId = vendorId;
        _productId = productId;
        _deviceType = deviceType;
    }

    public int getVendorId() {
        return _vendorId;
    }

    public int getProductId() {
        return _productId;
    }

    public int getDeviceType() {
        return _deviceType;
    }
}
