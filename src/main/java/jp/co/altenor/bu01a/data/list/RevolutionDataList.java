package jp.co.altenor.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

/**
 * 回転数データリスト
 */
public class RevolutionDataList extends FixedPeriodDataListBase {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "RevolutionDataList";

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
	public RevolutionDataList(int capacity, int unitTime) {
		super();

		_dataList = ShortFixedPeriodDataList.create(capacity, unitTime);
		setDataList(_dataList);
	}

	/**
	 * コンストラクタ
	 *
	 * @param list データリスト
	 */
	private RevolutionDataList(ShortFixedPeriodDataList list) {
		super();

		_dataList = list;
		setDataList(_dataList);
	}

	@Override
	public int getCount() {
		return _dataList.getCount();
	}

	/**
	 * 指定のインデックス目のrpmを取得します。
	 * 
	 * @param index インデックス
	 * @return rpm
	 */
	public float getRpmAtIndex(int index) {
		// Values are stored as CalcTool's short rpm encoding, and CalcTool converts them back to
		// float.
		return CalcTool.convertShortRpmToFloat(_dataList.getValueAtIndex(index));
	}

	/**
	 * データを追加します。
	 * 
	 * @param innerRpm Shortタイプのrpm
	 */
	public void addShortRpm(short innerRpm) {
		// The value is stored as given, so callers must pass it already in that encoding.
		_dataList.addValue(innerRpm);
	}

	@Override
	public int getRevision() {
		return REVISION;
	}

	/**
	 * JSONとデータストリームよりインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @param stream データストリーム
	 * @return インスタンス
	 */
	public static RevolutionDataList create(JSONObject json, DataInputStream stream) {
		int revision = getRevision(json);
		if (revision < 0) {
			// A negative revision means the JSON cannot be used, so no instance is built.
			return null;
		}

		// The data is read without a revision converter.
		ShortFixedPeriodDataList dataList = ShortFixedPeriodDataList.create(
				json,
				null,
				stream,
				null);

		if (dataList == null) {
			return null;
		}

		return new RevolutionDataList(dataList);
	}

	/**
	 * インスタンスを生成します。
	 * 
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static RevolutionDataList create(int capacity, int unitTime) {
		return new RevolutionDataList(capacity, unitTime);
	}
}
