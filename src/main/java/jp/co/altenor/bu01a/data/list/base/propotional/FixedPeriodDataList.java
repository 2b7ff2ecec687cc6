/*
 * Holds samples taken once per unit time in a growable short array, while subclasses decide how
 * each value is written to and read from a stream. The unit time and the count go into JSON
 * through putJSON, and save writes only the values. To rebuild the list, load therefore needs both
 * that JSON and the stream, and reads exactly count values.
 */
package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.altenor.lib.org.json.JSONObjectTool;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONObject;

/**
 * 一定周期のデータリスト（Short/Byte共通部分）
 * 
 * JSONには単位時間とデータ数、ストリームにはデータ本体を格納する。
 */
public abstract class FixedPeriodDataList {

	/** JSONの単位時間キー */
	private static final String JSON_KEY_UNIT_TIME = "unitTime";

	/** JSONのデータ数キー */
	private static final String JSON_KEY_COUNT = "count";

	/** 単位時間（ms） */
	private int _unitTime;

	/** データ数 */
	private int _count;

	/** データ配列（不足したら拡張する） */
	private short[] _array;

	/**
	 * コンストラクタ
	 *
	 * @param capacity 初期の配列サイズ
	 * @param unitTime 単位時間
	 */
	protected FixedPeriodDataList(int capacity, int unitTime) {
		_array = new short[capacity];
		_unitTime = unitTime;
	}

	public int getUnitTime() {
		return _unitTime;
	}

	public int getCount() {
		return _count;
	}

	/**
	 * データを空にします（領域は残す）。
	 */
	public void clear() {
		// Only the count is reset, so the array keeps its size and later adds overwrite the old
		// values.
		_count = 0;
	}

	protected short getShortAtIndex(int index) {
		return _array[index];
	}

	protected void addShort(short value) {
		if (_count >= _array.length) {
			// Capacity grows as length*2+1, for example 0, 1, 3, 7; the +1 lets a list created
			// with capacity 0 grow.
			_array = Arrays.copyOf(_array, _array.length * 2 + 1);
		}
		_array[_count++] = value;
	}

	protected abstract void writeValue(DataOutputStream stream, short value) throws IOException;

	protected abstract short readValue(DataInputStream stream) throws IOException;

	/**
	 * 単位時間とデータ数をJSONに書き込みます。
	 *
	 * @param json JSON
	 * @return 成功したか ?
	 */
	public boolean putJSON(JSONObject json) {
		return JSONObjectTool.put(json, JSON_KEY_UNIT_TIME, _unitTime)
				&& JSONObjectTool.put(json, JSON_KEY_COUNT, _count);
	}

	/**
	 * データ本体をストリームに書き込みます。
	 *
	 * @param stream ストリーム
	 * @return 成功したか ?
	 */
	public boolean save(DataOutputStream stream) {
		try {
			for (int i = 0; i < _count; i++) {
				writeValue(stream, _array[i]);
			}
		}
		catch (IOException e) {
			MethodLog.e("書き込み失敗(%s)", e);
			return false;
		}
		return true;
	}

	/**
	 * JSONの単位時間とデータ数に従い、ストリームからデータを読み込みます。
	 *
	 * @param json JSON
	 * @param stream データストリーム
	 * @param converter リビジョン変換（不要ならnull）
	 * @return 成功したか ?
	 */
	protected boolean load(JSONObject json, DataInputStream stream, RevisionConverter converter) {
		int unitTime = json.optInt(JSON_KEY_UNIT_TIME, -1);
		int count = json.optInt(JSON_KEY_COUNT, -1);
		// A missing key reads as -1 and fails here; a count of 0 is accepted and yields an empty
		// list.
		if (unitTime <= 0 || count < 0) {
			return false;
		}
		// The existing array is reused when it can already hold count values; otherwise an array
		// of exactly count is allocated.
		short[] array = (_array.length >= count) ? _array : new short[count];
		try {
			for (int i = 0; i < count; i++) {
				int v = readValue(stream);
				// When a converter is given, it maps each raw value before the value is narrowed
				// to a short.
				array[i] = (short)((converter != null) ? converter.convertRevision(v) : v);
			}
		}
		catch (IOException e) {
			MethodLog.e("読み込み失敗(%s)", e);
			return false;
		}
		// The fields change only after all values are read, so a failed read keeps the old count
		// and unit time.
		_array = array;
		_count = count;
		_unitTime = unitTime;
		return true;
	}
}
