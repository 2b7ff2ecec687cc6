/*
 * Turns a target power into the lowest pedalling speed at which the maximum torque can still reach
 * it, and shows that as the meter's range. It also caps the power delivered at slower speeds.
 */
package jp.co.altenor.bu01a;

import jp.co.altenor.bu01a.view.IRpmRangeSettable;

//==============================
//パワー・回転数範囲コントローラクラス
//目標パワーを最大トルク以内で出せる回転数の範囲を求め、メーターに表示させる。

public class PowerRevolutionRangeController {

	//--------
	//privateインスタンス変数
	private float _maxKpTorque;
	private int _maxPower;
	private float _targetPower;
	private IRpmRangeSettable _rpmRangeSettable;

	//==============================
	//パブリックインスタンス初期化

	//コンストラクタ
	public PowerRevolutionRangeController (float maxKpTorque, int maxPower) {

		_maxKpTorque = maxKpTorque;
		_maxPower = maxPower;

	}

	//==============================
	//パブリックインスタンスメソッド

	//--------
	//回転数の範囲を表示するものを設定する。

	public void setRpmRangeSettable (IRpmRangeSettable settable) {

		_rpmRangeSettable = settable;

	}

	//--------
	//目標パワーを設定し、それを出せる回転数の範囲を表示させる。
	//最大トルクで目標パワーになる回転数より上が範囲（上限なし）。
	//例：最大トルク10kp・目標200Wなら約20.4rpm以上。

	public void setRpmRangeWithPower (float targetPower) {

		// The target is kept within 0 to the maximum power.
		_targetPower = Math.max(0.0f, Math.min(targetPower, _maxPower));

		// The clamped target is stored first, so createPowerWithRpm works even with no meter set.
		if (_rpmRangeSettable == null) {
			return;
		}

		float minRpm = _targetPower / CalcTool.createPowerWithKpRpm(_maxKpTorque, 1.0f);
		_rpmRangeSettable.setRpmRange(minRpm, Float.MAX_VALUE);

	}

	//--------
	//現在の回転数で出すパワーを求める。
	//目標パワーを、最大トルクでその回転数に出せるパワーで頭打ちにする。

	public float createPowerWithRpm (float rpm) {

		// For example, a 200 W target with 10 kp at 15 rpm gives min(200, 147.1) = 147.1 W.
		return Math.min(_targetPower, CalcTool.createPowerWithKpRpm(_maxKpTorque, rpm));

	}

}
