/*
 * Turns pulse intervals into a smoothed heart rate and a state code. setHeartRate records each
 * interval and, once two are known, sets an instantaneous bpm from their mean. tick is called
 * repeatedly with the sensor link status; at most once per elapsed second it feeds that bpm into a
 * ring buffer whose average becomes the reported rate. A reading more than 30 bpm away from the
 * last accepted one goes into a second buffer instead, and if that buffer fills it replaces the
 * main one. Disconnection and 10 seconds without a pulse both reset everything through clear.
 */
package jp.co.altenor.bu01a.data.heartrate;

import jp.co.altenor.bu01a.AppDefine;

/**
 * 心拍数計算
 */
public class HeartRateCalculater {

	/** 心拍数の有効下限値 */
	private static final float VALID_BPM_MIN = 10.0f;

	/** 心拍数の有効上限値 */
	private static final float VALID_BPM_MAX = 240.0f;

	/** はずれ値を除外するための差分値上限 */
	private static final float BPM_DIFF_MAX = 30.0f;

	/** バッファリングの時間間隔 */
	private static final long BUFFER_MILLIS = 1000L;

	/** タイムアウト時間 */
	private static final long TIME_OUT_MILLIS = 10000L;


	/** 切断状態を無視する */
	public static final int COMMAND_IGNORE_DISCONNECT = 0x0001;


	/** 命令なし */
	public static final int COMMAND_NIL = 0;

	/** 切断状態を無視するか ? */
	private boolean _ignoreDisconnect;

	/** パルス時刻 */
	private long _pulseTime;

	/** ベース時刻 */
	private long _baseTime;

	/** 次回のバッファ時刻 */
	private long _nextBufTime;

	/** パルス間隔その0 */
	private int _diffTime0;

	/** パルス間隔その1 */
	private int _diffTime1;

	/** 心拍数 */
	private float _bpm;

	/** 前回の心拍数 */
	private float _prevBpm;

	/** 心拍数 */
	private float _heartRate;

	/** 心拍数の状態（-3:切断, -2:警告, -1:測定待ち, 0:正常） */
	private short _heartRateState;

	/** 心拍数バッファ */
	private Buffer _bpmBuf;

	/** 心拍数エラーバッファ */
	private Buffer _bpmErrBuf;

	/**
	 * コンストラクタ
	 *
	 * @param bufferLength バッファの長さ
	 * @param command コマンド
	 */
	public HeartRateCalculater(int bufferLength, int command) {
		super();

		// Only the bit COMMAND_IGNORE_DISCONNECT is looked at; with it set, tick treats a missing
		// sensor as connected.
		_ignoreDisconnect = ((command & COMMAND_IGNORE_DISCONNECT) != 0);
		_bpmBuf = new Buffer(bufferLength);
		_bpmErrBuf = new Buffer(bufferLength);

		clear();
	}

	/**
	 * 状態の初期化
	 */
	public void clear() {
		_pulseTime = 0L;
		_baseTime = 0L;

		_diffTime0 = -1;
		_diffTime1 = -1;

		_bpm = -1.0f;
		_prevBpm = -1.0f;
		_heartRate = 0.0f;
		// A disconnected state survives clear, so the next connected tick still sees it and takes
		// the path that restores the calculator; any other state drops back to INVALID.
		if (_heartRateState != AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT) {
			_heartRateState = AppDefine.HEART_RATE_STATE_INVALID;
		}

		_nextBufTime = 0L;
		_bpmBuf.clear();
		_bpmErrBuf.clear();
	}

	/**
	 * 心拍数の取得
	 *
	 * @return
	 */
	public float getHeartRate() {
		return _heartRate;
	}

	/**
	 * 心拍数の状態を取得
	 *
	 * @return
	 */
	public short getHeartRateState() {
		return _heartRateState;
	}

	/**
	 * 心拍数設定
	 *
	 * @param intervalMilliseconds ミリ秒換算のインターバル
	 */
	public void setHeartRate(int intervalMilliseconds) {
		_pulseTime = System.currentTimeMillis();

		_diffTime1 = _diffTime0;
		_diffTime0 = intervalMilliseconds;

		// The first interval after clear only primes _diffTime0, since bpm needs two intervals.
		// Example: 800 and 1000 ms give 120000 / 1800 ≈ 66.7 bpm.
		if (_diffTime1 < 0) {
			return;
		}

		// 心拍数計算
		_bpm = 60000.0f * 2.0f / (float)(_diffTime0 + _diffTime1);
	}

