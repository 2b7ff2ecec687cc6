/*
 * Moves command batches from a device thread to the main thread and passes them on to listeners. A
 * producer takes an empty buffer from getCommandBuffer, fills it and hands it over with
 * registerSendingCommandBuffer. A runnable posted to the main looper drains the sending queue and
 * gives each buffer this controller as its IHardwareCommand target, through which the buffer can
 * reach the add methods. Each buffer is then cleared and returned to the free queue for reuse. The
 * two queues are the state shared between threads, and each is locked on itself.
 */
package jp.co.altenor.bu01a.hardware;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.AppDefine;

/**
 * 機器のスレッドから {@link HardwareCommandBuffer} で渡された命令を、
 * メインスレッドで各リスナーに渡す。
 */
public class HardwareListenerController implements IHardwareCommand {

    ////// 定数

    /** バッファのサイズ（整数の数） */
    private static final int BUFFER_SIZE = 256;

    ////// フィールド

    private Handler _handler;

    /** 送信待ちのバッファ */
    private final ArrayDeque<HardwareCommandBuffer> _sendingQueue = new ArrayDeque<HardwareCommandBuffer>();

    /** 再利用できるバッファ */
    private final ArrayDeque<HardwareCommandBuffer> _freeQueue = new ArrayDeque<HardwareCommandBuffer>();

    /**
     * Several error listeners may be registered, without duplicates. Every other kind holds a
     * single listener that its setter replaces, and setting null switches it off.
     */
    private List<HardwareListeners.OnHardwareErrorListener> _errorListenerList;
    private HardwareListeners.OnHardwareWarningListener _warningListener;
    private HardwareListeners.OnHardwareStopRecordListener _stopRecordListener;
    private HardwareListeners.OnHardwareFinishReceiveDataListener _finishReceiveDataListener;
    private HardwareListeners.OnHardwareReceiveInfoListener _receiveInfoListener;
    private HardwareListeners.OnHardwareReceiveHeartRateListener _receiveHeartRateListener;
    private HardwareListeners.OnHardwareReceivePedalListener _receivePedalListener;
    private HardwareListeners.OnHardwareReceiveRpmListener _receiveRpmListener;
    private HardwareListeners.OnHardwareReceiveTimeListener _receiveTimeListener;
    private HardwareListeners.OnHardwareReceiveOtherDataListener _receiveOtherDataListener;

    /** 最後に受け取った心拍の状態 */
    private short _heartRateState = AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT;

    /** 最後に受け取ったエラー。無ければ 0 */
    private int _error;

    /** 送信待ちのバッファをメインスレッドで処理する */
    private final Runnable _sendingRunnable = new Runnable() {
        @Override
        public void run() {
            // Drains every queued buffer in one pass. A run posted for a buffer that an earlier
            // run already handled just finds the queue empty and stops.
            while (true) {
                HardwareCommandBuffer buffer;
                // Only the poll is locked, so the listener calls below run outside the lock and
                // the device thread can keep queueing meanwhile.
                synchronized (_sendingQueue) {
                    buffer = _sendingQueue.poll();
                }
                if (buffer == null) {
                    break;
                }
                // Hands this controller to the buffer as its IHardwareCommand, so the commands
                // held in it can reach the add methods below.
                buffer.getCommands(HardwareListenerController.this);
                // Cleared before going back to the free queue, so the next caller of
                // getCommandBuffer starts with an empty buffer.
                buffer.clear();
                synchronized (_freeQueue) {
                    _freeQueue.add(buffer);
                }
                // Fires once per drained buffer, after the buffer has been given this controller.
                if (_finishReceiveDataListener != null) {
                    _finishReceiveDataListener.onHardwareFinishReceiveData();
                }
            }
        }
    };

    ////// メソッド

    public HardwareListenerController() {
        // Bound to the main looper whatever thread constructs this object, so every post runs on
        // the main thread.
        _handler = new Handler(Looper.getMainLooper());
        _errorListenerList = new ArrayList<HardwareListeners.OnHardwareErrorListener>();
    }

    /**
     * 空のバッファを取得する。どのスレッドからでも呼べる。
     */
    public HardwareCommandBuffer getCommandBuffer() {
        HardwareCommandBuffer buffer;
        synchronized (_freeQueue) {
            // Reuses a returned buffer when one is free and otherwise allocates a new one of 256
            // ints. The pool therefore grows only to the number of buffers out at the same time.
            buffer = _freeQueue.poll();
        }
        if (buffer == null) {
            return new HardwareCommandBuffer(BUFFER_SIZE);
        }
        // Cleared here as well, so an empty buffer is returned whatever state it was put back in.
        buffer.clear();
        return buffer;
    }

