package jp.co.altenor.bu01a.data.list.base.propotional;

import java.io.DataOutputStream;
import java.io.IOException;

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
	protected static final String JSON_KEY_UNIT_TIME = "unitTime";

	/** JSONのデータ数キー */
	protected static final String JSON_KEY_COUNT = "count";

	/** 単位時間（ms） */
	private int _unitTime;

	/** データ数 */
	protected int _count;

	/**
	 * コンストラクタ
	 *
	 * @param unitTime 単位時間
	 * @param count データ数
	 */
	protected FixedPeriodDataList(int unitTime, int count) {
		_unitTime = unitTime;
		_count = count;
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
		_count = 0;
	}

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
				writeValueAtIndex(stream, i);
			}
		}
		catch (IOException e) {
			MethodLog.e("書き込み失敗(%s)", e);
			return false;
		}
		return true;
	}

	/**
	 * 指定のインデックス目の値を書き込みます。
	 *
	 * @param stream ストリーム
	 * @param index インデックス
	 * @throws IOException 書き込み失敗
	 */
	protected abstract void writeValueAtIndex(DataOutputStream stream, int index) throws IOException;
}
