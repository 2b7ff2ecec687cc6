/*
 * Shows the load value of a StateView of style 4, writing torque formatted with TextFormat.TORQUEf
 * into the value view.
 */
package jp.co.altenor.bu01a.view.state;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.view.ITorqueSettable;

/**
 * 負荷を表示する状態ビューです（スタイル4、種別0）。
 *
 */
public class TorqueStateView extends StateView implements ITorqueSettable
{
	@Override
	public void setTorque(float torque)
	{
		// initValue leaves style 4 untouched, so this value stays until the next call.
		setValueText(ValueTool.createStringFloat(TextFormat.TORQUEf, torque));
	}

	public TorqueStateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