    /**
     * バッファをメインスレッドでリスナーに渡すよう登録する。登録後のバッファは使わないこと。
     */
    public void registerSendingCommandBuffer(HardwareCommandBuffer buffer) {
        synchronized (_sendingQueue) {
            // Once queued, the buffer belongs to the main thread. After processing it goes to the
            // free queue and may be handed to another caller, so the registering caller must not
            // touch it again.
            _sendingQueue.add(buffer);
        }
        // One post per buffer; surplus posts do nothing harmful because the runnable drains the
        // whole queue.
        _handler.post(_sendingRunnable);
    }

    /**
     * Holds the sensor-disconnected state until the first heart-rate command arrives.
     */
    public short getHeartRateState() {
        return _heartRateState;
    }

    public void resetError() {
        // 0 marks no error, the same as the value at construction.
        _error = 0;
    }

    public void addOnHardwareErrorListener(HardwareListeners.OnHardwareErrorListener listener) {
        // Adding the same listener twice keeps a single entry, so it is notified once per error.
        if (!_errorListenerList.contains(listener)) {
            _errorListenerList.add(listener);
        }
    }

    public void removeOnHardwareErrorListener(HardwareListeners.OnHardwareErrorListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        _errorListenerList.remove(listener);
    }

    public void setOnHardwareWarningListener(HardwareListeners.OnHardwareWarningListener listener) {
        _warningListener = listener;
    }

    public void setOnHardwareStopRecordListener(HardwareListeners.OnHardwareStopRecordListener listener) {
        _stopRecordListener = listener;
    }

    public void setOnHardwareFinishReceiveDataListener(HardwareListeners.OnHardwareFinishReceiveDataListener listener) {
        _finishReceiveDataListener = listener;
    }

    public void setOnHardwareReceiveInfoListener(HardwareListeners.OnHardwareReceiveInfoListener listener) {
        _receiveInfoListener = listener;
    }

    public void setOnHardwareReceiveHeartRateListener(HardwareListeners.OnHardwareReceiveHeartRateListener listener) {
        _receiveHeartRateListener = listener;
    }

    public void setOnHardwareReceivePedalListener(HardwareListeners.OnHardwareReceivePedalListener listener) {
        _receivePedalListener = listener;
    }

    public void setOnHardwareReceiveRpmListener(HardwareListeners.OnHardwareReceiveRpmListener listener) {
        _receiveRpmListener = listener;
    }

    public void setOnHardwareReceiveTimeListener(HardwareListeners.OnHardwareReceiveTimeListener listener) {
        _receiveTimeListener = listener;
    }

    public void setOnHardwareReceiveOtherDataListener(HardwareListeners.OnHardwareReceiveOtherDataListener listener) {
        _receiveOtherDataListener = listener;
    }

    ////// IHardwareCommand（メインスレッドでバッファから呼ばれる）

    @Override
    public boolean addError(int error) {
        // The latest error is stored before notifying, and the registered error listeners are
        // called in the order they were added.
        _error = error;
        // リスナーが自分を外しても続けられるよう、写しに対して呼ぶ。
        for (HardwareListeners.OnHardwareErrorListener listener
                : _errorListenerList.toArray(new HardwareListeners.OnHardwareErrorListener[0])) {
            listener.onHardwareError(error);
        }
        // Every add method here returns true, whether or not a listener is set.
        return true;
    }

    @Override
    public boolean addWarning(int type, int value) {
        if (_warningListener != null) {
            _warningListener.onHardwareWarning(type, value);
        }
        return true;
    }

    @Override
    public boolean addStopRecord(int state, int value) {
        if (_stopRecordListener != null) {
            _stopRecordListener.onHardwareStopRecord(state, value);
        }
        return true;
    }

    @Override
    public boolean addHardwareInfo(int type, int value) {
        if (_receiveInfoListener != null) {
            _receiveInfoListener.onHardwareReceiveInfo(type, value);
        }
        return true;
    }

    /**
     * BicycleController は (心拍数, 状態, パルス) の順で渡す。
     */
    @Override
    public boolean addHeartRate(int heartRate, short state, boolean pulse) {
        // Recorded even when no listener is set, so getHeartRateState always reflects the last
        // state received.
        _heartRateState = state;
        if (_receiveHeartRateListener != null) {
            _receiveHeartRateListener.onHardwareReceiveHeartRate(heartRate, state, pulse);
        }
        return true;
    }

    @Override
    public boolean addPedalPosition(long time, short position, boolean isReverse) {
        if (_receivePedalListener != null) {
            _receivePedalListener.onHardwareReceivePedal(time, position, isReverse);
        }
        return true;
    }

    @Override
    public boolean addRpm(long time, int rpm) {
        if (_receiveRpmListener != null) {
            _receiveRpmListener.onHardwareReceiveRpm(time, rpm);
        }
        return true;
    }

    @Override
    public boolean addTime(long time) {
        if (_receiveTimeListener != null) {
            _receiveTimeListener.onHardwareReceiveTime(time);
        }
        return true;
    }

    @Override
    public boolean addOtherData(int type, int value1, int value2) {
        if (_receiveOtherDataListener != null) {
            _receiveOtherDataListener.onHardwareReceiveOtherData(type, value1, value2);
        }
        return true;
    }
}
