package jp.co.altenor.bu01a.data.heartrate;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;

/**
 * 心拍数保持
 */
public class HeartRateHolder {

	/** 心拍数 */
	private float _heartRate;

	/** 心拍数の状態 */
	private short _state;

	/** 心拍数の状態が変更されたか ? */
	private boolean _stateChanged;

	/** パルスを受信したか ? */
	private boolean _pulseReceived;

	/**
	 * コンストラクタ
	 */
	public HeartRateHolder() {
		super();
	}

	/**
	 * セットアップ
	 *
	 * @param state 心拍数状態
	 */
	public void setup(short state) {
		// _stateChanged is left as it is here, and only resetTick clears it.
		_heartRate = 0.0f;
		_state = state;
		_pulseReceived = false;
	}

	/**
	 * 通信データ受信設定
	 *
	 * @param intHeartRate 内部用の心拍数
	 * @param state 心拍数状態
	 * @param pulseReceived パルス受信したか ?
	 */
	public void receive(int intHeartRate, short state, boolean pulseReceived) {
		_heartRate = CalcTool.convertIntHeartRateToFloat(intHeartRate);
		// This flag latches until resetTick, so a change is still reported after several receives
		// between ticks.
		if (_state != state) {
			_stateChanged = true;
			_state = state;
		}
		// This flag also latches, so a later receive with false does not clear it.
		if (pulseReceived) {
			_pulseReceived = true;
		}
	}

	/**
	 * ティック用のリセットを行います。
	 */
	public void resetTick() {
		_pulseReceived = false;
		_stateChanged = false;
	}

	/**
	 * 心拍数を取得します。
	 * 
	 * @return 心拍数
	 */
	public float getHeartRate() {
		return _heartRate;
	}

	/**
	 * 心拍数状態を取得する。
	 * 
	 * @return 心拍数状態
	 */
	public short getState() {
		return _state;
	}

	/**
	 * パルス受信したか ?
	 * 
	 * 「パルス受信した」ときtrue、「パルス受信していない」とき false。
	 * 
	 * @return パルス受信したか ?
	 */
	public boolean isPulseReceived() {
		return _pulseReceived;
	}

	/**
	 * 心拍数状態が変化したかを取得します。
	 * 
	 * @return 心拍数状態が変化したか ?
	 */
	public boolean isStateChanged() {
		return _stateChanged;
	}

	/**
	 * センサーが接続されているかを取得します。
	 * 
	 * @return 接続されているか ?
	 */
	public boolean isSensorConnected() {
		// -3 は切断状態
		return (_state != AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT);
	}
}
