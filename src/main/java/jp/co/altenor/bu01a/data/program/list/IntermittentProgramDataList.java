/*
 * Builds intermittent-test lists in which even indices are peak entries and odd indices are rest
 * entries at zero torque. Every entry is read as flat data. The step cap is a fixed constant
 * rather than the mode's cap. createRestData supplies the zero-torque rest that insertProgramData
 * adds when the list holds only one entry.
 */
package jp.co.altenor.bu01a.data.program.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;

/**
 * 	間欠テストのプログラムデータリスト<br>
 * 	<p>
 * 		偶数番がピークのトルク、奇数番がトルク0のインターバルのFlatProgramData。
 * 	</p>
 */
public class IntermittentProgramDataList extends ProgramDataList
{
	IntermittentProgramDataList(float torqueLimit)
	{
		super(AppDefine.FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST, torqueLimit);
	}

	@Override
	protected ProgramData createProgramData(int index, DataInputStream stream)
	{
		return FlatProgramData.create(this, index, stream);
	}

	@Override
	protected ProgramData createRestData()
	{
		// Index 1 is the first rest position, and torque 0 makes this an idle interval of the
		// default length.
		return FlatProgramData.create(this, 1, AppDefine.INIT_INTERMITTENT_INTERVAL_TIME, 0);
	}

	@Override
	protected int getMaxStepCount()
	{
		return AppDefine.MAX_INTERMITTENT_COUNT;
	}

	/**
	 * 	間欠テストのプログラムデータリストを生成する
	 * 	<br>
	 * 	@param kpTorque			ピークのトルク(Kp)
	 * 	@param peakTime			ピークの時間(秒)
	 * 	@param count			ピークの回数
	 * 	@param intervalTime		インターバルの時間(秒)
	 * 	@param maxTorque		トルク上限(Kp)。トルクはこれで抑える
	 * 	<br>
	 * 	@return インスタンス。 null=値が不当。
	 */
	public static IntermittentProgramDataList create(float kpTorque, int peakTime, int count, int intervalTime, float maxTorque)
	{
		IntermittentProgramDataList intermittentProgramDataList = new IntermittentProgramDataList(maxTorque);
		// Only the peak torque is capped, because the rest torque is fixed at 0. For example,
		// count 3 yields five entries: peak, rest, peak, rest, peak. Any rejected entry makes this
		// return null.
		if (!intermittentProgramDataList.appendAlternately(Math.min(kpTorque, maxTorque), peakTime, count, intervalTime, 0)) {
			return null;
		}
		return intermittentProgramDataList;
	}
}
