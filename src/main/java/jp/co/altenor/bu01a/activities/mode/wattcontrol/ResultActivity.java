/*
 * Result screen for watt control mode. It reports MODE_WATT_CONTROL to the base class and builds
 * its table from the layout and the torqueControlResultTable array it passes to setup.
 */
package jp.co.altenor.bu01a.activities.mode.wattcontrol;

import android.content.res.Resources;
import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

/**
 * Watt control mode result activity.
 * 
 */
public class ResultActivity extends ResultBaseActivity {

    // Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {  // implements Activity
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_torque_control_result);

        final Resources res = this.getResources();
        // Only the three font size dimensions are resolved here; the -1 values are passed through
        // unchanged.
        final ResultCellData cellData = ResultCellData.createWithFontDimens(res,
                -1, -1f, -1f, -1f,
                R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN);
        this.setup(R.array.torqueControlResultTable, cellData);
    }

    // ResultBaseActivity Methods

    @Override
    public int getOverrideMode() {  // implements ResultBaseActivity
        return AppDefine.MODE_WATT_CONTROL;
    }


}
