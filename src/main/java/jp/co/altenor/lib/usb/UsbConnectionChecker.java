/*
 * Walks the registered controllers in order, looking each one's device up through UsbDeviceManager
 * and storing it on the controller. _index is the shared cursor: checkNext loops synchronously
 * while permission is already held, and when a device lacks it, registers a receiver, asks
 * UsbManager and returns; the receiver's callback resumes checkNext at the next index. The first
 * missing device or refused permission ends the walk, and finish passes the code to the listener.
 */
package jp.co.altenor.lib.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.lib.util.MethodLog;

/**
 * 登録されたコントローラのデバイスが接続されているかを順に調べ、使用の許可を得る。
 *
 * 結果は {@link OnFinishListener#onFinish} に一度だけ通知される。
 * 0: すべて見つかり許可がある、1: 許可されなかった、2: 見つからない。
 */
public class UsbConnectionChecker {

    ////// ネストクラス

    /**
     * 確認終了の通知を受け取る。
     */
    public interface OnFinishListener {
        void onFinish(UsbConnectionChecker checker, int errorCode);
    }

    ////// 定数

    private static final int RESULT_SUCCEED = 0;
    private static final int RESULT_PERMISSION_DENIED = 1;
    private static final int RESULT_NOT_FOUND = 2;

    /** 許可の結果を受け取るアクション */
    static final String ACTION_USB_PERMISSION = "jp.co.altenor.lib.usb.USB_PERMISSION";

    ////// フィールド

    private UsbDeviceManager _manager;

    private Context _context;

    private OnFinishListener _listener;

    /** 許可が無いとき、許可を求めるかどうか */
    private boolean _isPermissionRequested;

    private List<UsbDeviceController> _controllerList;

    /** 確認中のコントローラの番号 */
    private int _index;

    /** 許可の結果を待っている間のレシーバ */
    private BroadcastReceiver _permissionReceiver;

    ////// メソッド

    /**
     * @param manager デバイスを探すマネージャ。
     * @param context コンテキスト。
     * @param listener 終了リスナ。
     * @param isPermissionRequested 許可が無いときに許可を求めるなら true。false なら結果 1 で終わる。
     */
    public UsbConnectionChecker(UsbDeviceManager manager, Context context, OnFinishListener listener, boolean isPermissionRequested) {
        _manager = manager;
        _context = context;
        _listener = listener;
        _isPermissionRequested = isPermissionRequested;
        _controllerList = new ArrayList<UsbDeviceController>();
    }

    public void registerUsbDeviceController(UsbDeviceController ctrl) {
        _controllerList.add(ctrl);
    }

    /**
     * 確認を始める。許可を求める場合は、結果はその応答の後で通知される。
     */
    public void startCheckConnection() {
        // Resets the cursor so a repeated check starts at the first controller.
        _index = 0;
        checkNext();
    }

    private void checkNext() {
        UsbManager usbManager = _manager.getUsbManager();
        // An empty list falls straight through to success.
        while (_index < _controllerList.size()) {
            UsbDeviceController ctrl = _controllerList.get(_index);
            UsbDevice device = _manager.findDevice(ctrl.getIdentifier());
            // Ends the check at once; later controllers are not looked at and keep whatever device
            // they had.
            if (device == null) {
                finish(RESULT_NOT_FOUND);
                return;
            }
            // Stored before the permission test, so the device is set even when the result is 1.
            ctrl.setDevice(device);
            if (!usbManager.hasPermission(device)) {
                if (!_isPermissionRequested) {
                    finish(RESULT_PERMISSION_DENIED);
                } else {
                    requestPermission(usbManager, device);
                }
                // Returning without _index++ leaves the cursor on this controller; the receiver
                // advances it only after a grant.
                return;
            }
            _index++;
        }
        finish(RESULT_SUCCEED);
    }

    private void requestPermission(UsbManager usbManager, UsbDevice device) {
        _permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistered first, so this receiver handles one answer and checkNext can
                // register a new one for the next device.
                unregisterReceiver();
                // A missing extra counts as denied.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    _index++;
                    checkNext();
                } else {
                    finish(RESULT_PERMISSION_DENIED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Android 13 and later need an export flag for receivers registered at runtime;
        // NOT_EXPORTED accepts only broadcasts from this app, which includes its own
        // PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _context.registerReceiver(_permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            _context.registerReceiver(_permissionReceiver, filter);
        }
        // 結果はシステムがこのインテントに書き足して返すので、変更可能にする。
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(_context.getPackageName());
        // Android 12 and later require an explicit mutability flag; older versions take none.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // The answer arrives through the receiver registered above, not as a return value.
        usbManager.requestPermission(device, PendingIntent.getBroadcast(_context, 0, intent, flags));
    }

    private void unregisterReceiver() {
        // The null check makes a second call harmless.
        if (_permissionReceiver != null) {
            _context.unregisterReceiver(_permissionReceiver);
            _permissionReceiver = null;
        }
    }

    private void finish(int result) {
        MethodLog.d("USB接続確認の結果 %d", result);
        if (_listener != null) {
            _listener.onFinish(this, result);
        }
    }
}
