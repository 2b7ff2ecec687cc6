/*
 * Keeps the watt torque maximum in line with body weight and the hardware's maximum torque. It
 * acts as the setup list's change listener and reacts only to the weight item, recomputing the
 * range of the WattTorque set and asking the adapter to redraw.
 */
package jp.co.altenor.bu01a.data.value.controller;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.view.setup.SetupButtonListViewAdapter;

/**
 * 体重とワットトルクを連動させます。
 * ワットトルクは体重に対する負荷の%なので（CalcTool.createKpWithWeightWattTorque）、
 * 体重で換算した負荷がハードウェアの最大トルクを超えないよう、ワットトルクの上限を体重に合わせます。
 */
public class WattTorqueValueController implements SetupButtonListViewAdapter.OnChangeValueListener
{
	private Values _values;

	public WattTorqueValueController(Values values)
	{
		_values = values;
	}

	/**
	 * ワットトルクの上限を体重と最大トルクに合わせ、値をその範囲に収めます。
	 * 上限は入力の刻み（0.1）に切り捨てます。例：最大13kp・体重60kgで21.6%。
	 */
	public void setWattTorque()
	{
		// Needs a Values that holds both Weight and WattTorque sets, which Values builds only in
		// wingate and intermittent modes; otherwise a getter returns null here.
		FloatValueSet wattTorque = _values.getWattTorqueValueSet();
		float weight = _values.getWeightValueSet().getValue();
		// Traced: 13 * 1000 / 60 = 216.67, floored to 216, then divided by 10 gives 21.6. A weight
		// of 0 yields Infinity, which the clamp below turns into MAX_WATT_TORQUE.
		float max = (float)Math.floor(HardwareDefine.getMaxTorque() * 1000.0f / weight) / 10.0f;

		// The lower bound keeps the new maximum at or above the set's minimum, so setMinMax always
		// receives an ordered range.
		max = Math.max(wattTorque.getMin(), Math.min(AppDefine.MAX_WATT_TORQUE, max));
		// setMinMaxは値を範囲に収める（利用者の変更とはしない）
		wattTorque.setMinMax(wattTorque.getMin(), max);
	}

	@Override
	public void onChangeValue(SetupButtonListViewAdapter adapter, int itemId)
	{
		// 体重（10）が変わったら、ワットトルクを合わせて表示し直す
		if (itemId == 10)
		{
			setWattTorque();
			adapter.notifyDataSetChanged();
		}
	}
}
