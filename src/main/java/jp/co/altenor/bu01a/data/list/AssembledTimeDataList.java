/*
 * Keeps one assembled time per entry in a short-based fixed-period list with unit time 1. Values
 * are shifted by -32767 to fit in 16 bits, with -32768 reserved for an invalid entry. Instances
 * are built empty or rebuilt from JSON plus a data stream.
 */
package jp.co.altenor.bu01a.data.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.altenor.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

import org.json.JSONObject;

/**
 * AppDefine.DAT_S_ASSEMBLED_TIME データ
 */
public class AssembledTimeDataList extends FixedPeriodDataListBase {

	/** 現在のリビジョン */
	private static final int REVISION = 1;

	/** JSONのキー */
	public static final String JSON_KEY = "AssembledTimeDataList";

	/**
	 * データリスト
	 */
	private ShortFixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 *
	 * @param capacity 初期の配列サイズ
	 */
	public AssembledTimeDataList(int capacity) {
		super();

		_dataList = ShortFixedPeriodDataList.create(capacity, 1);
		setDataList(_dataList);
	}

	/**
	 * コンストラクタ（プライベート）
	 *
	 * @param list データリスト
	 */
	private AssembledTimeDataList(ShortFixedPeriodDataList list) {
		super();

		_dataList = list;
		setDataList(_dataList);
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
	 * 指定のインデックス目の組み立て時間データを取得します。
	 * 
	 * <p>
	 * 時間経過までに組み立てられなかった場合は -1 を返す。
	 * </p>
	 * 
	 * @param index インデックス
	 * @return 組み立て時間データ
	 */
	public long getAssembledTimeAtIndex(int index) {
		// -32767を0とした値で格納されている。-32768は無効値。
		// 最高で65534秒まで格納できる。
		int d = _dataList.getValueAtIndex(index);
		if (d == -32768) {
			return -1L;
		}
		// Example: stored -32766 gives 1, and stored 32767 gives 65534.
		return (long)d + 32767L;
	}

	/**
	 * 組み立て時間を追加します。
	 * 
	 * @param assembledTime 組み立て時間
	 * @return 内部用に丸められた組み立て時間
	 */
	public long addAssembledTime(long assembledTime) {
		short innerTime;
		// Example: 100 is stored as -32667. Zero, negative values and values above 65534 are
		// stored as invalid, and -1 is returned so the caller sees what was kept.
		if (assembledTime > 0L && assembledTime <= 65534L) {
			innerTime = (short)(assembledTime - 32767L);
		}
		else {
			innerTime = -32768;
			assembledTime = -1L;
		}
		_dataList.addValue(innerTime);
		return assembledTime;
	}

	/**
	 * 無効値を追加します。
	 */
	public void addInvalid() {
		_dataList.addValue((short)-32768);
	}

	@Override
	protected int getRevision() {
		return REVISION;
	}

	/**
	 * JSONからインスタンスを生成します。
	 * 
	 * @param json JSON
	 * @param stream データストリーム
	 * @return インスタンス
	 */
	public static AssembledTimeDataList create(JSONObject json, DataInputStream stream) {
		// JSON without a usable revision yields null; a null list from the stream does the same.
		if (getRevision(json) < 0) {
			return null;
		}

		ShortFixedPeriodDataList dataList = ShortFixedPeriodDataList.create(
				json,
				null,
				stream,
				null);

		if (dataList == null) {
			return null;
		}

		return new AssembledTimeDataList(dataList);
	}
}
