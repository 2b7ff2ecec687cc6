/*
 * Result screen for torque control mode. It inflates its layout and builds cell data whose font
 * sizes come from three dimension resources, then hands that data and the torqueControlResultTable
 * array to the base class setup.
 */
package jp.co.altenor.bu01a.activities.mode.torquecontrol;

import android.content.res.Resources;
import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

/**
 * Torque control mode result activity.
 * 
 *
 */
public final class ResultActivity extends ResultBaseActivity {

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
        return AppDefine.MODE_TORQUE_CONTROL;
    }
}
