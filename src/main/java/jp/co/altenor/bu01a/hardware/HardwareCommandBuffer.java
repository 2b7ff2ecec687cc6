/*
 * Records hardware command calls into a flat int array and later replays them, in the same order,
 * to another IHardwareCommand handler. Each add method writes a command code followed by two to
 * four ints. Long times are split into upper and lower 32-bit halves and flags are packed into
 * bits, and getCommands reverses these encodings as it dispatches. A call that does not fit in the
 * remaining space stores nothing and returns false. clear only rewinds the write index.
 */
package jp.co.altenor.bu01a.hardware;

import jp.co.altenor.lib.util.MethodLog;

/**
 * ハードウェア命令の一時バッファ。
 *
 * {@link IHardwareCommand}で渡されたコマンドをバッファし、
 * {@link #getCommands(IHardwareCommand)}で他のIHardwareCommandに渡す。
 */
public class HardwareCommandBuffer implements IHardwareCommand {

    ////// フィールド

    /** コマンドバッファ */
    private int[] _buf;

    /** 現在のインデックス */
    private int _index;

    /** バッファのサイズ */
    private int _size;

    ////// 定数

    private static final int COMMAND_ERROR = 1;
    private static final int COMMAND_HARDWARE_INFO = 2;
    private static final int COMMAND_HEART_RATE = 3;
    private static final int COMMAND_OTHER_DATA = 4;
    private static final int COMMAND_PEDAL_POS = 5;
    private static final int COMMAND_RPM = 6;
    private static final int COMMAND_STOP_RECORD = 7;
    private static final int COMMAND_TIME = 8;
    private static final int COMMAND_WARNING = 9;

    ////// ヘルパ

    /**
     * 上位時間を取得する。
     *
     * @param time 時間。
     * @return 上位時間。
     */
    private static int getUpperTime(long time) {
        // The shift followed by the mask keeps bits 32-63; 0x0000000500000007 gives 5.
        return (int)((time >> 32) & 0xFFFFFFFFL);
    }

    /**
     * 下位時間を取得する。
     *
     * @param time 時間。
     * @return 下位時間。
     */
    private static int getLowerTime(long time) {
        // Keeps bits 0-31; the int can come out negative when bit 31 is set, and
        // buildAssembledTime undoes that by masking.
        return (int)(time & 0xFFFFFFFFL);
    }

    /**
     * assembledTime を生成する。
     *
     * @param upper 上位時間。
     * @param lower 下位時間。
     * @return assembledTime。
     */
    private static long buildAssembledTime(int upper, int lower) {
        // Masking the lower half stops its sign from spreading into the upper word; upper 5 with
        // lower -1 gives 0x00000005FFFFFFFF.
        return (long)lower & 0x00000000FFFFFFFFL | (long)upper << 32;
    }

    ////// メソッド

    /**
     * @param size バッファのサイズ。
     */
    public HardwareCommandBuffer(int size) {
        _size = size;
        // Size counts ints, not commands; a two-int error entry and a four-int RPM entry both
        // count toward it.
        _buf = new int[size];
    }

    /**
     * バッファをクリアする。
     */
    public void clear() {
        // Old values stay in the array, but getCommands never reads past _index.
        _index = 0;
    }

    /**
     * 2個の整数を追加する。
     *
     * @param command コマンド。
     * @param param パラメータ。
     * @return 追加に成功したら true。
     */
    private boolean add2(int command, int param) {
        // Only whole entries are written: when too few ints remain nothing is stored, so
        // getCommands never meets a truncated entry.
        if (_size - _index < 2) {
            return false;
        }
        _buf[_index] = command;
        _buf[_index + 1] = param;
        _index += 2;
        return true;
    }

    /**
     * 3個の整数を追加する。
     *
     * @param command コマンド。
     * @param param1 パラメータ1。
     * @param param2 パラメータ2。
     * @return 追加に成功したらtrue。
     */
    private boolean add3(int command, int param1, int param2) {
        if (_size - _index < 3) {
            return false;
        }
        _buf[_index] = command;
        _buf[_index + 1] = param1;
        _buf[_index + 2] = param2;
        _index += 3;
        return true;
    }

    /**
     * 4個の整数を追加する。
     *
     * @param command コマンド。
     * @param param1 パラメータ1。
     * @param param2 パラメータ2。
     * @param param3 パラメータ3。
     * @return 追加に成功したらtrue。
     */
    private boolean add4(int command, int param1, int param2, int param3) {
        if (_size - _index < 4) {
            return false;
        }
        _buf[_index] = command;
        _buf[_index + 1] = param1;
        _buf[_index + 2] = param2;
        _buf[_index + 3] = param3;
        _index += 4;
        return true;
    }

