/*
 * Rebuilds a device timestamp from byte-sized parts into one long count where one second is 1 <<
 * 15, tracking wraparound so the value keeps rising. init sets the start point, registerTime
 * accepts a full upper/middle/lower reading only if it moves forward by less than one second, and
 * setTiming advances the lower part alone between full readings. The combined value and its
 * millisecond form are cached and recomputed after being reset to -1. Static helpers convert
 * between this unit and milliseconds, nanoseconds or seconds.
 */
package jp.co.altenor.bu01a.hardware;

/**
 * 自転車型装置の時間制御管理クラス。
 */
public class HardwareTimeController {
	// Fields //
	private boolean _isTimeError;	// 時間エラー
	
	private int _carryTime;			// 繰り上がカウンタ（上位の繰り上がり時増えていく）
	private short _upperTime;
	private short _middleTime;
	private int _lowerTime;
	
	/**
	 * -1 marks the millisecond cache as stale; _now uses -1 the same way.
	 */
	private int _milliSec;
	private long _now, _prevTime, _startTime;
	
	/** 1分に相当する組み立て時刻（1秒 = 1 << 15） */
	public static final long ASSEMBLED_MINUTES = 60L << 15;
	
	/** 時間制御がエラーかどうか */
	public boolean isTimeError () {return _isTimeError;}
	
	/**
	 * 初期化。<br>
	 * @param upperValue 上位情報
	 * @param value 中位、下位情報
	 */
	public void init (int upperValue, int value) {
		// 初期化
		_carryTime = 0;
		_upperTime = createUpperTime(upperValue);
		_middleTime = createMiddleTime(value);
		_lowerTime = createLowerTime(value);
		_milliSec = -1;
		// Clearing _now first forces getAssembledTime to compute from the new parts instead of
		// returning an old cached value.
		_now = -1;
		_startTime = getAssembledTime();
		_prevTime = _startTime;
		_now = _prevTime;
		
		// エラー初期化
		_isTimeError = false;
	}
	/**
	 * データを解析し入力されたデータを展開して数値にする。<br>
	 * 成功した場合、内部のタイミング情報は更新される。
	 * @param upperValue 上位情報。1byteが利用される。
	 * @param value 中位、下位情報。2byte利用される。
	 * @return 前回の時刻から巻き戻っておらず、差が1秒未満ならtrue
	 */
	public boolean registerTime (int upperValue, int value) {
		short upper = createUpperTime(upperValue);
		short middle = createMiddleTime(value);
		int lower = createLowerTime(value);
		
		// The carry is raised only in a local copy and saved only if the reading passes the check
		// below; e.g. stored upper 255 and new upper 2 raise it by one.
		int carry = _carryTime;
		// 上位が巻き戻ったら繰り上げ
		if (upper < _upperTime)
			carry++;
		
		// 検査データ
		long check = createAssembledTime(carry, upper, middle, lower);
		long diff = check - _prevTime;
		// A difference of 32768 (one second) or a negative one fails, sets the error flag and
		// leaves all parts unchanged, after which setTiming refuses updates until a reading
		// passes.
		if (diff < 0 || diff >= (1 << 15)) {
			// 異常データ（巻き戻っているか、差が大きすぎる）
			_isTimeError = true;
			return false;
		}
		
		// 更新
		_carryTime = carry;
		_upperTime = upper;
		_middleTime = middle;
		_lowerTime = lower;
		_milliSec = -1;
		_now = check;
		
		// 成功したので書き換え
		_prevTime = check;
		
		_isTimeError = false;
		return true;
	}
	public boolean setTiming (int value) {
		if (_isTimeError) return false;

		// A lower value below the stored one counts as a wrap: middle gains one, and past 255
		// rolls to 0 and carries into upper, which likewise rolls into _carryTime.
		if (value < _lowerTime) {
			// 下位が巻き戻ったら繰り上げ
			if (++_middleTime > 255) {
				_middleTime = (short)(_middleTime & 255);
				++_upperTime;
				if (_upperTime > 255) {
					_upperTime = (short)(_upperTime & 255);
					++_carryTime;
				}
			}
		}
		_lowerTime = value;
		_milliSec = -1;
		_now = -1;
		
		return true;
	}
	
	/**
	 * 初期時刻。
	 */
	public long getStartAssembledTime () {
		return _startTime;
	}
	/**
	 * 既定の基準時刻からの経過時刻。
	 * それぞれ数値をあわせたもの
	 */
	public long getAssembledTime () {
		if (_now < 0)
			_now = createAssembledTime(_carryTime, _upperTime, _middleTime, _lowerTime);
		return _now;
	}
	/**
	 * 経過時刻。
	 */
	public long getAssembledTimeFromStart () {
		return getAssembledTime() - _startTime;
	}
	/**
	 * ミリ秒
	 * @return (int)(... * 1000 / (1 << 15))
	 */
	public int getMilliSecond () {
		// 計算結果をキャッシュ
		if (_milliSec < 0)
			_milliSec = convertAssembledTimeToMillisFromStart(getAssembledTime());
		return _milliSec;
	}

	/**
	 * 与えられた時刻の開始時刻からの経過をミリ秒に変換。
	 * @return (int)(... * 1000 / (1 << 15))
	 */
	public int convertAssembledTimeToMillisFromStart (long assembledTime) {
		return convertAssembledTimeToMillis(assembledTime - _startTime);
	}
	/**
	 * 秒に変換
	 * @return ... / (1 << 15)
	 */
	public static double convertAssembledTimeToSecond (long time) {
		return time / (double)(1 << 15);
	}
	public static long convertMillisToAssembledTime (int millis) {
		return ((long)millis << 15) / 1000l;
	}
	public static long convertNanosToAssembledTime (long nanos) {
		// 3.2768e-05 is 32768 divided by 1e9, so one second of nanoseconds maps to 32768 units.
		return (long)(nanos * 3.2768e-05);
	}
	public static int convertAssembledTimeToMillis (long time) {
		// Example: 32768 units times 1000, shifted right 15, give 1000 ms.
		return (int)(time * 1000l >> 15);
	}

	// 生成 //
	private static long createAssembledTime (
		int carryTime, short upperTime, short middleTime, int lowerTime
	) {
		// Carry sits from bit 32 up, upper in bits 24-31, middle in 16-23 and lower below; e.g.
		// carry 0, upper 5, middle 0x12, lower 0x3400 gives 0x05123400.
		return ((long)upperTime << 24)
			| ((long)carryTime << 32)
			| ((long)middleTime << 16)
			| lowerTime;
	}
	/**
	 * Only the low byte of value is kept, shifted up 8 bits, so bits 0-7 of the result are zero;
	 * e.g. 0x1234 gives 0x3400.
	 */
	private int createLowerTime (int value) {
		// ヘッダーを除く
		return (value & 255) << 8;
	}
	private short createMiddleTime (int value) {
		// ヘッダーを除く
		return (short)((value >> 8) & 255);
	}
	private short createUpperTime (int value) {
		// ヘッダーを除く
		return (short)(value & 255);
	}
}
