/*
 * Stores one signed byte per fixed period, reusing the short array of FixedPeriodDataList and
 * writing each value to the stream as a single byte. Instances come from the two create methods:
 * one makes an empty list, and the other fills a new or given list from JSON and a stream.
 */
package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 一定周期のbyteデータリスト
 */
public class ByteFixedPeriodDataList extends FixedPeriodDataList {

	private ByteFixedPeriodDataList(int capacity, int unitTime) {
		super(capacity, unitTime);
	}

	public byte getValueAtIndex(int index) {
		return (byte)getShortAtIndex(index);
	}

	public void addValue(byte value) {
		// The byte widens to a short with its sign, so -5 is stored as -5.
		addShort(value);
	}

	@Override
	protected void writeValue(DataOutputStream stream, short value) throws IOException {
		stream.writeByte(value);
	}

	@Override
	protected short readValue(DataInputStream stream) throws IOException {
		// readByte sign-extends, so loaded values fall in -128..127.
		return stream.readByte();
	}

	/**
	 * インスタンスを生成します。
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 * @return インスタンス
	 */
	public static ByteFixedPeriodDataList create(int capacity, int unitTime) {
		return new ByteFixedPeriodDataList(capacity, unitTime);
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
	public static ByteFixedPeriodDataList create(
			JSONObject json,
			ByteFixedPeriodDataList list,
			DataInputStream stream,
			RevisionConverter converter) {
		if (list == null) {
			// Placeholder with capacity and unit time 0; load replaces both from the JSON, and
			// null is returned if it fails.
			list = new ByteFixedPeriodDataList(0, 0);
		}
		return list.load(json, stream, converter) ? list : null;
	}
}
