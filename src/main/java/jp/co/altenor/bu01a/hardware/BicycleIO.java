/*
 * Drives a bicycle unit through an FTDI USB-serial controller: it opens and closes the port,
 * switches the bit-mode output value, parses incoming ASCII frames and writes fixed-width numeric
 * commands. A frame is an upper-case letter, eight digits and a newline. read assembles bytes into
 * a nine-byte buffer, checks each complete frame against rules for its letter, and stores accepted
 * frames in a reused result list, which getResultCount and getResultAtIndex expose until the next
 * read. With pulse mode on, each read also samples the controller's bit value to track a pulse
 * input and its changes. A receive error is flagged after more than ten seconds without data since
 * the last reception, start or flush.
 */
package jp.co.altenor.bu01a.hardware;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;

/**
 * Bicycle IO。
 *
 * 【FTDI USB-シリアル変換IC】でコントロールされる IO 機能。
 */
public class BicycleIO {

    ////// ネストクラス

    /**
     * 出力結果。
     *
     * {@link BicycleIO#read()} から読み込んだ内容を保持する。
     */
    public class BicycleOutputResult {

        ////// フィールド

        /** データコード */
        public byte dataCode;

        /** 値0のサブの数値 */
        public byte var0Sub;

        /** 値0 */
        public short var0;

        /** 値1 */
        public int var1;
    }

    ////// フィールド

    /** 解析バッファのサイズ */
    private static final int BUILDED_BUFFER_SIZE = 9;

    /** 解析前のフレームバッファ */
    private byte[] _buildedBuffer;

    /** 読み込みバッファ */
    private byte[] _readBuffer;

    /** 書き込みバッファ */
    private byte[] _writeBuffer;

    /** FTDIコントローラ */
    private UsbFtdiSerialDeviceController _ctrl;

    /** パルスが有効かどうか */
    private boolean _isPulseEnabled;

    /** ポートが開かれているかどうか */
    private boolean _isPortOpened;

    /** 解析時の内部データの数 */
    private int _buildedBufferSize;

    /** 桁ごとの 10 のべき乗の変換テーブル */
    private int[] _placeValueArray;

    /** 最後に受信処理が行われた時刻[ms] */
    private long _readingTime;

    /** 解析したメッセージ */
    private List<BicycleOutputResult> _resultList;

    /** 読み込み処理の最新の結果 */
    private int _resultCount;

    /** パルス */
    private boolean _pulse;

    /** 受信エラーが起きたかどうか */
    private boolean _isReceiveError;

    ////// メソッド

    /**
     * @param ctrl このクラスが使用する FTDI コントローラ。
     */
    public BicycleIO(UsbFtdiSerialDeviceController ctrl) {
        // FTDIコントローラ。
        _ctrl = ctrl;

        // 初期ポートビットの設定。
        _ctrl.setBitMode((byte) 32);

        // 受信バッファ。
        _readBuffer = new byte[1024];

        // 解析バッファ。
        _buildedBuffer = new byte[BUILDED_BUFFER_SIZE];

        // 書き込みバッファ。
        _writeBuffer = new byte[7];
        // The final byte is the newline terminator; write overwrites only bytes 0 to 5, so this
        // byte stays in place.
        _writeBuffer[6] = '\n';

        // 数値の配列。
        _placeValueArray = new int[]{ 10000, 1000, 100, 10, 1 };

        // 解析結果配列。
        _resultList = new ArrayList<BicycleOutputResult>(10);
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization releases the port if dispose was never called.
        dispose();
        super.finalize();
    }

    /**
     * ポートの状態を返す。
     *
     * @return ポートが開かれているなら true。
     */
    private boolean isPortOpened() {
        // This asks the controller directly, while the _isPortOpened field records only whether
        // this object opened the port.
        return _ctrl.isPortOpened();
    }

