package jp.co.altenor.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.RevisionConverter;
import jp.co.altenor.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * AppDefine.DAT_S_HEART_RATE データ
 */
public class HeartRateDataList extends FixedPeriodDataListBase {

	/**
	 * 心拍数受信
	 */
	public interface HeartRateReceiver {
		/**
		 * 心拍数のデータを送り取ります。
		 * 
		 * @param dataList この心拍数データリスト
		 * @param currentMillis 現在のミリ秒
		 * @param heartRate 心拍数
		 * @param heartRateState 心拍数状態
		 * @return 継続してデータを受け取るか ? 受け取る場合はtrue、受け取らない場合はfalseを返す。
		 */
		boolean receiveHeartRate(HeartRateDataList dataList, int currentMillis, float heartRate, int heartRateState);
	}

	/** 現在のリビジョン */
	private static final int REVISION = 2;

	/** JSONのキー */
	public static final String JSON_KEY = "HeartRateDataList";

	/**
	 * データリスト
	 */
	private ShortFixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 * 
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 */
	public HeartRateDataList(int capacity, int unitTime) {
		_dataList = ShortFixedPeriodDataList.create(capacity, unitTime);
		setDataList(_dataList);
	}

	/**
	 * コンストラクタ
	 *
	 * @param list データリスト
	 */
	private HeartRateDataList(ShortFixedPeriodDataList list) {
		_dataList = list;
		setDataList(_dataList);
	}

	@Override
	public int getRevision() {
		return REVISION;
	}

	/**
	 * 指定のインデックス目の心拍数の内部データを取得します。
	 * 
	 * 内部データは、0以上のとき心拍数 * 64、負のとき心拍数状態を表します。
	 * 
	 * @param index インデックス
	 * @return 心拍数の内部データ
	 */
	public short getInnerHeartRateAtIndex(int index) {
		// A non-negative value is the heart rate times 64. A negative value is a state code.
		return _dataList.getValueAtIndex(index);
	}

	/**
	 * 内部の心拍数に対応した心拍数を取得します。
	 * 
	 * @param innerHeartRate 内部の心拍数
	 * @return 心拍数
	 */
	public static float convertHeartRateFromInnerHeartRate(short innerHeartRate) {
		// A state carries no heart rate, so 0 is returned.
		return (innerHeartRate < 0)
				? 0.0f
				: (float)innerHeartRate / 64.0f;
	}

	/**
	 * 内部の心拍数に対応した心拍数状態を取得します。
	 * 
	 * @param innerHeartRate 内部の心拍数
	 * @return 心拍数状態
	 */
	public static int convertHeartRateStateFromInnerHeartRate(short innerHeartRate) {
		return (innerHeartRate >= 0)
				? AppDefine.HEART_RATE_STATE_VALID
				: (int)innerHeartRate;
	}

	/**
	 * 心拍数を追加します（リビジョン2以上）
	 * 
	 * @param heartRate 心拍数
	 * @param heartRateState 心拍数状態
	 * @return 丸めた心拍数
	 */
	public float addHeartRate(float heartRate, int heartRateState) {
		int innerHeartRate;
		// Fatal states are stored as the state code itself with a rate of 0. On reading, any
		// negative value is treated as a state.
		if (AppDefine.isHeartRateStateFatal(heartRateState)) {
			innerHeartRate = heartRateState;
			heartRate = 0.0f;
		}
		else {
			// 72.3 bpm times 64 is 4627.2, which rounds to 4627 and reads back as 72.296875.
			// Storage is clamped to 0 to 32767.
			int round = Math.round(heartRate * 64.0f);
			if (round < 0) {
				innerHeartRate = 0;
			}
			else if (round > 32767) {
				innerHeartRate = 32767;
			}
			else {
				innerHeartRate = round;
			}
			heartRate = (float)round / 64.0f;
		}
		_dataList.addValue((short)innerHeartRate);
		return heartRate;
	}

	/**
	 * 心拍数を取得します。
	 * 
	 * 必要ならばデータを格納するための関数です。
	 * 
	 * @param fromMillis 開始ミリ秒
	 * @param toMillis 終了ミリ秒
	 * @param receiver 心拍数レシーバ
	 * @return recieverを呼び出した回数
	 */
	public int getHeartRates(int fromMillis, int toMillis, HeartRateReceiver receiver) {
		if (fromMillis < 0) {
			fromMillis = 0;
		}

		int unitTime = getUnitTime();
		int totalTime = getTotalTime();
		// The last sample starts one unit before totalTime, so toMillis is capped there.
		int maxMillis = totalTime - unitTime;

		if (toMillis > maxMillis) {
			toMillis = maxMillis;
		}
		if (fromMillis > toMillis) {
			return 0;
		}

		// Both ends become indices by integer division, so a partial unit at either end still
		// includes that sample.
		int idxToMillis = toMillis / unitTime;

		int cnt = 0;
		for (int idx = fromMillis / unitTime; idx <= idxToMillis; idx++) {
			short innerHeartRate = getInnerHeartRateAtIndex(idx);
			if (!receiver.receiveHeartRate(
					this,
					fromMillis,
					convertHeartRateFromInnerHeartRate(innerHeartRate),
					convertHeartRateStateFromInnerHeartRate(innerHeartRate))) {
				// When the receiver returns false, reading stops and that sample is not counted.
				break;
			}
			cnt++;

			// The time passed to the receiver starts at fromMillis, not snapped to a unit
			// boundary, and advances by one unit per sample.
			fromMillis += unitTime;
		}
		return cnt;
	}

	/**
	 * JSONからインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @param stream データストリーム
	 * @return インスタンス
	 */
	public static HeartRateDataList create(JSONObject json, DataInputStream stream) {
		int revision = getRevision(json);
		if (revision < 0) {
			return null;
		}

		RevisionConverter revisionConverter = null;
		switch (revision) {
		// Revision 1 held whole bpm. The shift by 6 multiplies positive values by 64 (75 becomes
		// 4800) and keeps zero and state codes. This case falls through to the break of case 2.
		case 1: revisionConverter = new RevisionConverter() {

			@Override
			public int convertRevision(int baseValue) {
				return (baseValue > 0)
						? (baseValue << 6)
						: baseValue;
			}
		};
		case 2: break;

		// Any revision other than 1 or 2 is rejected.
		default:
			MethodLog.d("未対応のリビジョン(%d)", revision);
			return null;
		}

		ShortFixedPeriodDataList dataList = ShortFixedPeriodDataList.create(
				json,
				null,
				stream,
				revisionConverter);

		if (dataList == null) {
			return null;
		}

		return new HeartRateDataList(dataList);
	}

	/**
	 * インスタンスを生成します。
	 * 
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static HeartRateDataList create(int capacity, int unitTime) {
		return new HeartRateDataList(capacity, unitTime);
	}
}