	/**
	 * 時間管理
	 *
	 * @param sensorConnected センサー接続がされているか ?
	 * @return 心拍数の状態が変化したか ?
	 */
	public boolean tick(boolean sensorConnected) {
		if (!sensorConnected && !_ignoreDisconnect) {
			// 切断
			boolean f = setHeartRateState(AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT);
			// clear runs only on the change into DISCONNECT, so repeated disconnected ticks return
			// false.
			if (f) {
				clear();
			}
			return f;
		}
		else if (_bpm <= 0.0f) {
			// 測定待ち
			return setHeartRateState(AppDefine.HEART_RATE_STATE_INVALID);
		}

		boolean f = false;
		long nowTime = System.currentTimeMillis();

		// 利用可能状態に戻す
		if (_heartRateState == AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT) {
			_heartRateState = AppDefine.HEART_RATE_STATE_INVALID;
			f = true;
			// On reconnection timing restarts from now, and a zero _nextBufTime lets the next tick
			// buffer at once.
			_baseTime = nowTime;
			_nextBufTime = 0L;
		}

		// The first tick with a bpm only starts the clock; buffering begins on a later tick.
		if (_baseTime == 0L) {
			_baseTime = nowTime;
			return setHeartRateState(AppDefine.HEART_RATE_STATE_INVALID);
		}

		// タイムアウト
		if (_pulseTime != 0L && (nowTime - _pulseTime) >= TIME_OUT_MILLIS) {
			f = setHeartRateState(AppDefine.HEART_RATE_STATE_INVALID);
			if (f) {
				clear();
			}
			return f;
		}

		long workMillis = nowTime - _baseTime;

		if (workMillis < _nextBufTime) {
			return f;
		}

		// An out-of-range bpm is not buffered, but _nextBufTime still moves on below.
		if ((_bpm >= VALID_BPM_MIN) && (_bpm <= VALID_BPM_MAX)) {
			if (!_bpmBuf.isFull()) {
				f |= addToBpmBuffer();
			}
			else {
				// 前回の心拍数とのギャップを計算
				float gap = _bpm - _prevBpm;

				// Example: last accepted 70 and new 105 give a gap of 35, so 105 is held as an
				// outlier.
				if ((gap < -BPM_DIFF_MAX) || (gap > BPM_DIFF_MAX)) {
					_bpmErrBuf.add(_bpm);

					if (_bpmErrBuf.isFull()) {
						// Swapping makes the outliers the new history; the rate then becomes their
						// average.
						Buffer tmp = _bpmBuf;
						_bpmBuf = _bpmErrBuf;
						_bpmErrBuf = tmp;
						_bpmErrBuf.clear();

						_heartRate = _bpmBuf.createAverage();
						_prevBpm = _bpm;

						f = setHeartRateState(AppDefine.HEART_RATE_STATE_VALID);
					}
					else {
						// 警告
						f = setHeartRateState(AppDefine.HEART_RATE_STATE_ERROR);
					}
				}
				else {
					f |= addToBpmBuffer();
				}
			}
		}

		// Rounds up to the next whole second of elapsed time. Example: workMillis 2350 gives 3000.
		_nextBufTime = ((workMillis / BUFFER_MILLIS) + 1) * BUFFER_MILLIS;

		return f;
	}

	/**
	 * 心拍数をバッファに追加
	 *
	 * @return 心拍数の状態が変化したか ?
	 */
	private boolean addToBpmBuffer() {
		_bpmBuf.add(_bpm);
		// An accepted value discards pending outliers, so the swap needs a full buffer of outliers
		// with no accepted reading between them.
		_bpmErrBuf.clear();

		_heartRate = _bpmBuf.createAverage();
		_prevBpm = _bpm;
		return setHeartRateState(AppDefine.HEART_RATE_STATE_VALID);
	}

	/**
	 * 心拍数の状態を設定
	 *
	 * @param state
	 * @return 新旧の状態が異なっていたか ? 異なっていて設定したらtrueを返す。
	 */
	private boolean setHeartRateState(int state) {
		short v = (short)state;
		// tick relies on this returning true only on a real change.
		boolean f = (v != _heartRateState);
		if (f) {
			_heartRateState = v;
		}
		return f;
	}

	/**
	 * バッファ
	 */
	class Buffer {
		/** サイズ */
		private int _size;

		/** バッファの長さ */
		private int _length;

		/** バッファ */
		private float _buf[];

		/** バッファの追加位置 */
		private int _index;

		/**
		 * コンストラクタ
		 *
		 * @param length バッファの長さ
		 */
		public Buffer(int length) {
			super();

			// Ring buffer: _index is the next write slot and wraps to 0; the oldest value is
			// overwritten once full.
			_length = length;
			_buf = new float[_length];
		}

		/**
		 * クリア
		 */
		public void clear() {
			_size = 0;
		}

		/**
		 * バッファは満ぱいか ?
		 *
		 * @return
		 */
		public boolean isFull() {
			return (_size >= _length);
		}

		/**
		 * サイズの取得
		 *
		 * @return
		 */
		public int getSize() {
			return _size;
		}

		/**
		 * 追加
		 *
		 * @param value
		 */
		public void add(float value) {
			_buf[_index] = value;
			_size++;

			if (_size > _length) {
				_size = _length;
			}

			_index++;
			if (_index >= _length) {
				_index = 0;
			}
		}

		/**
		 * 平均値作成
		 *
		 * @return
		 */
		public float createAverage() {
			// An empty buffer averages to -1.
			int size = _size;
			if (size == 0) {
				return -1;
			}

			// Walks backward from the newest value over the _size stored ones. Example: length 4,
			// _index 1, full: slots 0, 3, 2, 1.
			int cnt = _index;
			float result = 0.0f;
			while (size > 0) {
				cnt--;
				if (cnt < 0) {
					cnt = _length - 1;
				}
				result += _buf[cnt];
				size--;
			}
			return result / (float)_size;
		}
	}
}
