/*
 * Admin torque finisher setup screen built on SetupBaseActivity. After the layout and bars are
 * set, it passes three values to setup, and it reports customize mode through getOverrideMode.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;

/**
 * トルクフィニッシャー設定画面。
 *
 */
public class TorqueFinisherSettingActivity extends SetupBaseActivity {

	//--------------------------------------------------
	//	Lifecycle
	//------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_torque_finisher_setting);
		setupBars();
		// Called after setContentView and setupBars, so the layout is in place when setup runs.
		setup(16,
				17,
				18);
	}

	@Override
	protected int getOverrideMode() {
		// Tells the base class to use customize mode on this screen.
		return AppDefine.MODE_CUSTOMIZE;
	}

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------

	@Override
	public boolean isAdmin() {
		return true;
	}
}
