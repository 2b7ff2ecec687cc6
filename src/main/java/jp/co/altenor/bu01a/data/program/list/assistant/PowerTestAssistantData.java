/*
 * Tracks one power-test load entry during a run. It holds the torque once that torque is fixed and
 * one expected torque per add value. The owning assistant list fills the expected torques from the
 * previous load's torque.
 */
package jp.co.altenor.bu01a.data.program.list.assistant;

import jp.co.altenor.bu01a.data.program.data.ProgramData;

/**
 * 	パワーテストの負荷区間1つの走行中のトルク<br>
 * 	<p>
 * 		確定したトルクと、加算値ごとの予想トルクを持つ。
 * 	</p>
 */
public class PowerTestAssistantData
{
	private ProgramData _data;
	private float _torque = -1.0f;											// 確定したトルク(Kp)。 負=未確定
	private float[] _expectedTorques;										// 加算値ごとの予想トルク(Kp)

	PowerTestAssistantData(ProgramData data)
	{
		_data = data;
		// One slot per add value of the entry's power-test data, so slot indices match
		// getKPTorqueAddAtIndex.
		_expectedTorques = new float[data.getPowerTestProgramData().getTorqueAddCount()];
	}

	public ProgramData getData()
	{
		return _data;
	}

	/**
	 * 	@return 確定したトルク(Kp)。 負=未確定
	 */
	public float getTorque()
	{
		return _torque;
	}

	void setTorque(float torque)
	{
		_torque = torque;
	}

	public float getExpectedTorqueAtIndex(int index)
	{
		return _expectedTorques[index];
	}

	/**
	 * 	直前の負荷区間のトルクに各加算値を加えて予想トルクにする
	 */
	void setupExpectedTorques(float prevTorque, float torqueLimit)
	{
		for (int i = 0; i < _expectedTorques.length; i++) {
			// Each candidate is capped by the limit. For example, a previous torque of 3.0 plus an
			// add of 0.5 under a limit of 3.2 gives 3.2.
			_expectedTorques[i] = Math.min(prevTorque + _data.getPowerTestProgramData().getKPTorqueAddAtIndex(i), torqueLimit);
		}
	}
}
