/*
 * Program list screen of the customize modes: the base class builds the list in the
 * activity_program_list layout and opens the chosen program in ProgramActivity, not
 * NewProgramActivity. The title follows the mode delegate.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramListBaseActivity;

// プログラム一覧画面 選んだプログラムを読み込んでプログラム画面を開く
public class ProgramListActivity extends ProgramListBaseActivity {

	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setup(R.layout.activity_program_list);

		getTopBar().setTitleText(getModeDelegate().getTitleStringId());
	}


	// === 動作 ===

	// プログラム画面のクラスを取得
	@Override
	protected Class getProgramActivityClass() {
		return ProgramActivity.class;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.OVERRIDE_MODE_CUSTOMIZE;
	}

}
