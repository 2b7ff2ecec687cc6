/*
 * Setup screen for watt control. The base class builds the bars and setup content from the watt
 * control setup layout, and the bottom bar always leads to the watt control RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.wattcontrol;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.set.ValueSet;

/**
 * Watt control mode setup activity.
 * 
 */
public class MenuActivity extends SetupBaseActivity {

    // Static Functions

    /** Returns whether enable the activity. */
    public static boolean isActivityEnabled() {
        ValueCenter center = ValueCenter.getDefault();
        // Reads the watt control mode's minimum-RPM-enabled value set. The screen is enabled only
        // when that set exists and its boolean is true.
        ValueSet set = center.getValuesWithMode(AppDefine.MODE_WATT_CONTROL).getMinimumRPMEnabledValueSet();
        return (set != null)&&(set.getBoolValueSet().getValue());
    }

    // Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {  // implements Activity
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watt_control_setup);
        setupBars();
        setup(15);
    }

    // SetupBaseActivity Methods

    @Override
    protected int getOverrideMode() {  // implements SetupBaseActivity
        return AppDefine.MODE_TORQUE_CONTROL;
    }

    @Override
    protected Class getBottomBarButtonActivityClass(final int id) {  // implements SetupBaseActivity
        return RunActivity.class;
    }
}
