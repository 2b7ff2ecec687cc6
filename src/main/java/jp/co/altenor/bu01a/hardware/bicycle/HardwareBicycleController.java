/*
 * Drives one bike session through BicycleIO on the thread that calls run(): after opening the link
 * it repeats a cycle of pre-warm-up, recording, an optional finishing phase and a stop, until a
 * stop flag or read error ends it and the link is closed. In pre-warm-up the torque eases down
 * while the device's first time report is awaited. Each polling pass reads and dispatches device
 * results, then runs torque, heart-rate and RPM time-out handling before sendCommandBuffer,
 * pausing SLEEP_TIME between passes. Pedal state (_prevPedalTime, _prevPedalPulse, _rpmTimeLimit,
 * _revBuf) is shared by managePedal and checkRpmTimeLimit and is reset for each new cycle.
 * _heartRateDiffTime is also set from outside the loop through receiveHeartRateDiffTime and is
 * guarded by the _timeCtrl lock.
 */
package jp.co.altenor.bu01a.hardware.bicycle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.RevolutionBuffer;
import jp.co.altenor.bu01a.hardware.BicycleIO;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.HardwareTimeController;
import jp.co.altenor.bu01a.hardware.IHardwareCommand;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;

public class HardwareBicycleController extends BicycleController {

    /**
     * Pause passed to sleep between polling passes in every loop, where each pass is one read,
     * control and send cycle.
     */
    private static final long SLEEP_TIME = 10;

    /**
     * 前回踏力センサの段数 -1 で設定なし
     */
    private int _prevPedalPos = -1;
    /**
     * Assembled time of the last accepted pedal pulse. It is set to -1 at each cycle start and
     * after the RPM time-out, and it starts at 0; either value means no baseline, so the next
     * pulse only records itself and no interval is computed.
     */
    private long _prevPedalTime;
    /** 回転数計算時間のリミット センサの取りこぼしで急激に回転数が落ちてしまうので、それを防止する */
    private long _rpmTimeLimit;
    /** 積算の踏力センサ数 */
    private int _totalSensorCount;
    /**
     * 前回踏力センサのパルス -1 で設定なし
     */
    private byte _prevPedalPulse = -1;
    private BicycleIO _io;

    /**
     * 時間制御
     */
    private HardwareTimeController _timeCtrl;

    /**
     * センサ番通知が必要か
     */
    private boolean _needPedalSend;

    /**
     * Wall-clock ms of the last falling edge of the wired pulse signal, or -1 before the first
     * one, so an interval is only produced from the second edge on.
     */
    private long _heartRateTime = -1;

    /**
     * 回転数
     */
    private float _rpm = 0;

    /**
     * Beat interval handed in by receiveHeartRateDiffTime from another source. Values of 0 or less
     * mean nothing is pending, and manageHeartRate resets it to -1 after one use.
     */
    private int _heartRateDiffTime;

    /**
     * Present only when flag bit1 is set. Without it _rpm never leaves 0, so the finisher gets a
     * stop RPM of 0 and the power-to-KP step after a stop always sets torque 0.
     */
    private RevolutionBuffer _revBuf;

    public HardwareBicycleController(HardwareManager manager, int flags) {
        super(manager, flags);

        _io = new BicycleIO(manager.getBikeDeviceController());
        _timeCtrl = new HardwareTimeController();

        // bit0: センサ番通知 bit1: 自分側で回転数を計算する
        _needPedalSend = ((flags & 1) != 0);

        if ((flags & 2) != 0) {
            _revBuf = new RevolutionBuffer(6, getPedalCount());
        }
    }

    private void clearRevBuf() {
        if (_revBuf != null) {
            _revBuf.clear();
        }
    }

    @Override
    protected boolean isHeartRatePulseEnabled() {
        return _io.isPulseEnabled();
    }

    @Override
    protected void _setHeartRatePulseEnabled(boolean enabled) {
        _io.setPulseEnabled(enabled);
    }

    @Override
    protected void doWriteTorque(int torque) {
        _io.write('N', torque);
    }

    @Override
    protected void doWritePower(int power) {
        _io.write('W', power);
    }

    /**
     * Masks the command to its low 16 bits so it fits the char code BicycleIO takes. The lock on
     * this serialises outside callers, such as the info delegate sending command 81.
     */
    @Override
    public void write(int command, int value) {
        synchronized (this) {
            _io.write((char) (command & 0xFFFF), value);
        }
    }

    /**
     * 心拍センサの時間差を受け取る
     */
    @Override
    public void receiveHeartRateDiffTime(int diffTime) {
        // Uses the _timeCtrl monitor, the same lock the control thread takes where it clears this
        // value.
        synchronized (_timeCtrl) {
            _heartRateDiffTime = diffTime;
        }
    }

