/*
 * Holds a plain sequence of steps with no rest entries. It is used for the customize, watt
 * customize, Wingate and power analysis categories. When the list is read from a stream, every
 * entry is built as slant data or flat data, depending on whether the category's mode supports
 * slant. The Wingate factory builds a one-step list directly from body weight.
 */
package jp.co.altenor.bu01a.data.program.list;

import java.io.DataInputStream;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;

/**
 * 	一定トルクのステップを並べたプログラムデータリスト<br>
 * 	<p>
 * 		スラントに対応するモード(カスタマイズ)ではSlantProgramDataを読み込む。
 * 	</p>
 */
public class FlatProgramDataList extends ProgramDataList
{
	FlatProgramDataList(int category, float torqueLimit)
	{
		super(category, torqueLimit);
	}

	@Override
	protected ProgramData createProgramData(int index, DataInputStream stream)
	{
		// The mode comes from the list's category, so every entry read into one list uses the same
		// data type.
		if (getModeDelegate().isSlantSupported()) {
			return SlantProgramData.create(this, index, stream);
		}
		return FlatProgramData.create(this, index, stream);
	}

	/**
	 * 	ウインゲートテストのプログラムデータリストを生成する
	 * 	<br>
	 * 	@param timeSec			時間(秒)
	 * 	@param weight			体重(kg)
	 * 	@param wattTorque		体重あたりの負荷(%)
	 * 	@param maxTorque		トルク上限(Kp)。トルクはこれで抑える
	 * 	<br>
	 * 	@return インスタンス。 null=値が不当。
	 */
	public static FlatProgramDataList createWingateProgramDataList(int timeSec, float weight, float wattTorque, float maxTorque)
	{
		FlatProgramDataList flatProgramDataList = new FlatProgramDataList(AppDefine.FILE_CATEGORY_PROGRAM_WINGATE, maxTorque);
		// The weight-based torque is capped at maxTorque, which is also the list's torque limit,
		// so the single step never exceeds that limit.
		float kpTorque = Math.min(CalcTool.createKpWithWeightWattTorque(weight, wattTorque), maxTorque);
		FlatProgramData flatProgramData = FlatProgramData.create(flatProgramDataList, 0, timeSec, kpTorque);
		// FlatProgramData.create returns null for values it rejects, and the new list is then
		// dropped.
		if (flatProgramData == null) {
			return null;
		}
		flatProgramDataList.appendProgramData(flatProgramData);
		return flatProgramDataList;
	}
}
