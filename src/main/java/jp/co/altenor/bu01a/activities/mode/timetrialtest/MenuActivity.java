/*
 * Time-trial setup screen. It is set up like the power-test one but with its own layout,
 * preference key and the values 24, 23 and 15. On a bottom bar click, it picks a default graph
 * main style from the chosen torque type before pushing the time-trial run screen.
 */
package jp.co.altenor.bu01a.activities.mode.timetrialtest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.lib.util.MethodLog;

/**
 * MODE:タイムトライアルテスト セットアップ
 */
public class MenuActivity
	extends SetupBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timetrial_test_menu);

		this.setupBars();

		this.setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_TIME_TRIAL),
			24, 23, 15);
	}

	//--------------------

	@Override
	protected boolean onBottomBarButtonClick(int index)
	{
		// GraphMainStyleにデフォルトの軸設定を設定

		IntValueSet graphMainStyleValueSet = this.getValues().getGraphMainStyleValueSet();
		// Power and alpha both map to style 3, and torque maps to 0. An unknown type is logged and
		// gets -1.
		int value;
		int torqueType = this.getValues().getTimeTrialTorqueTypeValueSet().getValue();

		switch (torqueType)
		{
		case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:		value = 3;			break;
		case AppDefine.TIMETRIAL_TORQUE_TYPE_TORQUE:	value = 0;			break;
		case AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA:		value = 3;			break;
		default:
			MethodLog.e("負荷タイプ%dに未対応", torqueType);
			value = -1;
			break;
		}

		// The init value is always updated, but the current value is only overwritten if the user
		// has not changed it. The change flag is then cleared so this automatic write does not
		// count as a user edit. For example, switching from torque to power moves an untouched
		// style from 0 to 3.
		graphMainStyleValueSet.setInitValue(value);

		if (!graphMainStyleValueSet.isValueChanged())
		{
			graphMainStyleValueSet.setValue(value);
			graphMainStyleValueSet.resetValueChanged();
		}

		this.pushActivity(RunActivity.class);
		return true;
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_TIME_TRIAL; }
}