    /**
     * Called each polling pass. It derives a beat interval in ms from the gap between two falling
     * edges of the wired pulse, e.g. edges at 1000 and 1800 give 800, and passes -1 when no new
     * beat was seen.
     */
    private void manageHeartRate() {
        if (!_io.isPulseEnabled()) {
            return;
        }

        int heartRateDiffTime = -1;
        // Only a change to low counts as a beat, so each pulse is timed once.
        if (_io.isPulseChanged() && !_io.getPulse()) {
            long newTime = System.currentTimeMillis();
            if (_heartRateTime >= 0) {
                heartRateDiffTime = (int) (newTime - _heartRateTime);
            }
            _heartRateTime = newTime;
        }

        boolean isPulseConnected = _io.isPulseConnected();
        if (_heartRateDiffTime > 0) {
            if (!isPulseConnected) {
                // パルスが未接続の場合は受け取った時間差で代用する
                heartRateDiffTime = _heartRateDiffTime;
            }
            // 1回使った時点で消す
            synchronized (_timeCtrl) {
                _heartRateDiffTime = -1;
            }
        }
        // Counts as connected when either the wired pulse or a Bluetooth sensor is present.
        manageHeartRate(heartRateDiffTime, isPulseConnected || isBluetoothSensorConnected());
    }

    private void managePedal(int newPos, byte pointer) {
        // Timestamps come from the time controller rather than the wall clock, so pedal intervals
        // follow the device's own timing.
        long newTime = _timeCtrl.getAssembledTime();

        if (!isPedalPositionEnabled() && newPos == 0) {
            // 踏力センサ番0が来た時点で踏力センサ番を有効にする
            setPedalPositionEnabled();
        }

        // The first pulse after a reset (time -1 or 0) only stores the baseline below.
        if (_prevPedalTime > 0) {

            // 前回採用されたタイミングから見て
            long diffTime = newTime - _prevPedalTime;

            // 前回から何パルスずれたか
            int diffSensorCount = pointer - _prevPedalPulse;

            // 何かセンサが来たら、その4倍でタイムリミットを打ち切る
            _rpmTimeLimit = newTime + diffTime * 4L;

            // Example: pointers 8 then 1 give -7, which wraps to 3 pulses. A repeated pointer
            // (diff 0) changes neither the count nor the RPM but has still refreshed the time
            // limit above.
            if (diffSensorCount != 0) {
                // パルスは10で一周する
                while (diffSensorCount < 0) {
                    diffSensorCount += 10;
                }

                _totalSensorCount += diffSensorCount;

                // 回転数を送る
                if (_revBuf != null) { // 自分側で回転数を計算する場合
                    // Feeds the interval in ms and the pulse count to the buffer; its RPM is
                    // converted to int by CalcTool and recorded with the time since start.
                    _revBuf.add((int) diffTime, diffSensorCount);
                    _rpm = _revBuf.createRpm();

                    addRpm(_timeCtrl.getAssembledTimeFromStart(), CalcTool.convertFloatRpmToInt(_rpm));
                }
            }


            // Position reports wait until position 0 has been seen once, which enables them above.
            if (_needPedalSend && isPedalPositionEnabled()) {
                boolean isReverse = false;
                // isReverse is set when a forward step exceeds getHalfPedalCount() (the shorter way
                // round is back), or a backward step is greater than getMinusHalfPedalCount().
                int diffPedal = newPos - _prevPedalPos;
                if (diffPedal < 0) {
                    if (diffPedal > getMinusHalfPedalCount()) {
                        isReverse = true;
                    }
                } else {
                    if (diffPedal > getHalfPedalCount()) {
                        isReverse = true;
                    }
                }

                addPedalPosition(_timeCtrl.getAssembledTimeFromStart(), (short) newPos, isReverse);
            }
        }

        // The baseline is updated for every pulse that gets here, even the first, so the next
        // interval is measured from this one.
        _prevPedalTime = newTime;
        _prevPedalPos = newPos;
        _prevPedalPulse = pointer;
    }

    /**
     * Runs each pass. Once the limit set by managePedal has passed, pedalling is treated as
     * stopped; e.g. a pulse arriving 250 ms after its predecessor moves the limit to 1000 ms after
     * that pulse.
     */
    private void checkRpmTimeLimit() {
        // 何かセンサが流れているときに、タイムリミットを過ぎたらセンサがこないので、0で送る

        if (_prevPedalTime >= 0 && _rpmTimeLimit >= 0) {
            long nowTime = _timeCtrl.getAssembledTime();

            if (nowTime > _rpmTimeLimit) {

                {
                    _rpm = 0;

                    // 回転数を送る
                    if (_revBuf != null) { // 自分側で回転数を計算する場合
                        addRpm(_timeCtrl.getAssembledTimeFromStart(), CalcTool.convertFloatRpmToInt(_rpm));
                    }
                }

                if (_needPedalSend) {
                    // Sends getPedalCount() itself as the position, with no reverse flag, to mark
                    // the stop.
                    addPedalPosition(_timeCtrl.getAssembledTimeFromStart(), (short) getPedalCount(), false);
                }

                // リミットを過ぎて0が流れたら、もうこれ以上必要ないことにし、ステータスリセットを掛けておく
                _prevPedalTime = -1;
                _rpmTimeLimit = -1;

                // 回転数用のバッファをクリア
                clearRevBuf();
            }
        }
    }

