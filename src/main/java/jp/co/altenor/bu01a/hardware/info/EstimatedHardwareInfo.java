/*
 * Supplies fixed maximum torque and power for a hardware category without reading them from the
 * bike. Categories 0 and 1 have their own values. Any other category the base class accepts logs
 * an error and falls back to the category 0 values.
 */
package jp.co.altenor.bu01a.hardware.info;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 推定したバイクの最大トルク・馬力
 */
public final class EstimatedHardwareInfo extends HardwareInfo
{
	public EstimatedHardwareInfo()
	{
	}

	@Override
	public boolean setCategory(int category)
	{
		return _setCategory(category);
	}

	@Override
	protected boolean _setCategory(int category)
	{
		if(!super._setCategory(category)) {
			return false;
		}

		float	maxTorque;	//	最大トルク[kp]
		int	maxPower;	//	最大馬力[W]

		switch(category) {
			case 0:
				maxTorque	= 13.0f;
				maxPower	= 1500;
				break;
			case 1:
				maxTorque	= 16.0f;
				maxPower	= 2200;
				break;
			default:
				MethodLog.e("ハードウェアカテゴリ%d用の処理が未記述",
					category);
				maxTorque	= 13.0f;
				maxPower	= 1500;
				break;
		}

		//	kpをNmへ変換し、小数点以下2桁まで取るため100倍する
		_setHardwareMaxTorque(Math.round(CalcTool.convertKpToNm(maxTorque) *100));
		_setMaxPower(maxPower);

		return true;
	}
}
