/*
 * Runs the start-up sequence for the bike device and reports a single result code to a listener.
 * start launches a USB connection check. On success, onFinish creates a hardware bicycle
 * controller, registers this object for other-data messages and, optionally, hardware errors, then
 * starts warm-up. The sequence ends through finish on a checker failure or cancellation, a
 * hardware error, a device detach, or the hardware-info completion message, which triggers a
 * comparison of the real and estimated hardware categories. finish acts only once: it removes the
 * listeners, keeps or stops the controller depending on the result, and passes the controller to
 * the manager.
 */
package jp.co.altenor.bu01a.hardware;

import android.content.Context;

import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.HardwareBicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.HardwareInfoBicycleControlDelegate;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.lib.usb.UsbConnectionChecker;

public class BikeDeviceStarter
        implements UsbConnectionChecker.OnFinishListener, HardwareListeners.OnHardwareErrorListener, HardwareListeners.OnHardwareReceiveOtherDataListener {

    ////// フィールド

    private HardwareManager _manager;

    private UsbConnectionChecker _connectChecker;

    private Context _context;

    private HardwareManager.OnStartingFinishListener _listener;

    private boolean _isErrorEnabled;

    private boolean _isFinished;

    private BicycleController _bikeCtrl;

    private int _bikeCtrlCmd;

    ////// メソッド

    public BikeDeviceStarter(HardwareManager manager, Context context, HardwareManager.OnStartingFinishListener listener) {
        _manager = manager;
        _context = context;
        _listener = listener;
    }

    public void start(boolean isErrorEnabled, int bikeCtrlCmd) {
        // Once finished, the object ignores further start calls.
        if (_isFinished) {
            return;
        }
        _isErrorEnabled = isErrorEnabled;
        _bikeCtrlCmd = bikeCtrlCmd;
        _connectChecker = new UsbConnectionChecker(_manager, _context, this, true);
        // The manager's bike device controller is registered with the checker before checking
        // begins.
        _connectChecker.registerUsbDeviceController(_manager.getBikeDeviceController());
        _connectChecker.startCheckConnection();
    }

    public void deviceDetached() {
        // A detach ends the sequence with code 200, the same code used for checker errors other
        // than 0 and 1.
        finish(200);
    }

    private void finish(int result) {
        if (_isFinished) {
            return;
        }
        // The flag is set before any cleanup, so a re-entrant call returns immediately.
        _isFinished = true;

        // リスナを解除する。
        HardwareListenerController lsnCtrl = _manager.getListenerController();
        lsnCtrl.setOnHardwareReceiveOtherDataListener(null);
        lsnCtrl.removeOnHardwareErrorListener(this);

        // メインコントローラを片づける。
        if (_bikeCtrl != null) {
            _bikeCtrl.setControlDelegate(null);
            // Only a negative result keeps the controller, which then receives the maximum torque
            // and power from the hardware info. Every non-negative result stops the controller and
            // drops it, so the manager gets null.
            if (result >= 0) {
                _bikeCtrl.stop();
                _bikeCtrl = null;
            } else {
                HardwareInfo hwInfo = _manager.getHardwareInfo();
                HardwareDefine.setMaxTorque(hwInfo.getKPMaxTorque());
                HardwareDefine.setMaxPower(hwInfo.getMaxPower());
                _bikeCtrl.finish();
                _bikeCtrl.reflectHardwareInfo();
            }
        }

        // The manager is told on every outcome, and gets null when the controller was stopped or
        // never created.
        _manager.bikeDeviceStarted(_bikeCtrl);
        if (_listener != null) {
            _listener.onStartingFinish(_manager, result);
        }
    }

    @Override
    public void onFinish(UsbConnectionChecker checker, int errorCode) {
        switch (errorCode) {
            case 0:
                // Error code 0 is the checker's success case.
                _bikeCtrl = new HardwareBicycleController(_manager, _bikeCtrlCmd);
                // The delegate receives the fixed list of ids 0 through 5.
                _bikeCtrl.setControlDelegate(new HardwareInfoBicycleControlDelegate(_bikeCtrl, new int[] {
                        0, 1, 2, 3, 4, 5 }));
                {
                    HardwareListenerController lsnCtrl = _manager.getListenerController();
                    lsnCtrl.setOnHardwareReceiveOtherDataListener(this);
                    // Hardware errors end start-up only when start was called with errors enabled.
                    if (_isErrorEnabled) {
                        lsnCtrl.addOnHardwareErrorListener(this);
                    }
                }
                _bikeCtrl.start();
                // Warm-up follows start; its completion comes back as the other-data message
                // handled below.
                _bikeCtrl.startWarmingup();
                break;
            case 1:
                finish(HardwareManager.STARTING_FINISH_RESULT_CANCELLED);
                break;
            default:
                finish(200);
                break;
            }
    }

    @Override
    public void onHardwareError(int error) {
        finish(error);
    }

    @Override
    public void onHardwareReceiveOtherData(int type, int value1, int value2) {
        // 種類 1 はウォーミングアップの結果
        if (type == IHardwareCommand.OTHER_DATA_VALUE_FINISH_HARDWARE_INFO) {
            // A zero value1 ends with code 30 and skips the category check; any other value lets
            // the hardware comparison decide the result.
            int result = value1 != 0 ? matchHardware() : 30;
            finish(result);
        }
    }

    /**
     * ハードウェアを照合する。
     *
     * スタートするハードウェアのカテゴリが想定と異なる場合はエラーにする。
     */
    private int matchHardware() {
        // ハードウェアを照合する
        int realCategory = _manager.getHardwareInfo().getCategory();
        // A category of -1, or one that differs from the estimate, gives result 100, and the
        // manager is not told about real hardware.
        if (realCategory == -1) {
            return 100;
        }
        int estCategory = _manager.getEstimatedHardwareInfo().getCategory();
        if (realCategory != estCategory) {
            return 100;
        }
        // 真のハードウェアになった
        _manager.tellRealHardwareUpdated();
        return HardwareManager.STARTING_FINISH_RESULT_SUCCEED;
    }
}
