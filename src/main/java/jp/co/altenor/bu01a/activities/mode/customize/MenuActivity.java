/*
 * Opens the customize menu with two buttons, for a new program and for the program list, and sets
 * the title from the mode delegate. Only the new-program button is checked against the program
 * file limit before its screen opens.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramMenuBaseActivity;

// メニュー画面 トルクカスタマイズ(3)とワットカスタマイズ(10)で共用し、モードは開いた画面から受け取る
public class MenuActivity extends ProgramMenuBaseActivity {

	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customize_menu);

		// 新規作成とプログラムを開く どちらもプログラムのファイル一覧を読み込んでから開く
		setup(new int[] { R.string.modeEnableNewTitle, R.string.programOpen },
				new Class[] { NewProgramActivity.class, ProgramListActivity.class });

		getTopBar().setTitleText(getModeDelegate().getTitleStringId());
	}


	// === 動作 ===

	// ファイルを増やす新規作成だけ、ファイル数の上限を調べる
	@Override
	protected boolean isProgramMaxSizeCheckNeededActivityClass(Class cls) {
		return cls == NewProgramActivity.class;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.OVERRIDE_MODE_CUSTOMIZE;
	}

}
