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
	boolean addRpm (long time, int rfwNm);
	/**
	 * ペダル位置を追加。
	 * @param time 経過時刻（AssembledTime を基準とする）
	 * @return 完了したかどうか
	 */
	boolean addPedalPosition (long time, short value, boolean isPrimary);
	/**
	 * 心拍数を追加。
	 * @param srcValue センサー読み取りデバイスの値
	 * @return 完了したかどうか
	 */
	boolean addHeartRate (int value, short srcValue, boolean isFull);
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
