/*
 * Stores one short per fixed period in FixedPeriodDataList's array and writes each value as a
 * two-byte short in DataOutputStream's big-endian format. The create methods either make an empty
 * list or fill a new or given list from JSON and a stream.
 */
package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 一定周期のshortデータリスト
 */
public class ShortFixedPeriodDataList extends FixedPeriodDataList {

	private ShortFixedPeriodDataList(int capacity, int unitTime) {
		super(capacity, unitTime);
	}

	public short getValueAtIndex(int index) {
		// Values are already stored as shorts, so no conversion is applied in either direction.
		return getShortAtIndex(index);
	}

	public void addValue(short value) {
		addShort(value);
	}

	@Override
	protected void writeValue(DataOutputStream stream, short value) throws IOException {
		stream.writeShort(value);
	}

	@Override
	protected short readValue(DataInputStream stream) throws IOException {
		return stream.readShort();
	}

	/**
	 * インスタンスを生成します。
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static ShortFixedPeriodDataList create(int capacity, int unitTime) {
		return new ShortFixedPeriodDataList(capacity, unitTime);
	}

	/**
	 * JSONとデータストリームよりインスタンスを生成します。
	 *
	 * @param json JSON
	 * @param list 読み込み先のリスト（nullなら新規に生成）
	 * @param stream データストリーム
	 * @param converter リビジョン変換（不要ならnull）
	 * @return インスタンス（失敗時はnull）
	 */
	public static ShortFixedPeriodDataList create(
			JSONObject json,
			ShortFixedPeriodDataList list,
			DataInputStream stream,
			RevisionConverter converter) {
		if (list == null) {
			// Placeholder with capacity and unit time 0; load replaces both from the JSON, and
			// null is returned if it fails.
			list = new ShortFixedPeriodDataList(0, 0);
		}
		return list.load(json, stream, converter) ? list : null;
	}
}
