package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * 一定周期のshortデータリスト
 */
public class ShortFixedPeriodDataList extends FixedPeriodDataList {

	/** データ配列（不足したら拡張する） */
	private short[] _array;

	/**
	 * コンストラクタ
	 *
	 * @param array データ配列
	 * @param count データ数
	 * @param unitTime 単位時間
	 */
	private ShortFixedPeriodDataList(short[] array, int count, int unitTime) {
		super(unitTime, count);

		_array = array;
	}

	/**
	 * 指定のインデックス目の値を取得します。
	 *
	 * @param index インデックス
	 * @return 値
	 */
	public short getValueAtIndex(int index) {
		return _array[index];
	}

	/**
	 * 値を追加します。
	 *
	 * @param value 値
	 */
	public void addValue(short value) {
		if (_count >= _array.length) {
			_array = Arrays.copyOf(_array, _array.length * 2 + 1);
		}
		_array[_count++] = value;
	}

	@Override
	protected void writeValueAtIndex(DataOutputStream stream, int index) throws IOException {
		stream.writeShort(_array[index]);
	}

	/**
	 * インスタンスを生成します。
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static ShortFixedPeriodDataList create(int capacity, int unitTime) {
		return new ShortFixedPeriodDataList(new short[capacity], 0, unitTime);
	}

	/**
	 * JSONとデータストリームよりインスタンスを生成します。
	 *
	 * @param json JSON
	 * @param array 再利用する配列（nullまたは不足なら新規に確保）
	 * @param stream データストリーム
	 * @param converter リビジョン変換（不要ならnull）
	 * @return インスタンス（失敗時はnull）
	 */
	public static ShortFixedPeriodDataList create(
			JSONObject json,
			short[] array,
			DataInputStream stream,
			RevisionConverter converter) {
		int unitTime = json.optInt(JSON_KEY_UNIT_TIME, -1);
		int count = json.optInt(JSON_KEY_COUNT, -1);
		if (unitTime <= 0 || count < 0) {
			return null;
		}
		if (array == null || array.length < count) {
			array = new short[count];
		}
		try {
			for (int i = 0; i < count; i++) {
				int v = stream.readShort();
				array[i] = (short)((converter != null) ? converter.convertRevision(v) : v);
			}
		}
		catch (IOException e) {
			MethodLog.e("読み込み失敗(%s)", e);
			return null;
		}
		return new ShortFixedPeriodDataList(array, count, unitTime);
	}
}
