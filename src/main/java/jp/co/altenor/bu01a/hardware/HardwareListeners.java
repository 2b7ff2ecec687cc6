package jp.co.altenor.bu01a.hardware;

/**
 * ハードウェアとの操作を行う中で発生するイベント受け取ること関連のリスナーの一覧。
 */
public class HardwareListeners {
	/**
	 * ハードエラー通知受け取り用クラス。
	 */
	public interface OnHardwareErrorListener {
		/** エラーが通知された */
		void onHardwareError (int errorType);
	}
	/**
	 * 警告通知受け取り用クラス。
	 */
	public interface OnHardwareWarningListener {
		/** 警告が通知された */
		void onHardwareWarning (int warningType, int warningValue);
	}
	/**
	 * 機器からの停止受け取り用クラス。
	 */
	public interface OnHardwareStopRecordListener {
		/** 停止状態である */
		void onHardwareStopRecord (int state, int value);
	}
	/**
	 * データ受信終了したことを受け取る用クラス。
	 */
	public interface OnHardwareFinishReceiveDataListener {
		/** データ受信終了した */
		void onHardwareFinishReceiveData ();
	}
	/**
	 * ハードウェア情報の受け取り用クラス。
	 */
	public interface OnHardwareReceiveInfoListener {
		/** ハードウェア情報を受信した */
		void onHardwareReceiveInfo (int infoType, int infoValue);
	}
	/**
	 * 心拍数受け取り用クラス。
	 */
	public interface OnHardwareReceiveHeartRateListener {
		/** 心拍数を受信した */
		void onHardwareReceiveHeartRate (int heartRate, short state, boolean pulse);
	}
	/**
	 * 左右ペダル位置の受け取り用クラス。
	 */
	public interface OnHardwareReceivePedalListener {
		/** 左右ペダル位置を受信した */
		void onHardwareReceivePedal (long assembledTimeFromStart, short pedalValue, boolean isReverse);
	}
	/**
	 * 回転数の受け取り用クラス。
	 */
	public interface OnHardwareReceiveRpmListener {
		/** 回転数を受信した */
		void onHardwareReceiveRpm (long assembledTimeFromStart, int value);
	}
	/**
	 * 経過時刻を受け取るためのクラス。
	 */
	public interface OnHardwareReceiveTimeListener {
		/** 経過時刻を受信した */
		void onHardwareReceiveTime (long assembledTime);
	}
	/**
	 * その他情報を受け取るためのクラス。
	 */
	public interface OnHardwareReceiveOtherDataListener {
		/** その他情報を受信した */
		void onHardwareReceiveOtherData (int infoType, int infoValue1, int infoValue2);
	}
}
