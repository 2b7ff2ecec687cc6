/*
 * Shows the setup screen for the stored heart rate control type. It chooses the title and the list
 * of setup item ids from that type, hides the target heart rate group for the free type, and keeps
 * the target heart rate button in step with the stored value. The target is recalculated each time
 * the screen starts and whenever an item that feeds it changes. Any bottom bar button moves on to
 * RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import android.os.Bundle;
import android.view.View;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;
import jp.co.altenor.bu01a.data.value.HRControlValues;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.view.setup.SetupButton;
import jp.co.altenor.bu01a.view.setup.SetupButtonListViewAdapter;

public class SetupActivity extends SetupBaseActivity
    implements SetupButtonListViewAdapter.OnChangeValueListener {

    private HRControlValues _values;

    /**
     * 目標心拍設定ボタン。
     */
    private SetupButton _heartRateSetupButton;

    // MARK: Activityに実装されたメソッド実装

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_control_setup);
        setupBars();

        int title;
        int[] itemIdArray;

        _values = getValues().getHRControlValues();
        // An unknown type gets title -1 and no item list, so the setup call below is skipped.
        switch (getValues().getHRControlTypeValueSet().getValue()) {
        case AppDefine.HR_CONTROL_TYPE_FREE:
            findViewById(R.id.heartRateGroup).setVisibility(View.GONE);
            title = R.string.hrControlTypeFree;
            itemIdArray = new int[] {
                1,
                20,
                4,
                11,
                12,
            };
            break;

        case AppDefine.HR_CONTROL_TYPE_DIET:
            title = R.string.hrControlTypeDiet;
            itemIdArray = createDietStrengthButtonIdArray();
            break;

        case AppDefine.HR_CONTROL_TYPE_STRENGTH:
            title = R.string.hrControlTypeStrength;
            itemIdArray = createDietStrengthButtonIdArray();
            break;

        case AppDefine.HR_CONTROL_TYPE_KARVONEN:
            title = R.string.hrControlTypeKarvonen;
            // The Karvonen list is the diet and strength list with item 14 added before 13.
            itemIdArray = new int[] {
                20,
                4,
                14,
                13,
                11,
                12,
            };
            break;

        default:
            title = -1;
            itemIdArray = null;
            break;
        }

        // 目標心拍数ボタンを設定する。
        _heartRateSetupButton = (SetupButton)findViewById(R.id.heartRate);
        _heartRateSetupButton.setTitleUnitTextAtIndex(0, R.string.targetBpm_title, R.string.bpm);

        getTopBar().setTitleText(title);

        if (itemIdArray != null) {
            setup(itemIdArray);
        }
        getListViewAdapter().setOnChangeValueListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recomputed on every start, not only on create, so the button matches the stored inputs
        // each time the screen comes back to the foreground.
        _values.setTargetHeartRate();
        setHeartRateSetupButtonValue();
    }

    /**
     * SetupButtonの心拍数設定の表示を更新する。
     */
    private void setHeartRateSetupButtonValue() {
        _heartRateSetupButton.setValueTextAtIndex(
            0, Integer.toString(_values.getTargetHeartRateValueSet().getValue()));
    }

    // MARK: Privateメソッド群

    private int[] createDietStrengthButtonIdArray() {
        // Diet and strength share this list; each call returns a new array.
        return new int[] {
            20,
            4,
            13,
            11,
            12,
        };
    }

    // MARK: implements SetupBaseActivity

    /**
     * ボトムバーボタン通知。
     *
     * @param buttonId ボタン番号。
     * @return 通知を消費したら真。
     */
    @Override
    protected boolean onBottomBarButtonClick(int buttonId) {
        // Every button id is handled the same way and consumed.
        pushActivity(RunActivity.class);
        return true;
    }

    // MARK: implements SetupButtonListViewAdapter.OnChangeValueListener

    /**
     * 値変更通知。
     *
     * @param adapter 通知を行ったSetupButtonListViewAdapter。
     * @param itemId 通知を行ったメニュー値ID。
     */
    @Override
    public void onChangeValue(SetupButtonListViewAdapter adapter, int itemId) {
        int origin;
        IntValueSet valueSet;

        // Only items 4, 13 and 14 trigger a recompute. The held set's value is compared before and
        // after, and the button text is rewritten only when it changed.
        switch (itemId) {
        case 4:
        case 13:
        case 14:
            // 目標心拍数に影響する項目が変わったら再計算する。
            valueSet = _values.getTargetHeartRateValueSet();
            origin = valueSet.getValue();
            _values.setTargetHeartRate();
            if (origin != valueSet.getValue()) {
                setHeartRateSetupButtonValue();
            }
            break;
        }
    }


    @Override protected int getOverrideMode() {
        return AppDefine.MODE_HR_CONTROL;
    }
    
}
