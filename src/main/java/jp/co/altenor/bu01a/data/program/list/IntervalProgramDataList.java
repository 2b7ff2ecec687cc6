/*
 * Builds interval lists in which even indices are peak entries and odd indices are rest entries
 * that keep their own interval torque. It differs from the intermittent list in its category and
 * its step cap constant. It also differs in its default rest torque, a constant capped by the
 * list's torque limit.
 */
package jp.co.altenor.bu01a.data.program.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;

/**
 * 	インターバルのプログラムデータリスト<br>
 * 	<p>
 * 		偶数番がピークのトルク、奇数番がインターバルのトルクのFlatProgramData。
 * 	</p>
 */
public class IntervalProgramDataList extends ProgramDataList
{
	IntervalProgramDataList(float torqueLimit)
	{
		super(AppDefine.FILE_CATEGORY_PROGRAM_INTERVAL, torqueLimit);
	}

	@Override
	protected ProgramData createProgramData(int index, DataInputStream stream)
	{
		return FlatProgramData.create(this, index, stream);
	}

	@Override
	protected ProgramData createRestData()
	{
		// The default rest torque is capped by getTorqueLimit, so a rest added by
		// insertProgramData never exceeds the list's limit, even though insertProgramData checks
		// only the new load's torque.
		return FlatProgramData.create(this, 1, AppDefine.INIT_INTERVAL_INTERVAL_TIME, Math.min(AppDefine.INIT_INTERVAL_INTERVAL_TORQUE, getTorqueLimit()));
	}

	@Override
	protected int getMaxStepCount()
	{
		return AppDefine.MAX_INTERVAL_COUNT;
	}

	/**
	 * 	インターバルのプログラムデータリストを生成する
	 * 	<br>
	 * 	@param torque			ピークのトルク(Kp)
	 * 	@param peakTime			ピークの時間(秒)
	 * 	@param count			ピークの回数
	 * 	@param intervalTime		インターバルの時間(秒)
	 * 	@param intervalTorque	インターバルのトルク(Kp)
	 * 	@param maxTorque		トルク上限(Kp)。トルクはこれで抑える
	 * 	<br>
	 * 	@return インスタンス。 null=値が不当。
	 */
	public static IntervalProgramDataList create(float torque, int peakTime, int count, int intervalTime, float intervalTorque, float maxTorque)
	{
		IntervalProgramDataList intervalProgramDataList = new IntervalProgramDataList(maxTorque);
		// Both the peak torque and the interval torque are capped at maxTorque before
		// appendAlternately builds the alternating entries. Any rejected entry makes the whole
		// call return null.
		if (!intervalProgramDataList.appendAlternately(Math.min(torque, maxTorque), peakTime, count, intervalTime, Math.min(intervalTorque, maxTorque))) {
			return null;
		}
		return intervalProgramDataList;
	}
}
