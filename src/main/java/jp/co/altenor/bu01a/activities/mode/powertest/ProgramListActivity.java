/*
 * Lists power-test programs in the shared program-list layout and reports the power-test mode to
 * its base class. The program screen class it returns is the power-test ProgramActivity.
 */
package jp.co.altenor.bu01a.activities.mode.powertest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramListBaseActivity;

/**
 * MODE:パワーテスト プログラム一覧（同梱のプログラムとユーザのプログラム）
 */
public class ProgramListActivity
	extends ProgramListBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setup(R.layout.activity_program_list);
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_TEST; }

	@Override
	protected Class getProgramActivityClass() { return ProgramActivity.class; }
}