    @Override
    public boolean addError(int error) {
        return add2(COMMAND_ERROR, error);
    }

    @Override
    public boolean addHardwareInfo(int arg1, int arg2) {
        return add3(COMMAND_HARDWARE_INFO, arg1, arg2);
    }

    @Override
    public boolean addHeartRate(int heartRate, short state, boolean pulse) {
        // state goes in the upper 16 bits and pulse in bit 0. State -2 with a pulse gives 0xFFFE0001.
        return add3(COMMAND_HEART_RATE,
                heartRate,
                pulse ? ((int)state << 16 | 0x00000001) : ((int)state << 16));
    }

    @Override
    public boolean addOtherData(int type, int arg1, int arg2) {
        return add4(COMMAND_OTHER_DATA, type, arg1, arg2);
    }

    @Override
    public boolean addPedalPosition(long assembledTime, short position, boolean isReverse) {
        // The position sits in the lower 16 bits and reverse in bit 16. Position 300 reversed gives
        // 0x0001012C.
        int packedPosition = (position & 0x0000FFFF) | (isReverse ? 0x00010000 : 0);
        return add4(COMMAND_PEDAL_POS, getUpperTime(assembledTime), getLowerTime(assembledTime), packedPosition);
    }

    @Override
    public boolean addRpm(long assembledTime, int rpm) {
        return add4(COMMAND_RPM, getUpperTime(assembledTime), getLowerTime(assembledTime), rpm);
    }

    @Override
    public boolean addStopRecord(int type, int recordId) {
        return add3(COMMAND_STOP_RECORD, type, recordId);
    }

    @Override
    public boolean addTime(long time) {
        return add3(COMMAND_TIME, getUpperTime(time), getLowerTime(time));
    }

    @Override
    public boolean addWarning(int type, int arg) {
        return add3(COMMAND_WARNING, type, arg);
    }

    public void getCommands(IHardwareCommand handler) {
        // Walks the buffer by each command's own length; each step must match what the matching
        // add method wrote, or every later entry would be misread.
        int index = 0;
        while (index < _index) {
            switch (_buf[index]) {
            case COMMAND_ERROR:
                handler.addError(_buf[index + 1]);
                index += 2;
                break;
            case COMMAND_HARDWARE_INFO:
                handler.addHardwareInfo(_buf[index + 1], _buf[index + 2]);
                index += 3;
                break;
            case COMMAND_HEART_RATE:
                {
                    int arg2 = _buf[index + 2];
                    // An arithmetic right shift restores a negative state; 0xFFFE0001 gives state
                    // -2 with pulse true.
                    handler.addHeartRate(_buf[index + 1], (short)(arg2 >> 16), (arg2 & 0x0001) != 0);
                    index += 3;
                }
                break;
            case COMMAND_OTHER_DATA:
                handler.addOtherData(_buf[index + 1], _buf[index + 2], _buf[index + 3]);
                index += 4;
                break;
            case COMMAND_PEDAL_POS:
                {
                    // Bit 16 holds the reverse flag; the shift test below works because
                    // addPedalPosition leaves every higher bit zero.
                    int arg3 = _buf[index + 3];
                    // Casting the low half back to short restores the position.
                    handler.addPedalPosition(buildAssembledTime(_buf[index + 1], _buf[index + 2]), (short)(arg3 & 0x0000FFFF), (arg3 >> 16) != 0);
                    index += 4;
                }
                break;
            case COMMAND_RPM:
                handler.addRpm(buildAssembledTime(_buf[index + 1], _buf[index + 2]), _buf[index + 3]);
                index += 4;
                break;
            case COMMAND_STOP_RECORD:
                handler.addStopRecord(_buf[index + 1], _buf[index + 2]);
                index += 3;
                break;
            case COMMAND_TIME:
                handler.addTime(buildAssembledTime(_buf[index + 1], _buf[index + 2]));
                index += 3;
                break;
            case COMMAND_WARNING:
                handler.addWarning(_buf[index + 1], _buf[index + 2]);
                index += 3;
                break;
            default:
                // 通常はありえない。
                MethodLog.e("不当なコマンド(%d)", _buf[index]);
                // An unknown code has no known length, so replay stops here and no later entries
                // are delivered.
                return;
            }
        }
    }
}
