package jp.co.altenor.bu01a.data.program.list.assistant;

import java.util.Arrays;

import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

/**
 * 	プログラムデータリストの時間索引<br>
 * 	<p>
 * 		各データの開始時間を持ち、時間からデータとトルクを引く。リストを変更したらrebuild()を呼ぶこと。
 * 	</p>
 */
public class ProgramAssistantList
{
	private ProgramDataList _programDataList;
	private float[] _startTimes;											// 各データの開始時間(秒)。末尾は総時間

	protected ProgramAssistantList(ProgramDataList programDataList)
	{
		_programDataList = programDataList;
	}

	/**
	 * 	インスタンスを生成する
	 * 	<br>
	 * 	@param programDataList		対象のプログラムデータリスト
	 * 	<br>
	 * 	@return インスタンス。 null=リストがnull。
	 */
	public static ProgramAssistantList create(ProgramDataList programDataList)
	{
		if (programDataList == null) {
			return null;
		}
		PowerTestProgramDataList powerTestProgramDataList = programDataList.getPowerTestProgramDataList();
		ProgramAssistantList programAssistantList = (powerTestProgramDataList != null)
			? new PowerTestProgramAssistantList(powerTestProgramDataList) : new ProgramAssistantList(programDataList);
		programAssistantList.rebuild();
		return programAssistantList;
	}

	/**
	 * 	リストの内容から作り直す
	 */
	public void rebuild()
	{
		int count = _programDataList.getCount();
		_startTimes = new float[count + 1];
		for (int i = 0; i < count; i++) {
			_startTimes[i + 1] = _startTimes[i] + _programDataList.getProgramDataAtIndex(i).getTime();
		}
	}

	public ProgramDataList getProgramDataList()
	{
		return _programDataList;
	}

	public float getTotalTime()
	{
		return _startTimes[_startTimes.length - 1];
	}

	/**
	 * 	データの開始時間を返す
	 * 	<br>
	 * 	@param index		データインデックス (データ数を渡すと総時間)
	 * 	<br>
	 * 	@return 開始時間(秒)
	 */
	public float getTimeAtIndex(int index)
	{
		return _startTimes[index];
	}

	/**
	 * 	時間を含むデータのインデックスを返す
	 * 	<br>
	 * 	@param time		時間(秒)
	 * 	<br>
	 * 	@return データインデックス。 負=プログラムの範囲外。
	 */
	public int searchFloorIndexAtTime(float time)
	{
		if (time < 0 || time >= getTotalTime()) {
			return -1;
		}
		// データの時間は正なので開始時間は重ならない。一致しなければ挿入位置の手前のデータ
		int index = Arrays.binarySearch(_startTimes, time);
		return (index >= 0) ? index : -index - 2;
	}

	/**
	 * 	時間でのトルクを返す。スラントのデータでは直前のデータのトルクから線形に変わる。
	 * 	<br>
	 * 	@param time		時間(秒)
	 * 	<br>
	 * 	@return トルク(Kp。パワープログラムではW)。 負=プログラムの範囲外。
	 */
	public float searchTorqueAtTime(float time)
	{
		int index = searchFloorIndexAtTime(time);
		if (index < 0) {
			return -1.0f;
		}
		float torque = getTorqueAtIndex(index);
		ProgramData programData = _programDataList.getProgramDataAtIndex(index);
		if (!programData.isSlantEnabled()) {
			return torque;
		}
		float prevTorque = (index == 0) ? 0.0f : getTorqueAtIndex(index - 1);
		return prevTorque + (torque - prevTorque) * (time - _startTimes[index]) / programData.getTime();
	}

	/**
	 * 	データのトルクを返す
	 */
	protected float getTorqueAtIndex(int index)
	{
		return _programDataList.getProgramDataAtIndex(index).getKPTorque();
	}

	public PowerTestProgramAssistantList getPowerTestAssitantList()
	{
		return null;
	}
}
