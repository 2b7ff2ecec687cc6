/*
 * Offers two power-test menu items: a new program, which opens ProgramActivity, and the program
 * list, which opens ProgramListActivity. The string array and the class array are paired by
 * position, so their orders must match.
 */
package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramMenuBaseActivity;

/**
 * MODE:パワーテスト メニュー
 */
public class MenuActivity
	extends ProgramMenuBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_test_menu);

		// 新規作成はこのメニューから開いたプログラム画面、一覧はプログラムファイルの一覧
		this.setup(new int[] { R.string.powerTestMenuNew, R.string.powerTestMenuList },
			new Class[] { ProgramActivity.class, ProgramListActivity.class });
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	/**
	 * Only a new program adds a file, so only it checks the file count.
	 */
	@Override
	protected boolean isProgramMaxSizeCheckNeededActivityClass(Class cls) { return cls == ProgramActivity.class; }
}
