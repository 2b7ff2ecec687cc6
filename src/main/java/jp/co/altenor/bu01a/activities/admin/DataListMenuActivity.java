/*
 * Admin data-list menu that hands its title and the selector 2 to the shared file-category menu
 * base.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.admin.FileCategoryMenuBaseActivity;

/**
 * 管理者用・データリスト メニュー.
 */
public final class DataListMenuActivity extends FileCategoryMenuBaseActivity {

    // (override)
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enabled check below passes the same 2, so both values must change together.
        setup(R.string.sceneTitleAdminDataListMenu, 2);
    }


    // (static)
    static public boolean isActivityEnabled() {
        return isActivityEnabledCommon(2);
    }


    // (override)
    @Override public boolean isAdmin() {
        return true;
    }

}
