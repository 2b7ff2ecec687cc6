/*
 * Base for program lists. It keeps the ordered entries together with a file category and a torque
 * limit, and subclasses decide how each entry is read and what rest entry to add. create(int, ...)
 * picks the subclass from the category. create(JSON, stream, ...) then lets the subclass read
 * list-wide JSON values before reading count entries in order. Edits through insert, replace and
 * remove check the step cap, the torque limit and the mode's maximum total time, and in interval
 * categories they keep load and rest entries paired.
 */
package jp.co.altenor.bu01a.data.program.list;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.lib.org.json.JSONObjectTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 	プログラムデータリストの基底クラス<br>
 * 	<p>
 * 		インターバルのあるカテゴリ(パワーテスト、インターバル、間欠テスト)では偶数番が負荷区間、奇数番が休憩区間で、
 * 		負荷区間と続く休憩区間で1ステップとなる。
 * 		プログラムファイルにはcreateJSON()のJSONとsave()のデータ本体(ProgramDataを順に)を格納する。
 * 	</p>
 */
public abstract class ProgramDataList
{
	private static final int REVISION = 1;
	private static final String JSON_KEY_REVISION = "revision";
	private static final String JSON_KEY_CATEGORY = "category";
	private static final String JSON_KEY_COUNT = "count";

	private int _category;													// プログラムのファイルカテゴリ
	private float _torqueLimit;												// トルク上限(パワープログラムではW)
	private ArrayList<ProgramData> _programDataList = new ArrayList<ProgramData>();

	protected ProgramDataList(int category, float torqueLimit)
	{
		_category = category;
		_torqueLimit = torqueLimit;
	}

	/**
	 * 	空のプログラムデータリストを生成する
	 * 	<br>
	 * 	@param fileCategory		プログラムのファイルカテゴリ
	 * 	@param maxTorque		トルク上限(Kp)
	 * 	@param maxPower			パワー上限(W)。パワープログラムの上限になる
	 * 	<br>
	 * 	@return インスタンス。 null=カテゴリが不当。
	 */
	public static ProgramDataList create(int fileCategory, float maxTorque, float maxPower)
	{
		// Power-type categories use the power cap in watts as the limit, and other categories use
		// the torque cap in Kp. Every later torque check compares against that unit.
		float torqueLimit = (AppDefine.getProgramTypeWithFileCategory(fileCategory) == AppDefine.PROGRAM_TYPE_POWER) ? maxPower : maxTorque;

		switch (fileCategory) {
		case AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST:
			return new PowerTestProgramDataList(torqueLimit);
		case AppDefine.FILE_CATEGORY_PROGRAM_INTERVAL:
			return new IntervalProgramDataList(torqueLimit);
		case AppDefine.FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
			return new IntermittentProgramDataList(torqueLimit);
		case AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE:
		case AppDefine.FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
		case AppDefine.FILE_CATEGORY_PROGRAM_WINGATE:
		case AppDefine.FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
			return new FlatProgramDataList(fileCategory, torqueLimit);
		default:
			MethodLog.e("プログラムのカテゴリ(%d)ではない", fileCategory);
			return null;
		}
	}

	/**
	 * 	JSONとデータストリームよりプログラムデータリストを生成する
	 * 	<br>
	 * 	@return インスタンス。 null=読み込みに失敗した。
	 */
	public static ProgramDataList create(JSONObject json, DataInputStream stream, float maxTorque, float maxPower)
	{
		// A missing revision or count reads as -1 and rejects the file. The revision value is
		// otherwise not checked.
		int count = json.optInt(JSON_KEY_COUNT, -1);
		if (json.optInt(JSON_KEY_REVISION, -1) < 0 || count < 0) {
			return null;
		}
		// An unknown or missing category makes create return null, which ends the load.
		ProgramDataList programDataList = create(json.optInt(JSON_KEY_CATEGORY, -1), maxTorque, maxPower);
		if (programDataList == null || !programDataList.reflectJSON(json)) {
			return null;
		}
		// Entries are read in index order from one shared stream, so each createProgramData call
		// must consume exactly its own bytes. A single failure discards the whole list.
		for (int i = 0; i < count; i++) {
			ProgramData programData = programDataList.createProgramData(i, stream);
			if (programData == null) {
				return null;
			}
			programDataList._programDataList.add(programData);
		}
		return programDataList;
	}

	/**
	 * 	保存用のJSONを生成する
	 * 	<br>
	 * 	@return JSON。 null=失敗した。
	 */
	public JSONObject createJSON()
	{
		JSONObject json = new JSONObject();
		// count is taken from the current size, and save writes that many entries, which is what
		// create(JSON, stream) reads back.
		if (!JSONObjectTool.put(json, JSON_KEY_REVISION, REVISION) || !JSONObjectTool.put(json, JSON_KEY_CATEGORY, _category)
				|| !JSONObjectTool.put(json, JSON_KEY_COUNT, getCount())) {
			return null;
		}
		return json;
	}

