/*
 * Setup screen of the power analysis mode: once the bars are set, the base builds the load and
 * time settings, and adds machine adjustment only when the preferences enable the seat position
 * for this mode. Every bottom-bar button opens RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.poweranalysis;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;

/**
 * MODE:パワー分析 セットアップ
 */
public class MenuActivity
	extends SetupBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_analysis_menu);

		this.setupBars();

		// 負荷と時間。シート位置がモードで有効ならマシン調整も並ぶ。
		this.setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_POWER_ANALYSIS),
			9, 7);
	}

	//--------------------

	@Override
	protected Class getBottomBarButtonActivityClass(int buttonType) { return RunActivity.class; }

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_ANALYSIS; }
}
