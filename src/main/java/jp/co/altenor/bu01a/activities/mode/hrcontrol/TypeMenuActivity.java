/*
 * Lets the user pick a heart rate control type from a four-row list, then opens the setup screen.
 * The row position is stored directly as the type value, so the row order here decides which type
 * each row selects. Run values are reset after the type is stored.
 */
package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ModeBaseActivity;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;

public final class TypeMenuActivity extends ModeBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_control_type_menu);
        setupBars();

        Adapter adapter;
        adapter = new Adapter(
            this,
            R.layout.cell_menu_button_large,
            new int[] {
                R.string.hrControlTypeFree,
                R.string.hrControlTypeDiet,
                R.string.hrControlTypeStrength,
                R.string.hrControlTypeKarvonen, });

        ListView list;
        list = (ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Values values;
        IntValueSet valueSet;

        values = getValues();

        // Position 0 is the free type. createTargetHeartRate gives it no calculated range, so its
        // target heart rate set gets the fixed range and the initial value here before the setup
        // screen opens.
        if (position == 0) {
            // フリーの場合は目標心拍数の範囲と初期値をここで設定する。
            valueSet = values.getTargetHeartRateValueSet();
            valueSet.setMinMax(AppDefine.MIN_HEART_RATE, AppDefine.MAX_HEART_RATE);
            valueSet.setValue(AppDefine.INIT_TARGET_HEART_RATE);
        }

        // 種別を設定してValueSetに反映する。
        values.getHRControlTypeValueSet().setValue(position);
        values.resetRunValues();

        pushActivity(SetupActivity.class);
    }


    @Override protected int getOverrideMode() {
        return AppDefine.MODE_HR_CONTROL;
    }

}