	/**
	 * 	JSONからリスト全体の値を読み込む
	 * 	<br>
	 * 	@return true=成功した。
	 */
	protected boolean reflectJSON(JSONObject json)
	{
		return true;
	}

	/**
	 * 	データ本体を書き込む
	 * 	<br>
	 * 	@return 0=保存に成功した。 0以外=エラー。
	 */
	public int save(DataOutputStream stream)
	{
		for (ProgramData programData : _programDataList) {
			// Writing stops at the first nonzero result, so the stream may then hold only some of
			// the entries.
			int globalErrorResultState = programData.save(stream);
			if (globalErrorResultState != 0)
				return globalErrorResultState;
		}
		return 0;
	}

	/**
	 * 	ストリームからindex番目のプログラムデータを読み込む
	 * 	<br>
	 * 	@return インスタンス。 null=読み込みに失敗した。
	 */
	protected abstract ProgramData createProgramData(int index, DataInputStream stream);

	/**
	 * 	休憩区間が1つも無いときに挿入する休憩区間を作成する (インターバルのあるカテゴリのみ)
	 */
	protected ProgramData createRestData()
	{
		return null;
	}

	public int getCount()
	{
		return _programDataList.size();
	}

	public ProgramData getProgramDataAtIndex(int index)
	{
		return _programDataList.get(index);
	}

	public int getCategory()
	{
		return _category;
	}

	public int getProgramType()
	{
		return AppDefine.getProgramTypeWithFileCategory(_category);
	}

	public float getTorqueLimit()
	{
		return _torqueLimit;
	}

