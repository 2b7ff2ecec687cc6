package jp.co.altenor.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

/**
 * トルクデータリスト
 */
public class TorqueDataList extends FixedPeriodDataListBase {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "TorqueDataList";

	/**
	 * データリスト
	 */
	private ShortFixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 *
	 * @param list データリスト
	 */
	private TorqueDataList(ShortFixedPeriodDataList list) {
		super();

		_dataList = list;
		setDataList(_dataList);
	}

	/**
	 * 指定のインデックス目のトルク（kp）を取得します。
	 * 
	 * @param index インデックス
	 * @return トルク（範囲外のときは-1）
	 */
	public float getFloatTorqueAtIndex(int index) {
		if (index < 0 || index >= getCount()) {
			return -1.0f;
		}
		return convertFromRecordingTorque(_dataList.getValueAtIndex(index));
	}

	/**
	 * 記録用のトルクを追加します。
	 * 
	 * @param recordingTorque 記録用のトルク
	 */
	public void addRecordingTorque(short recordingTorque) {
		_dataList.addValue(recordingTorque);
	}

	/**
	 * トルク（kp）を記録用の値（1/100kp単位、0～32767）に変換します。
	 * 
	 * @param kp トルク
	 * @return 記録用のトルク
	 */
	public static short convertToRecordingTorque(float kp) {
		int v = Math.round(kp * 100.0f);
		if (v < 0) {
			v = 0;
		}
		else if (v > 32767) {
			v = 32767;
		}
		return (short)v;
	}

	/**
	 * 記録用の値をトルク（kp）に変換します。
	 * 
	 * @param recordingTorque 記録用のトルク
	 * @return トルク
	 */
	public static float convertFromRecordingTorque(short recordingTorque) {
		return (float)recordingTorque / 100.0f;
	}

	@Override
	protected int getRevision() {
		return REVISION;
	}

	/**
	 * JSONとデータストリームよりインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @param stream データストリーム
	 * @return インスタンス
	 */
	public static TorqueDataList create(JSONObject json, DataInputStream stream) {
		if (getRevision(json) < 0) {
			return null;
		}

		ShortFixedPeriodDataList dataList = ShortFixedPeriodDataList.create(json, null, stream, null);
		if (dataList == null) {
			return null;
		}

		return new TorqueDataList(dataList);
	}

	/**
	 * インスタンスを生成します。
	 * 
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static TorqueDataList create(int capacity, int unitTime) {
		return new TorqueDataList(ShortFixedPeriodDataList.create(capacity, unitTime));
	}
}