    /**
     * リソースを解放する。
     */
    public void dispose() {
        // close runs first because it still needs _ctrl; after _ctrl is nulled, open returns false
        // and close does nothing.
        close();
        _ctrl = null;
        _readBuffer = null;
        _buildedBuffer = null;
        _writeBuffer = null;
        _placeValueArray = null;
        _resultList = null;
    }

    /**
     * ポートを開く。
     *
     * @return 開くのに成功したらtrue。
     */
    public boolean open() {
        // Returns false without reopening when the controller already reports an open port, even
        // if that port was not opened through this object.
        if (_ctrl == null || isPortOpened()) {
            return false;
        }
        if (!_ctrl.openPort()) {
            return false;
        }
        // Right after opening, the bit value is set to the same value that setPulseEnabled(false)
        // sends.
        _ctrl.setBitModeValue((byte) -96);
        _isPortOpened = true;
        return true;
    }

    /**
     * パルスの有効状態を設定する。
     *
     * @param enabled 設定する状態。
     */
    public void setPulseEnabled(boolean enabled) {
        // The controller is written only when the state really changes; with no controller, the
        // flag is left unchanged as well.
        if (_isPulseEnabled != enabled && _ctrl != null) {
            _isPulseEnabled = enabled;
            byte data = enabled ? (byte) -94 : (byte) -96;
            _ctrl.setBitModeValue(data);
        }
    }

    /**
     * ポートを閉じる。
     */
    public void close() {
        if (_ctrl == null) {
            return;
        }
        // The closing bit value and closePort are sent only when this object opened the port; the
        // flag is cleared either way.
        if (_isPortOpened) {
            _ctrl.setBitModeValue((byte) -88);
            _ctrl.closePort();
        }
        _isPortOpened = false;
    }

    /**
     * 開始（リセット）する。
     */
    public void start() {
        // Resets the ten-second timer that read uses to raise the receive error.
        _readingTime = System.currentTimeMillis();
    }

    /**
     * 解析バッファから数値を取得する。
     *
     * @param offset バッファの始点。
     * @param placeIndex 始点に対応する10のべき乗を示すインデックス。
     * @param length 始点からの長さ。
     * @return 数値。エラーの場合は -1。
     */
    private int getFromBuildedBuffer(int offset, int placeIndex, int length) {
        // placeIndex selects the weight of the first digit from _placeValueArray. With offset 4,
        // placeIndex 0 and length 5, the digits "01234" give 1234. Any non-digit gives -1.
        int value = 0;
        while (length > 0) {
            // Each byte is treated as an ASCII digit; anything below '0' turns negative and is
            // rejected.
            int digit = _buildedBuffer[offset] - '0';
            if (digit < 0 || digit > 9) {
                return -1;
            }
            // A zero digit adds nothing, so skipping it changes no result.
            if (digit != 0) {
                value += digit * _placeValueArray[placeIndex];
            }
            offset++;
            placeIndex++;
            length--;
        }
        return value;
    }

    /**
     * 受信データを破棄する。
     */
    public void flush() {
        // Drains the controller until a read returns nothing. Each byte still passes through the
        // assembly buffer: a letter restarts it at position 0, a newline empties it, and it wraps
        // to 0 when full so it cannot overflow.
        while (true) {
            int readCount = _ctrl.read(_readBuffer);
            if (readCount <= 0) {
                break;
            }
            for (int index = 0; index < readCount; index++) {
                byte data = _readBuffer[index];
                if (data >= 'A' && data <= 'Z') {
                    _buildedBufferSize = 0;
                } else if (data == '\n') {
                    _buildedBufferSize = 0;
                    continue;
                }
                _buildedBuffer[_buildedBufferSize++] = data;
                if (_buildedBufferSize >= BUILDED_BUFFER_SIZE) {
                    _buildedBufferSize = 0;
                }
            }
        }
        // Draining counts as reception for the ten-second error timer.
        _readingTime = System.currentTimeMillis();
    }

    /**
     * ビットの状態値。
     */
    private byte _bits;

