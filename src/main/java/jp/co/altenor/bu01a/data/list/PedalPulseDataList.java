package jp.co.altenor.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.ByteFixedPeriodDataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ペダルパルスデータ
 * 
 * AppDefine.DAT_S_PEDAL_TIME のデータを格納するためのデータです。
 */
public class PedalPulseDataList extends FixedPeriodDataListBase {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "PedalPulseDataList";

	/** JSONのセンサー数キー */
	private static final String JSON_KEY_SENSOR_COUNT = "sensorCount";

	/** JSONのdistancePerRollingキー */
	private static final String JSON_KEY_DISTANCE_PER_ROLLING = "distancePerRolling";

	/** センサー数 */
	private int _sensorCount;

	/** 1ロールあたりの距離 */
	private float _distancePerRolling;

	/**
	 * データリスト
	 */
	private ByteFixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @param sensorCount センサー数
	 * @param distancePerRolling 1ロールあたりの距離
	 */
	public PedalPulseDataList(int capacity, int unitTime, int sensorCount, float distancePerRolling) {
		// Delegates to the private constructor with a new byte list.
		this(ByteFixedPeriodDataList.create(capacity, unitTime), sensorCount, distancePerRolling);
	}

	/**
	 * コンストラクタ（プライベート）
	 *
	 * @param list データリスト
	 * @param sensorCount センサー数
	 * @param distancePerRolling 1ロールあたりの距離
	 */
	private PedalPulseDataList(ByteFixedPeriodDataList list, int sensorCount, float distancePerRolling) {
		super();

		_dataList = list;
		setDataList(_dataList);

		_sensorCount = sensorCount;
		_distancePerRolling = distancePerRolling;
	}

	/**
	 * センサー数を取得します。
	 * 
	 * @return センサー数
	 */
	public int getSensorCount() {
		return _sensorCount;
	}

	/**
	 * 1ロールあたりの距離を取得します。
	 * 
	 * @return 1ロールあたりの距離
	 */
	public float getDistancePerRolling() {
		return _distancePerRolling;
	}

	/**
	 * データ数を取得します。
	 * 
	 * @return データ数
	 */
	@Override
	public int getCount() {
		return _dataList.getCount();
	}

	/**
	 * 指定のインデックス目のパルスカウント数を取得します。
	 * 
	 * @param index インデックス
	 * @return インデックス目のパルスカウント数
	 */
	public byte getPedalPulseCountAtIndex(int index) {
		return _dataList.getValueAtIndex(index);
	}

	/**
	 * パルスカウント数を追加します。
	 * 
	 * @param pedalPulseCount パルスカウント数
	 */
	public void addPedalPulseCount(byte pedalPulseCount) {
		// The byte is stored as given, without range checks.
		_dataList.addValue(pedalPulseCount);
	}

	//////////////////////////////////////////////////////////////////////////
	// JSON処理
	//////////////////////////////////////////////////////////////////////////

	@Override
	protected int getRevision() {
		return REVISION;
	}

	@Override
	protected JSONObject fixJSON(JSONObject json) {
		// Sensor count and distance are added to the base JSON, and a failed put turns the whole
		// result into null.
		json = super.fixJSON(json);

		try {
			json.put(JSON_KEY_SENSOR_COUNT, _sensorCount);
			json.put(JSON_KEY_DISTANCE_PER_ROLLING, _distancePerRolling);
		}
		catch (JSONException e) {
			return null;
		}

		return json;
	}

	/**
	 * JSONとデータストリームよりインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @param stream ストリーム
	 * @return インスタンス
	 */
	public static PedalPulseDataList create(JSONObject json, DataInputStream stream) {
		int revision = getRevision(json);
		if (revision < 0) {
			return null;
		}

		int sensorCount;

		float distancePerRolling;

		try {
			// Both keys are required, and a missing or non-numeric value gives null before the
			// stream is read.
			sensorCount = json.getInt(JSON_KEY_SENSOR_COUNT);
			// The distance is held as a double in JSON and narrowed back to float.
			distancePerRolling = (float)json.getDouble(JSON_KEY_DISTANCE_PER_ROLLING);
		}
		catch (JSONException e) {
			return null;
		}

		// The revision is only checked for being non-negative, and the data is read with no
		// converter.
		ByteFixedPeriodDataList dataList = ByteFixedPeriodDataList.create(
				json,
				null,
				stream,
				null);

		if (dataList == null) {
			return null;
		}

		return new PedalPulseDataList(
				dataList,
				sensorCount,
				distancePerRolling);
	}

	/**
	 * インスタンスを生成します。
	 * 
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @param sensorCount センサー数
	 * @param distancePerRolling 1ロールあたりの距離
	 * @return インスタンス
	 */
	public static PedalPulseDataList create(
			int capacity,
			int unitTime,
			int sensorCount,
			float distancePerRolling) {
		return new PedalPulseDataList(capacity, unitTime, sensorCount, distancePerRolling);
	}
}
