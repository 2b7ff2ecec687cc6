package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * 一定周期のbyteデータリスト
 */
public class ByteFixedPeriodDataList extends FixedPeriodDataList {

	/** データ配列（不足したら拡張する） */
	private byte[] _array;

	/**
	 * コンストラクタ
	 *
	 * @param array データ配列
	 * @param count データ数
	 * @param unitTime 単位時間
	 */
	private ByteFixedPeriodDataList(byte[] array, int count, int unitTime) {
		super(unitTime, count);

		_array = array;
	}

	/**
	 * 指定のインデックス目の値を取得します。
	 *
	 * @param index インデックス
	 * @return 値
	 */
	public byte getValueAtIndex(int index) {
		return _array[index];
	}

	/**
	 * 値を追加します。
	 *
	 * @param value 値
	 */
	public void addValue(byte value) {
		if (_count >= _array.length) {
			_array = Arrays.copyOf(_array, _array.length * 2 + 1);
		}
		_array[_count++] = value;
	}

	@Override
	protected void writeValueAtIndex(DataOutputStream stream, int index) throws IOException {
		stream.writeByte(_array[index]);
	}

	/**
	 * インスタンスを生成します。
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static ByteFixedPeriodDataList create(int capacity, int unitTime) {
		return new ByteFixedPeriodDataList(new byte[capacity], 0, unitTime);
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
	public static ByteFixedPeriodDataList create(
			JSONObject json,
			byte[] array,
			DataInputStream stream,
			RevisionConverter converter) {
		int unitTime = json.optInt(JSON_KEY_UNIT_TIME, -1);
		int count = json.optInt(JSON_KEY_COUNT, -1);
		if (unitTime <= 0 || count < 0) {
			return null;
		}
		if (array == null || array.length < count) {
			array = new byte[count];
		}
		try {
			for (int i = 0; i < count; i++) {
				int v = stream.readByte();
				array[i] = (byte)((converter != null) ? converter.convertRevision(v) : v);
			}
		}
		catch (IOException e) {
			MethodLog.e("読み込み失敗(%s)", e);
			return null;
		}
		return new ByteFixedPeriodDataList(array, count, unitTime);
	}
}