    /**
     * ビットの状態値を取得する。
     *
     * @return ビットの状態値。
     */
    public byte getBits() {
        return _bits;
    }

    /**
     * 読み込んで、内部に取得したデータの解析を行う。
     *
     * @return 解析されたデータ数。
     */
    public int read() {
        // A count of zero or less means nothing arrived; the pulse is still sampled before that
        // check.
        int readCount = _ctrl.read(_readBuffer);

        // パルスを取得する。
        if (_isPulseEnabled) {
            _bits = _ctrl.getBitModeValue();
            // Bit value 4 marks the pulse input as connected, and a low bit 0 is read as the pulse
            // being on.
            _isPulseConnected = (_bits & 4) != 0;
            if (!_isPulseConnected) {
                _pulse = false;
                _isPulseChanged = false;
            } else {
                boolean currentPulse = (_bits & 1) == 0;
                // XOR with the previous sample is true only on a transition; for example, false
                // followed by true reports a change.
                _isPulseChanged = _pulse ^ currentPulse;
                _pulse = currentPulse;
            }
        }

        if (readCount <= 0) {
            // The flag is recomputed only on empty reads: it turns on once more than 10000 ms have
            // passed since the last reception, start or flush.
            _isReceiveError = System.currentTimeMillis() - _readingTime > 10000;
            return 0;
        }
        _readingTime = System.currentTimeMillis();
        // Counting restarts at zero on each read, so earlier results are overwritten in place.
        int resultCount = 0;

        for (int index = 0; index < readCount; index++) {
            byte data = _readBuffer[index];
            // A letter always starts a new frame and discards any partial one.
            if (data >= 'A' && data <= 'Z') {
                _buildedBuffer[0] = data;
                _buildedBufferSize = 1;
                continue;
            }
            if (data >= '0' && data <= '9') {
                // Digits are kept only after a letter and while there is room; a digit with no
                // letter, or one after eight digits, empties the buffer.
                if (_buildedBufferSize != 0 && _buildedBufferSize != BUILDED_BUFFER_SIZE) {
                    _buildedBuffer[_buildedBufferSize++] = data;
                } else {
                    _buildedBufferSize = 0;
                }
                continue;
            }
            if (data == '\n') {
                // The do-while(false) lets every validation failure break out to the continue
                // below without storing a result.
                do {
                    // Only a full frame of one letter and eight digits is parsed; a shorter one is
                    // dropped at the newline.
                    if (_buildedBufferSize != BUILDED_BUFFER_SIZE) {
                        _buildedBufferSize = 0;
                        break;
                    }
                    byte dataCode = _buildedBuffer[0];
                    int value;
                    byte subValue;
                    int total;
                    // In a 'P' frame, index 1 is a one-digit sub value, indices 2-3 a two-digit
                    // value and indices 4-8 the total; P34501234 gives sub 3, value 45 and total
                    // 1234.
                    if (dataCode == 'P') {
                        value = getFromBuildedBuffer(2, 3, 2);
                        // A bad digit returns -1, which becomes byte -1 and fails the subValue < 0
                        // check below.
                        subValue = (byte)getFromBuildedBuffer(1, 4, 1);
                        total = getFromBuildedBuffer(4, 0, 5);
                        if (subValue < 0 || subValue > 9 || value < 0 || total < 0 || total > 0xFFFF) {
                            break;
                        }
                    } else {
                        // For other letters, indices 1-3 hold a three-digit value and 4-8 the
                        // total; T12300456 gives value 123 and total 456.
                        value = getFromBuildedBuffer(1, 2, 3);
                        total = getFromBuildedBuffer(4, 0, 5);
                        if (value < 0 || total < 0) {
                            break;
                        }
                        // Each letter has its own limits. A sub value of 0 marks the frame as
                        // accepted, and any letter not listed is rejected.
                        switch (dataCode) {
                            case 'O': subValue = (byte)((value <= 2 && total <= 100) ? 0 : -1); break;
                            case 'S': subValue = (byte)((value <= 9 && total <= 65535) ? 0 : -1); break;
                            case 'T': subValue = (byte)((value <= 255 && total <= 65535) ? 0 : -1); break;
                            case 'X': subValue = (byte)((value <= 255 && total <= 65535) ? 0 : -1); break;
                            case 'Y': subValue = (byte)((value <= 399 && total <= 65535) ? 0 : -1); break;
                            default: subValue = -1; break;
                        }
                        if (subValue < 0) {
                            break;
                        }
                    }
                    BicycleOutputResult result;
                    // Result objects are reused across reads and created only when the list is too
                    // short, which keeps allocation per frame low.
                    if (resultCount >= _resultList.size()) {
                        result = new BicycleOutputResult();
                        _resultList.add(result);
                    } else {
                        result = _resultList.get(resultCount);
                    }
                    resultCount++;
                    result.dataCode = dataCode;
                    result.var0Sub = subValue;
                    // The cast to short is lossless because no accepted value exceeds 399.
                    result.var0 = (short)value;
                    result.var1 = total;
                } while (false);
                continue;
            }
            // Any other byte, a carriage return for example, discards the partial frame.
            _buildedBufferSize = 0;
        }
        _resultCount = resultCount;
        return resultCount;
    }

