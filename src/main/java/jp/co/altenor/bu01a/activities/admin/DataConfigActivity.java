/*
 * Admin screen listing data settings: a numeric RPM threshold button first, then one save on/off
 * switch for each savable mode that preferences report as existing and enabled. The inner Adapter
 * builds a fixed config array once, at construction, using -1 for the threshold entry and mode
 * numbers for the rest. getView binds each row from ValueCenter. Tapping the threshold button
 * starts numeric input, and a finished input tagged INPUT_TAG_THRESHOLD_RPM is passed by onFinish
 * to the adapter, which stores it and refreshes the visible button. Switch changes write directly
 * to that mode's save-enabled value.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeTool;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.view.list.SwitchCell;
import jp.co.altenor.bu01a.view.setup.SetupButton;
import jp.co.altenor.lib.util.ListTool;

// データ設定画面.
public class DataConfigActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_data_config);
        setupBars();

        _listView = (ListView) findViewById(R.id.list);
        _adapter = new Adapter(this);
        _listView.setAdapter(_adapter);
    }

    private ListView _listView;
    private Adapter _adapter;


    // (override)
    @Override public boolean onFinish(InputController controller, boolean isCanceled) {
        // A canceled input is consumed here without touching the stored threshold.
        if (isCanceled) {
            // キャンセル.
            return true;
        }

        switch (controller.getIntTag()) {
        // Index 0 of the controller holds the entered integer. The list view is passed so the
        // visible button text can be updated in place.
        case ActivityDefine.INPUT_TAG_THRESHOLD_RPM:
            // 回転数しきい値の入力.
            _adapter.setRpmThreshold(controller.getIntegerValueAtIndex(0), _listView);
            return true;

        default:
            return super.onFinish(controller, isCanceled);
        }
    }


    // (override)
    @Override public boolean isAdmin() {
        return true;
    }



    // アダプタ.
    class Adapter extends BaseAdapter implements View.OnClickListener, SwitchCell.OnSwitchChangeListener {

        /**
         * Mask of modes that may appear in the list: a mode m is eligible when bit 1 << m is set.
         */
        private static final int SAVABLE_MODE_BITS = 1544;
        /**
         * Sentinel config value for the threshold entry, compared by configIsRPM and against
         * SetupButton identifiers.
         */
        private static final int CONFIG_TYPE_RPM_THRESHOLD = -1;

        public Adapter(DataConfigActivity activity) {
            _activity = activity;

            // 存在する保存可能モードを取得する.
            int[] modeArray = ModeTool.createModeArray();
            // Capacity counts the threshold entry plus at most one entry per mode.
            List<Integer> configList = new ArrayList<Integer>(modeArray.length + 1);

            // The threshold entry is always first, which getItemViewType and getView rely on when
            // they treat position 0 as the button row.
            configList.add(CONFIG_TYPE_RPM_THRESHOLD);

            Preferences preferences = Preferences.getDefault();

            int bits = SAVABLE_MODE_BITS;
            for (int mode : modeArray) {
                // Java uses only the low five bits of an int shift count, so, for example, mode 2
                // tests bit value 4 and mode 34 would test the same bit.
                int bit = 1 << mode;
                if ((bits & bit) != 0) {
                    if (preferences.isModeExistsAndEnabled(mode)) {
                        configList.add(Integer.valueOf(mode));
                    }
                    // The bit is cleared whether or not the mode was added. A repeated mode in
                    // modeArray is therefore considered once, and the loop ends early when every
                    // mask bit has been seen.
                    if ((bits &= ~bit) == 0) {
                        break;
                    }
                }
            }

            // The array is fixed for the adapter's lifetime, so preference changes after
            // construction do not alter the rows.
            _configArray = ListTool.toArray(configList, (int[]) null);
        }
        private DataConfigActivity _activity;
        private int[] _configArray;



        // (override (implements SwitchCell.OnSwitchChangeListener))
        @Override public void onSwitchChange(SwitchCell cell, boolean isChecked) {
            // The cell's int tag holds the mode set in setupSaveConfigCell, so the change goes to
            // that mode's save-enabled value.
            int mode = cell.getIntTag();
            ValueCenter.getDefault().getValuesWithMode(mode).getSaveEnabledValueSet().setValue(isChecked);
        }

        // (override (implements View.OnClickListener))
        @Override public void onClick(View v) {
            if (v instanceof SetupButton) {
                SetupButton setupButton = (SetupButton) v;

                // Only the threshold button reacts; setupButton gave it the sentinel identifier.
                if (setupButton.getIdentifier() == CONFIG_TYPE_RPM_THRESHOLD) {
                    InputHelper.startInputRPMThreshold(_activity, ValueCenter.getDefault().getRPMThresholdValueSet());
                }
            }
        }

        // (override)
        @Override public int getCount() {
            return _configArray.length;
        }

        // (override)
        @Override public Object getItem(int position) {
            return null;
        }

        // (override)
        @Override public long getItemId(int position) {
            return 0;
        }

        // (override)
        @Override public int getViewTypeCount() {
            return 2;
        }

        // (override)
        @Override public int getItemViewType(int position) {
            // Two view types keep recycled button rows and switch rows apart, so convertView
            // always matches the row's layout.
            return ((position == 0) ? 0 : 1);
        }

        // (override)
        @Override public View getView(int position, View convertView, ViewGroup parent) {

            int config = _configArray[position];

            View convertedView = convertView;

            if (convertedView == null) {
                // Listeners are attached only when a view is inflated; recycled views keep theirs,
                // which works because each view type holds only one kind of row.
                convertedView = LayoutInflater.from(_activity).inflate((position == 0) ? R.layout.button_setup_numeric : R.layout.cell_switch, null);

                if (configIsRPM(config)) {
                    convertedView.setOnClickListener(this);
                } else {
                    ((SwitchCell) convertedView).setOnChangeSaveNeededListener(this);
                }
            }

            // Binding runs for new and recycled views alike, so each row shows the current
            // ValueCenter values.
            if (configIsRPM(config)) {
                setupButton((SetupButton) convertedView, config);
            } else {
                setupSaveConfigCell((SwitchCell) convertedView, config);
            }

            return convertedView;
        }


        // ボタンのセットアップ.
        private void setupButton(SetupButton esButton, int configType) {

            esButton.setIdentifier(configType);

            esButton.setTitleUnitTextAtIndex(0, R.string.rpmThreshold_title, R.string.rpm);
            esButton.setValueTextAtIndex(0, Integer.toString(ValueCenter.getDefault().getRPMThresholdValueSet().getValue()));
        }


        // セットアップ セル.
        private void setupSaveConfigCell(SwitchCell cell, int mode) {

            // The title comes from the mode's delegate and the switch state from the mode's
            // save-enabled value.
            cell.setup(ModeDelegate.getModeDelegate(mode).getTitleStringId(), R.string.dataConfigSaveTitle, ValueCenter.getDefault().getValuesWithMode(mode).getSaveEnabledValueSet().getValue());
            cell.setIntTag(mode);
        }


        // 回転数しきい値の設定.
        public void setRpmThreshold(int rpmThreshold, ListView listView) {

            // The value is stored before the visible rows are searched, so a button scrolled out
            // of view still shows the new value when getView rebinds it.
            ValueCenter.getDefault().getRPMThresholdValueSet().setValue(rpmThreshold);

            for (int i = 0, n = listView.getChildCount(); i < n; i++) {

                View child = listView.getChildAt(i);

                // Only on-screen children are searched, and the first matching button gets the new
                // text.
                if ((child instanceof SetupButton) && (((SetupButton) child).getIdentifier() == CONFIG_TYPE_RPM_THRESHOLD)) {
                    ((SetupButton) child).setValueTextAtIndex(0, Integer.toString(rpmThreshold));
                    break;
                }
            }
        }


        // 回転数設定か.
        private boolean configIsRPM(int config) {
            return (config == CONFIG_TYPE_RPM_THRESHOLD);
        }

    }

}
