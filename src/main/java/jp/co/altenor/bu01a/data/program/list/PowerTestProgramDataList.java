/*
 * Holds a power test as alternating load and rest entries: even indices are read as power-test
 * load data and odd indices as flat rest data at zero torque. The rest length is one list-wide
 * value. It is saved in and restored from the list JSON and used for new rests, and
 * setIntervalTime pushes it into every existing rest. getPowerTestProgramDataList returns this
 * list, which lets ProgramAssistantList.create choose the power-test assistant.
 */
package jp.co.altenor.bu01a.data.program.list;

import java.io.DataInputStream;

import org.json.JSONObject;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.lib.org.json.JSONObjectTool;

/**
 * 	パワーテストのプログラムデータリスト<br>
 * 	<p>
 * 		偶数番が負荷区間のPowerTestProgramData、奇数番がトルク0の休憩区間のFlatProgramData。
 * 		休憩区間の時間はリスト全体のインターバル時間。
 * 	</p>
 */
public class PowerTestProgramDataList extends ProgramDataList
{
	private static final String JSON_KEY_INTERVAL_TIME = "intervalTime";

	/**
	 * Applies until reflectJSON or setIntervalTime replaces it.
	 */
	private float _intervalTime = AppDefine.INIT_INTERVAL_INTERVAL_TIME;		// 休憩区間の時間(秒)

	PowerTestProgramDataList(float torqueLimit)
	{
		super(AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST, torqueLimit);
	}

	@Override
	public JSONObject createJSON()
	{
		JSONObject json = super.createJSON();
		// A failed put discards the whole JSON, the same as a failure in the base fields.
		if (json == null || !JSONObjectTool.put(json, JSON_KEY_INTERVAL_TIME, _intervalTime)) {
			return null;
		}
		return json;
	}

	@Override
	protected boolean reflectJSON(JSONObject json)
	{
		float intervalTime = (float) json.optDouble(JSON_KEY_INTERVAL_TIME, -1);
		// A missing key reads as -1 and is checked like any other value. An out-of-range value
		// makes create(JSON, stream) return null for the whole list.
		if (intervalTime < AppDefine.MIN_POWER_TEST_UNIT_TIME || intervalTime > AppDefine.MAX_POWER_TEST_UNIT_TIME) {
			return false;
		}
		_intervalTime = intervalTime;
		return true;
	}

	@Override
	protected ProgramData createProgramData(int index, DataInputStream stream)
	{
		// The low bit marks odd indices, which are the rest entries.
		if ((index & 1) != 0) {
			return FlatProgramData.create(this, index, stream);
		}
		return PowerTestProgramData.create(this, index, stream);
	}

	@Override
	protected ProgramData createRestData()
	{
		return FlatProgramData.create(this, 1, _intervalTime, 0);
	}

	public float getIntervalTime()
	{
		return _intervalTime;
	}

	/**
	 * 	インターバル時間を設定し、全ての休憩区間の時間にする
	 */
	public void setIntervalTime(int intervalTime)
	{
		_intervalTime = intervalTime;
		// Starting at 1 and stepping by 2 visits only the rest entries. The int setter means
		// fractional interval times can only come from JSON.
		for (int i = 1; i < getCount(); i += 2) {
			getProgramDataAtIndex(i).setTime(intervalTime);
		}
	}

	@Override
	public PowerTestProgramDataList getPowerTestProgramDataList()
	{
		return this;
	}
}