    /**
     * 受信処理が終了したことを知らせる。
     */
    public void tellResultReceiveFinish() {
        // Trims from the end so the list keeps at most 100 entries beyond the last result count,
        // while the entries still in use stay in place.
        int keepCount = _resultCount + 100;
        while (keepCount < _resultList.size()) {
            _resultList.remove(_resultList.size() - 1);
        }
    }

    /**
     * 受信エラーが起きたかどうかを取得する。
     *
     * @return 受信エラーが起きたかどうか。
     */
    public boolean isReceiveError() {
        return _isReceiveError;
    }

    /** パルスが接続されているかどうか */
    private boolean _isPulseConnected;
    /** パルスが変更されたかどうか */
    private boolean _isPulseChanged;

    /**
     * パルスの有効/無効を取得する。
     *
     * @return パルスが有効かどうか。
     */
    public boolean isPulseEnabled() {
        return _isPulseEnabled;
    }

    /**
     * 現在のパルスを取得する。
     *
     * @return パルス。
     */
    public boolean getPulse() {
        return _pulse;
    }

    /**
     * パルスが変更されたかどうかを取得する。
     *
     * @return パルスが変更されたなら true。
     */
    public boolean isPulseChanged() {
        return _isPulseChanged;
    }

    /**
     * パルス接続がある状態かどうかを取得する。
     *
     * @return パルスの接続状態。
     */
    public boolean isPulseConnected() {
        return _isPulseConnected;
    }

    /**
     * 取得可能な結果の最大数を取得する。
     *
     * @return 結果の最大数。
     */
    public int getResultCount() {
        return _resultCount;
    }

    /**
     * 結果を取り出す。
     *
     * @param index 結果の番号(0 〜 {@link #getResultCount()}-1)。
     * @return 結果。
     */
    public BicycleOutputResult getResultAtIndex(int index) {
        // Returns null for any index outside the current count; a returned object's fields are
        // overwritten by the next read.
        return (index >= 0 && index < _resultCount) ? _resultList.get(index) : null;
    }

    public boolean write(char id, int data) {
        // Concurrent write calls are serialized by locking on the read buffer array.
        synchronized (_readBuffer) {
            _writeBuffer[0] = (byte)id;
            // Fills bytes 1-5 with the five decimal digits of data, most significant first; id 'S'
            // with 250 gives S00250 followed by the newline.
            for (int index = 1; index < 6; index++) {
                int placeValue = _placeValueArray[index - 1];
                _writeBuffer[index] = (byte)('0' + data / placeValue);
                data %= placeValue;
            }
            return _ctrl.write(_writeBuffer);
        }
    }
}
