package jp.co.altenor.bu01a.data.list;

import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

/**
 * AppDefine.KARNEDAT_S_CALORIE データ
 */
public class CalorieDataList extends FixedPeriodDataListBase {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "CalorieDataList";

	private ShortFixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 */
	public CalorieDataList(int capacity, int unitTime) {
		super();

		_dataList = ShortFixedPeriodDataList.create(capacity, unitTime);
		setDataList(_dataList);
	}

	/**
	 * コンストラクタ（プライベート）
	 *
	 * @param list データリスト
	 */
	private CalorieDataList(ShortFixedPeriodDataList list) {
		super();

		_dataList = list;
		setDataList(_dataList);
	}

	/**
	 * 指定のインデックス目のカロリーデータを取得します。
	 * 
	 * @param index インデックス
	 * @return インデックス目のカロリーデータ
	 */
	public float getKilloCalorieAtIndex(int index) {
		int innerCalorie = _dataList.getValueAtIndex(index);
		// Values are stored as tenths of a kcal offset by -32768, so -32768 reads as 0.0 kcal and
		// 32767 as 6553.5 kcal.
		return (float)(innerCalorie - -32768) / 10.0f;
	}

	/**
	 * 指定の時間に対応したカロリーデータを取得します。
	 * 
	 * @param millis 時間
	 * @return カロリーデータ（範囲外のときは0）
	 */
	public float getKilloCalorieAtMillis(int millis) {
		int index = getIndexAtMillis(millis);
		// A time outside the list gives 0 rather than an error.
		if (index < 0) {
			return 0.0f;
		}
		int innerCalorie = _dataList.getValueAtIndex(index);
		return (float)(innerCalorie - -32768) / 10.0f;
	}

	/**
	 * カロリーデータを追加します。
	 * 
	 * @param killoCalorie キロカロリー
	 * @return 丸めたキロカロリー値
	 */
	public float addKilloCalorie(float killoCalorie) {
		// 12.34 kcal rounds to 123 tenths and is stored as -32645. Only the upper end is clamped.
		int innerCalorie = Math.round(killoCalorie * 10.0f) + (-32768);
		if (innerCalorie > 32767) {
			innerCalorie = 32767;
		}
		_dataList.addValue((short)innerCalorie);
		// Returns the value exactly as it will read back, after rounding and clamping.
		return (float)(innerCalorie - -32768) / 10.0f;
	}

	@Override
	public int getRevision() {
		return REVISION;
	}

	/**
	 * インスタンスを生成します。
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static CalorieDataList create(int capacity, int unitTime) {
		return new CalorieDataList(capacity, unitTime);
	}
}