	public ModeDelegate getModeDelegate()
	{
		return ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(_category));
	}

	private boolean hasInterval()
	{
		return AppDefine.hasProgramCategoryInterval(_category);
	}

	public int getStepCount()
	{
		// With intervals the entries run load, rest, load, so 5 entries give (5+1)/2 = 3 steps,
		// and the last load has no trailing rest.
		return hasInterval() ? (getCount() + 1) / 2 : getCount();
	}

	/**
	 * 	データインデックスが属するステップ(0から)を返す
	 * 	<br>
	 * 	@return ステップ。 負=範囲外。
	 */
	public int getStepWithIndex(int dataIndex)
	{
		if (dataIndex < 0 || dataIndex >= getCount()) {
			return -1;
		}
		// For example, data index 3 (a rest) belongs to step 1, the same step as load index 2.
		return hasInterval() ? dataIndex / 2 : dataIndex;
	}

	protected int getMaxStepCount()
	{
		// The interval subclasses override this with fixed constants, and other categories take
		// the cap from their mode.
		return getModeDelegate().getMaxProgramDataCount();
	}

	public boolean isReachMaxStepCount()
	{
		return getStepCount() >= getMaxStepCount();
	}

	public boolean isSlantContained()
	{
		for (ProgramData programData : _programDataList) {
			if (programData.isSlantEnabled())
				return true;
		}
		return false;
	}

	public PowerTestProgramDataList getPowerTestProgramDataList()
	{
		return null;
	}

	/**
	 * 	チェック無しで末尾に追加する (生成時用)
	 */
	protected void appendProgramData(ProgramData programData)
	{
		// Skips the cap, torque and time checks that insertProgramData makes.
		_programDataList.add(programData);
	}

	/**
	 * 	負荷区間count個と、その間の休憩区間を追加する (インターバルのあるカテゴリの生成時用)
	 * 	<br>
	 * 	@return true=成功した。 false=値が不当。
	 */
	protected boolean appendAlternately(float kpTorque, int peakTime, int count, int intervalTime, float intervalKpTorque)
	{
		for (int i = 0; i < count; i++) {
			// Rests come only between loads, so count loads give 2*count-1 entries. For example,
			// i=2 builds rest index 3 and load index 4.
			FlatProgramData restData = (i > 0) ? FlatProgramData.create(this, i * 2 - 1, intervalTime, intervalKpTorque) : null;
			FlatProgramData peakData = FlatProgramData.create(this, i * 2, peakTime, kpTorque);
			// Entries appended in earlier iterations stay in the list when a later one fails.
			if ((i > 0 && restData == null) || peakData == null) {
				return false;
			}
			if (restData != null)
				appendProgramData(restData);
			appendProgramData(peakData);
		}
		return true;
	}

	/**
	 * 	末尾にステップを追加する
	 * 	<br>
	 * 	@see #insertProgramData(int, ProgramData)
	 */
	public CheckResult addProgramData(ProgramData programData)
	{
		return insertProgramData(getCount(), programData);
	}

	/**
	 * 	ステップを挿入する
	 * 	<br>
	 * 	インターバルのあるカテゴリでは負荷区間とともに休憩区間を1つ挿入する。
	 * 	<br>
	 * 	@param index			挿入位置のデータインデックス (インターバルのあるカテゴリでは偶数)
	 * 	@param programData		挿入するデータ
	 * 	<br>
	 * 	@return null=挿入した。 null以外=挿入できなかった理由。
	 */
	public CheckResult insertProgramData(int index, ProgramData programData)
	{
		// The cap is checked before adding, so a list already at the cap rejects any insert.
		if (isReachMaxStepCount()) {
			return new CheckResult(R.string.programStepCountOverAlertMessage, getMaxStepCount());
		}
		float kpTorque = programData.getKPTorque();
		// The torque must lie in 0..limit. Rest entries are not checked here.
		if (kpTorque < 0 || kpTorque > _torqueLimit) {
			return new CheckResult(R.string.programTorqueOverAlertMessage, ValueTool.createStringFloat("%.1f", _torqueLimit));
		}

		ProgramData restData = null;
		if (hasInterval() && getCount() > 0) {
			// A new rest copies the first existing rest at index 1, and the subclass supplies a
			// rest when the list holds only one load. An empty list gets no rest, because its
			// first load needs none.
			restData = (getCount() > 1) ? getProgramDataAtIndex(1).duplicate() : createRestData();
		}

		// The total counts the new entry, its rest and all current entries. For example, a 60 s
		// load with a 30 s rest on a 600 s list gives 690 s, which is compared with the mode's
		// maximum.
		float totalTime = programData.getTime() + ((restData != null) ? restData.getTime() : 0);
		for (ProgramData data : _programDataList) {
			totalTime += data.getTime();
		}
		float maxTime = getModeDelegate().getMaxTime();
		if (totalTime > maxTime) {
			return new CheckResult(R.string.programTimeOverAlertMessage, (int) maxTime);
		}

		// 末尾への追加では休憩区間が先、それ以外では負荷区間が先になる。
		if (restData != null && index >= getCount()) {
			// Appending to L0 R1 L2 gives L0 R1 L2 R' new, so the rest lands between the old last
			// load and the new one.
			_programDataList.add(restData);
			_programDataList.add(programData);
		} else {
			// Inserting at even index 2 into L0 R1 L2 gives L0 R1 new R' L2, so the new rest
			// follows the new load and the pairs stay aligned.
			_programDataList.add(index, programData);
			if (restData != null)
				_programDataList.add(index + 1, restData);
		}
		return null;
	}

	/**
	 * 	ステップのデータを置き換える
	 * 	<br>
	 * 	@param index			置き換えるデータインデックス
	 * 	@param programData		新しいデータ
	 * 	<br>
	 * 	@return null=置き換えた。 null以外=置き換えられなかった理由。
	 */
	public CheckResult replaceProgramData(int index, ProgramData programData)
	{
		float kpTorque = programData.getKPTorque();
		if (kpTorque < 0 || kpTorque > _torqueLimit) {
			return new CheckResult(R.string.programTorqueOverAlertMessage, ValueTool.createStringFloat("%.1f", _torqueLimit));
		}

		// Subtracting the old entry's time makes the check use the total as it will be after
		// replacement.
		float totalTime = programData.getTime() - getProgramDataAtIndex(index).getTime();
		for (ProgramData data : _programDataList) {
			totalTime += data.getTime();
		}
		float maxTime = getModeDelegate().getMaxTime();
		if (totalTime > maxTime) {
			return new CheckResult(R.string.programTimeOverAlertMessage, (int) maxTime);
		}

		_programDataList.set(index, programData);
		return null;
	}

	/**
	 * 	ステップを削除する
	 * 	<br>
	 * 	インターバルのあるカテゴリでは負荷区間とともに隣の休憩区間を1つ削除する。
	 * 	<br>
	 * 	@param index		削除するデータインデックス (インターバルのあるカテゴリでは偶数)
	 * 	<br>
	 * 	@return true=削除した。 false=範囲外。
	 */
	public boolean removeProgramDataAtIndex(int index)
	{
		if (index < 0 || index >= getCount()) {
			return false;
		}
		_programDataList.remove(index);
		if (hasInterval() && getCount() > 0) {
			// This removes the neighbouring rest: the one that has moved up to the same index, or
			// the one before it when the last load was removed. In L0 R1 L2, removing index 2
			// leaves L0 R1, and since 2 is now past the end, index 1 is removed.
			_programDataList.remove((index < getCount()) ? index : index - 1);
		}
		return true;
	}
}
