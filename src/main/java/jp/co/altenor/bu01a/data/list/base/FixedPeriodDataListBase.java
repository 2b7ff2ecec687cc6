package jp.co.altenor.bu01a.data.list.base;

import java.io.DataOutputStream;

import jp.co.altenor.bu01a.data.list.base.propotional.FixedPeriodDataList;
import jp.co.altenor.lib.org.json.JSONObjectTool;

import org.json.JSONObject;

/**
 * 一定周期でデータを記録するリストの基底クラス
 * 
 * 結果ファイルにはcreateJSON()のJSONとsave()のデータ本体を格納する。
 */
public abstract class FixedPeriodDataListBase {

	/** JSONのリビジョンキー */
	private static final String JSON_KEY_REVISION = "revision";

	/** データリスト */
	private FixedPeriodDataList _dataList;

	/**
	 * コンストラクタ
	 */
	protected FixedPeriodDataListBase() {
	}

	/**
	 * データリストを設定します。
	 *
	 * @param dataList データリスト
	 */
	protected void setDataList(FixedPeriodDataList dataList) {
		_dataList = dataList;
	}

	public int getCount() {
		return _dataList.getCount();
	}

	/**
	 * 単位時間（ms）を取得します。
	 *
	 * @return 単位時間
	 */
	public int getUnitTime() {
		return _dataList.getUnitTime();
	}

	/**
	 * 記録済みの時間（データ数 * 単位時間）を取得します。
	 *
	 * @return 記録済みの時間（ms）
	 */
	public int getTotalTime() {
		return getCount() * getUnitTime();
	}

	/**
	 * 指定の時間に対応したインデックスを取得します。
	 * インデックスiのデータは区間（i * 単位時間, (i + 1) * 単位時間]のもので、その終わりの時間を持ちます。
	 *
	 * @param millis 時間（ms）
	 * @return インデックス（範囲外のときは-1）
	 */
	public int getIndexAtMillis(int millis) {
		if (millis <= 0) {
			return -1;
		}
		int index = (millis - 1) / getUnitTime();
		return (index < getCount()) ? index : -1;
	}

	/**
	 * データを空にします。
	 */
	public void clear() {
		_dataList.clear();
	}

	/**
	 * 現在のリビジョンを取得します。
	 *
	 * @return リビジョン
	 */
	protected abstract int getRevision();

	/**
	 * JSONに格納されたリビジョンを取得します。
	 *
	 * @param json JSON
	 * @return リビジョン（無いときは負）
	 */
	protected static int getRevision(JSONObject json) {
		return json.optInt(JSON_KEY_REVISION, -1);
	}

	/**
	 * JSONにリビジョン、単位時間、データ数を書き込みます。
	 *
	 * @param json JSON
	 * @return JSON（失敗時はnull）
	 */
	protected JSONObject fixJSON(JSONObject json) {
		if (!JSONObjectTool.put(json, JSON_KEY_REVISION, getRevision()) || !_dataList.putJSON(json)) {
			return null;
		}
		return json;
	}

	/**
	 * 保存用のJSONを生成します。
	 *
	 * @return JSON（失敗時はnull）
	 */
	public JSONObject createJSON() {
		return fixJSON(new JSONObject());
	}

	/**
	 * データ本体をストリームに書き込みます。
	 *
	 * @param stream ストリーム
	 * @return 成功したか ?
	 */
	public boolean save(DataOutputStream stream) {
		return _dataList.save(stream);
	}
}
