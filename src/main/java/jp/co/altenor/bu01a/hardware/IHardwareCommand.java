package jp.co.altenor.bu01a.hardware;

/**
 * 機器情報を受け取るためのクラス。<br>
 * 機械的な情報を受け取る。
 */
public interface IHardwareCommand {
	
	/** 進捗 */
	int OTHER_DATA_VALUE_PROGRESS = 2;
	/** 機器情報受信完了 */
	int OTHER_DATA_VALUE_FINISH_HARDWARE_INFO = 1;
	
	/**
	 * 経過時間値を追加。
	 * @param time 経過時刻（AssembledTime を基準とする）
	 * @return 完了したかどうか
	 */
	boolean addTime (long time);
	/**
	 * 回転数を追加。
	 * @param time 経過時刻（AssembledTime を基準とする）
	 * @return 完了したかどうか
	 */
	boolean addRpm (long time, int rpm);
	/**
	 * ペダル位置を追加。
	 * @param time 経過時刻（AssembledTime を基準とする）
	 * @return 完了したかどうか
	 */
	boolean addPedalPosition (long time, short position, boolean isReverse);
	/**
	 * 心拍数を追加。
	 * @param state 心拍数の状態（AppDefine.HEART_RATE_STATE_*）
	 * @return 完了したかどうか
	 */
	boolean addHeartRate (int heartRate, short state, boolean pulse);
	/**
	 * 実行停止情報追加。
	 * @return 完了したかどうか
	 */
	boolean addStopRecord (int reserve0, int reserve1);
	/**
	 * ハードウェア情報追加
	 * @param position ハードウェア情報ID
	 * @param value 値
	 * @return 完了したかどうか
	 */
	boolean addHardwareInfo (int position, int value);
	/**
	 * その他データ要素追加。
	 * @return 完了したかどうか
	 */
	boolean addOtherData (int extra, int value0, int value1);
	/**
	 * エラー追加
	 * @return 完了したかどうか
	 */
	boolean addError (int value);
	/**
	 * 警告追加
	 * @return 完了したかどうか
	 */
	boolean addWarning (int warning, int warningValue);
}
