/*
 * Power-test setup screen: it loads its layout and bars, then sets up the machine section with the
 * power-test seat-position preference and 10. Every bottom bar button opens the power-test run
 * screen.
 */
package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;

/**
 * MODE:パワーテスト セットアップ
 */
public class SetupActivity
	extends SetupBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_setup);

		this.setupBars();

		this.setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_TEST),
			10);
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	/**
	 * buttonIndex is ignored, so all buttons lead to the same activity.
	 */
	@Override
	protected Class getBottomBarButtonActivityClass(int buttonIndex) { return RunActivity.class; }
}
