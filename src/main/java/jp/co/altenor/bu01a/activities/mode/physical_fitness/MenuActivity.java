/*
 * Setup screen for the fitness modes: it sets the bars and the mode title, then passes three
 * setting ids to the base setup. Every bottom-bar button, of any type, opens RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;

/**
 * MODE:体力測定・階段昇降能力測定 セットアップ
 * 二つのモードで使い、モードは開いた画面から受け取る。
 */
public class MenuActivity
	extends SetupBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_physical_fitness_menu);

		this.setupBars();
		this.getTopBar().setTitleText(this.getModeDelegate().getTitleStringId());

		// 性別、年齢、体力レベル
		this.setup(20, 4, 21);
	}

	//--------------------

	@Override
	protected Class getBottomBarButtonActivityClass(int buttonType) { return RunActivity.class; }

	@Override
	protected int getOverrideMode() { return AppDefine.OVERRIDE_MODE_PHYSICAL_FITNESS; }
}