    /**
     * Bits 0 and 1 of the flags each request a stop, and bit 1 also records error 200. Bit 2 is
     * left to the callers.
     */
    private boolean checkStop(byte flags) {
        if ((flags & 2) != 0) {
            // エラーフラグが立っている場合はエラーを追加する
            addError(200);
        }
        if ((flags & 3) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Eases the load while waiting for the device's start report ('T'): the current torque,
     * converted to KP, drops by 1 per elapsed second, e.g. 3 KP reaches 0 after 3 s, and then 'E'
     * 0 is sent once. It returns true only after a 'T' result has arrived and flag bit2 is clear,
     * having seeded the time controller with the reported position and pointer. It returns false
     * on a stop flag or read error.
     */
    private boolean preWarmingUp() {

        setRecordMode(RECORD_MODE_PRE_WARMING_UP);

        {
            // 開始時のトルクから1秒ごとに1KPずつ下げていく
            long startTime = System.currentTimeMillis();
            float remainSec = CalcTool.convertNmToKp(getTorque() / 100.0f);
            if (remainSec <= 0) {
                _io.write('E', 0);
                remainSec = -1;
            }

            short startPos = -1;
            int startPointer = 0;

            while (true) {
                byte flags = getFlags();

                if (checkStop(flags)) {
                    return false;
                }

                {
                    int resultCount = _io.read();
                    if (_io.isReceiveError()) {
                        addError(30);
                        return false;
                    }
                    if (resultCount != 0) {
                        for (int i = 0; i < resultCount; i++) {
                            BicycleIO.BicycleOutputResult result = _io.getResultAtIndex(i);

                            switch (result.dataCode) {
                                case 'T':
                                    startPos = result.var0;
                                    startPointer = result.var1;
                                    break;


                                case 'X':
                                    addError(result.var0);
                                    break;

                                // それ以外は無視


                            }
                        }
                        _io.tellResultReceiveFinish();
                    }
                }

                if (remainSec >= 0) {
                    boolean finish = false;
                    // Measured from the wall-clock start on every pass, so a late pass does not
                    // slow the ramp.
                    float torque = remainSec - (float) ((System.currentTimeMillis() - startTime) / 1000.0);
                    if (torque <= 0) {
                        finish = true;
                    }
                    if (finish) {
                        remainSec = -1;
                    }

                    // 一時的な目標
                    setTorque(torque);

                    manageTorque();

                    if (finish) {
                        _io.write('E', 0);
                    }
                }

                manageHeartRate();

                sendCommandBuffer();

                // startPos stays -1 until a 'T' result arrives, and a set flag bit2 keeps the
                // machine in this phase.
                if (startPos >= 0 && (flags & 4) == 0) {
                    _timeCtrl.init(startPos, startPointer);

                    return true;
                }

                sleep(SLEEP_TIME);
            }
        }
    }

    /**
     * Reads all pending results and dispatches them by code. It returns false only on a receive
     * error, after recording error 30.
     */
    private boolean read() {
        int resultCount = _io.read();

        if (_io.isReceiveError()) {
            addError(30);
            return false;
        }

        if (resultCount == 0) {
            return true;
        }
        for (int i = 0; i < resultCount; i++) {
            BicycleIO.BicycleOutputResult result = _io.getResultAtIndex(i);

            switch (result.dataCode) {
                case 'P':
                    // Pedal results are handled only when the time controller accepts their
                    // timing; var0 is the position and var0Sub the pulse pointer.
                    if (_timeCtrl.setTiming(result.var1)) {
                        managePedal(result.var0, result.var0Sub);
                    }
                    break;
                case 'T':
                    if (_timeCtrl.registerTime(result.var0, result.var1)) {
                        addTime(_timeCtrl.getAssembledTimeFromStart());
                    }
                    break;
                case 'S':
                    addHardwareInfo(result.var0, result.var1);
                    break;
                case 'O':
                    addOtherData(IHardwareCommand.OTHER_DATA_VALUE_PROGRESS, result.var0, result.var1);
                    break;

                case 'Y':
                    addWarning(result.var0, result.var1);
                    break;

                case 'X':
                    addError(result.var0);
                    break;

                // それ以外は無視
            }
        }
        _io.tellResultReceiveFinish();

        return true;
    }

    /**
     * Returns true when flag bit2 ends recording normally. It returns false on a stop flag or read
     * error, which makes run leave its cycle.
     */
    private boolean recordLoop() {

        setRecordMode(RECORD_MODE_RECORD);

        while (true) {

            byte flags = getFlags();

            if (checkStop(flags)) {
                return false;
            }

            if ((flags & 4) != 0) {
                break;
            }

            {
                if (!read()) {
                    return false;
                }

                {
                    // The delegate runs once per pass, after results are dispatched and before
                    // torque control.
                    BicycleControlDelegate delegate = getDelegate();
                    if (delegate != null) {
                        delegate.controlOnRecord(this);
                    }
                }

                // 読み込み後に一発目のモーター制御
                manageTorque();

                manageHeartRate();

                checkRpmTimeLimit();

                sendCommandBuffer();
            }

            sleep(SLEEP_TIME);
        }

        return true;
    }

    /**
     * Skipped entirely, returning true, when the finisher's setup declines. Otherwise it repeats
     * the recording pass, minus the delegate, while tick returns true; tick is given the ms since
     * the phase began. run ignores the result.
     */
    private boolean finishLoop(BicycleRecordFinisher recordFinisher, float stopRpm) {
        if (!recordFinisher.setup(this, stopRpm)) {
            return true;
        }

        setRecordMode(RECORD_MODE_FINISHING);

        {
            long stopStartTime = System.currentTimeMillis();
            while (recordFinisher.tick(this, System.currentTimeMillis() - stopStartTime)) {

                byte flags = getFlags();

                if (checkStop(flags)) {
                    return false;
                }
                {
                    if (!read()) {
                        return false;
                    }

                    manageTorque();
                    manageHeartRate();
                    checkRpmTimeLimit();
                    sendCommandBuffer();
                }
                sleep(SLEEP_TIME);
            }
        }
        return true;
    }

    @Override
    public void run() {

        // If the link cannot be opened, error 30 is recorded and the bike is stopped at once.
        if (!_io.open()) {
            addError(30);
            getHardwareManager().stopBike();
            return;
        }

        // IO開始

        // とりあえず1回バッファをフラッシュ
        _io.flush();

        // 最初の読み込み
        _io.read();

        // Starts with zero load before any phase.
        doWriteKPTorque(0);

        // 初回に心拍0を送る
        addHeartRate(0.0f, _io.isPulseConnected() ? (short) AppDefine.HEART_RATE_STATE_INVALID : (short) AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT, false);

        while (true) {

            synchronized (_timeCtrl) {
                _heartRateDiffTime = -1;
            }

            if (!preWarmingUp()) {
                break;
            }

            _totalSensorCount = 0;

            willStartMachine();

            {
                // Pedal and heart baselines are cleared so the first pulse and beat of the new
                // cycle only set a starting point.
                _prevPedalTime = -1;
                _rpmTimeLimit = -1;

                _heartRateTime = -1;
            }

            if (!recordLoop()) {
                break;
            }

            BicycleRecordFinisher recordFinisher = getHardwareManager().getBicycleRecordFinisher();
            if (recordFinisher != null) {
                // The RPM at the moment recording ended is the finisher's starting point.
                finishLoop(recordFinisher, _rpm);
            }

            didStopMachine(_totalSensorCount);


            {
                // パワーが指定されている場合、回転数からKPを計算して設定する
                int power = getPower();
                // A power target of 0 or more becomes a KP torque for the next cycle. An RPM of 0
                // gives 0, and an RPM below 40 is raised to 40 (e.g. 25 is treated as 40) before
                // the result is truncated to int.
                if (power >= 0) {
                    {
                        int c;
                        if (_rpm == 0) {
                            c = 0;
                        } else {
                            if (_rpm < 40) {
                                _rpm = 40;
                            }
                            c = (int) CalcTool.createKpWithPowerRpm(power, _rpm);
                        }
                        setTorque(c);
                    }
                }
            }

            // Reset after the calculation, so the 40 substitute does not carry into the next
            // cycle.
            _rpm = 0;

            // 回転数用のバッファをクリア
            clearRevBuf();
        }


        // Reached only after a stop flag or read error. The device is sent 'E' 0, the pulse input
        // is switched off and the link closed before the manager stops the bike.
        setRecordMode(RECORD_MODE_NIL);

        {
            _io.write('E', 0);

            // 脈拍は必ず切る
            _io.setPulseEnabled(false);

            // IO終了
            _io.close();

            getHardwareManager().stopBike();
        }
    }
}
