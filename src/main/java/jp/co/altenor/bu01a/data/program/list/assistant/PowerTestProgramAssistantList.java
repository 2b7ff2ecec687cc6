/*
 * Drives a power-test run on top of the base time index. rebuild creates assistant data for every
 * load entry, fixes the first load's torque from its program data and chains expected torques
 * forward from each previous load. During the run, setTorqueWithRpm fixes a load's torque from the
 * previous load's peak rpm, writes it into the program data and refreshes expectations for later
 * loads. getTorqueAtIndex feeds these torques into the base time lookup.
 */
package jp.co.altenor.bu01a.data.program.list.assistant;

import jp.co.altenor.bu01a.data.program.list.PowerTestProgramDataList;

/**
 * 	パワーテストのプログラムアシストリスト<br>
 * 	<p>
 * 		先頭の負荷区間のトルクは確定している。以降の負荷区間のトルクは、直前の負荷区間の最大回転数が
 * 		閾値0未満なら加算値0、閾値1未満なら加算値1、それ以上なら加算値2を直前のトルクに加えたもので、
 * 		走行中にsetTorqueWithRpm()で確定し、プログラムデータにも残す(プログラムから作ったリストも使う)。
 * 	</p>
 */
public class PowerTestProgramAssistantList extends ProgramAssistantList
{
	/**
	 * Indexed by data index, so odd slots stay null and lookups on rest entries return null.
	 */
	private PowerTestAssistantData[] _assistantDatas;						// 偶数番(負荷区間)のみ
	private int _certainDataIndex;											// トルクが確定した最後の負荷区間

	PowerTestProgramAssistantList(PowerTestProgramDataList programDataList)
	{
		super(programDataList);
	}

	@Override
	public void rebuild()
	{
		super.rebuild();

		int count = getProgramDataList().getCount();
		_assistantDatas = new PowerTestAssistantData[count];
		for (int i = 0; i < count; i += 2) {
			_assistantDatas[i] = new PowerTestAssistantData(getProgramDataList().getProgramDataAtIndex(i));
		}
		_certainDataIndex = 0;
		if (count > 0) {
			// Only the first load is fixed up front, and the other loads start unfixed at -1.
			_assistantDatas[0].setTorque(_assistantDatas[0].getData().getKPTorque());
		}
		// Starts at 2 because index 0 has no previous load.
		updateExpectedTorques(2);
	}

	/**
	 * 	負荷区間から後の予想トルクを更新する。直前が未確定なら、その最大の予想トルクに加える。
	 */
	private void updateExpectedTorques(int startIndex)
	{
		float torqueLimit = getProgramDataList().getTorqueLimit();
		for (int i = startIndex; i < _assistantDatas.length; i += 2) {
			PowerTestAssistantData prevData = _assistantDatas[i - 2];
			float prevTorque = prevData.getTorque();
			if (prevTorque < 0) {
				// The last slot is the one setTorqueWithRpm picks for the highest rpm band.
				prevTorque = prevData.getExpectedTorqueAtIndex(prevData.getData().getPowerTestProgramData().getTorqueAddCount() - 1);
			}
			_assistantDatas[i].setupExpectedTorques(prevTorque, torqueLimit);
		}
	}

	public int getCertainDataIndex()
	{
		return _certainDataIndex;
	}

	/**
	 * 	@return 負荷区間のアシストデータ。 null=負荷区間ではない。
	 */
	public PowerTestAssistantData getAssistantDataAtIndex(int dataIndex)
	{
		return (dataIndex >= 0 && dataIndex < _assistantDatas.length) ? _assistantDatas[dataIndex] : null;
	}

	/**
	 * 	直前の負荷区間の最大回転数から負荷区間のトルクを確定する
	 * 	<br>
	 * 	@param loadIndex		確定する負荷区間のデータインデックス
	 * 	@param peakRpm			直前の負荷区間の最大回転数
	 * 	<br>
	 * 	@return 確定したトルク(Kp)。 負=確定できない(先頭、負荷区間ではない、直前が未確定)。
	 */
	public float setTorqueWithRpm(int loadIndex, float peakRpm)
	{
		PowerTestAssistantData assistantData = getAssistantDataAtIndex(loadIndex);
		// The previous load, two entries back, must already be fixed, so torques can only be fixed
		// in order from the front.
		if (loadIndex < 2 || assistantData == null || _assistantDatas[loadIndex - 2].getTorque() < 0) {
			return -1.0f;
		}
		int thresholdRpm0 = assistantData.getData().getPowerTestProgramData().getThresholdRpm0();
		int thresholdRpm1 = assistantData.getData().getPowerTestProgramData().getThresholdRpm1();
		// For example, with thresholds 80 and 100, a peak of 75 picks slot 0, 90 picks slot 1, and
		// 100 or more picks slot 2.
		float torque = assistantData.getExpectedTorqueAtIndex((peakRpm < thresholdRpm0) ? 0 : (peakRpm < thresholdRpm1) ? 1 : 2);

		assistantData.setTorque(torque);
		// Storing the torque in the program data lets an assistant rebuilt from the same program
		// fall back to it in getTorqueAtIndex.
		assistantData.getData().getPowerTestProgramData().setCertainKPTorque(torque);
		_certainDataIndex = loadIndex;
		// Only later loads are recalculated, and earlier ones keep their values.
		updateExpectedTorques(loadIndex + 2);
		return torque;
	}

	/**
	 * 	負荷区間は確定したトルク、未確定ならプログラムデータに残った確定トルク、それも無ければ最小の予想トルク
	 */
	@Override
	protected float getTorqueAtIndex(int index)
	{
		PowerTestAssistantData assistantData = _assistantDatas[index];
		if (assistantData == null) {
			return super.getTorqueAtIndex(index);
		}
		float torque = (assistantData.getTorque() >= 0) ? assistantData.getTorque() : assistantData.getData().getPowerTestProgramData().getCertainKPTorque();
		// For example, an unfixed load with no stored torque falls back to slot 0, the lowest-rpm
		// candidate.
		return (torque >= 0) ? torque : assistantData.getExpectedTorqueAtIndex(0);
	}

	@Override
	public PowerTestProgramAssistantList getPowerTestAssitantList()
	{
		return this;
	}
}
