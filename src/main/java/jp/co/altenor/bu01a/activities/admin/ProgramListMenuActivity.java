/*
 * Program list menu built on FileCategoryMenuBaseActivity. It sets the scene title and an extra
 * "bulk copy" item, and that item opens BulkCopyActivity.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.admin.FileCategoryMenuBaseActivity;

/**
 * プログラムリストメニュー画面。
 * FileCategoryMenuBaseActivityの機能を全て引き継ぐ。
 *
 */
public final class ProgramListMenuActivity extends FileCategoryMenuBaseActivity {
	
	//--------------------------------------------------
	//	Life Cycle
	//------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The 1 here matches the 1 passed to isActivityEnabledCommon below, so the two must change
		// together.
		setup(R.string.sceneTitleAdminProgramListMenu, 1, R.string.bulk_copy);
	}

	//--------------------------------------------------
	//	implement
	//------------------------------
	
	@Override
	protected void onExtendItemClick(int itemIndex) {
		// itemIndex is ignored: any extended item opens BulkCopyActivity.
		pushActivity(BulkCopyActivity.class);
	}

	public static boolean isActivityEnabled() {return isActivityEnabledCommon(1);}

	@Override
	public boolean isAdmin() {return true;}

}
