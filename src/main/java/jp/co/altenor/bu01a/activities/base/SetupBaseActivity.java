/*
 * Fills a list of setup buttons from item IDs, using the current Values, and lets the adapter
 * handle dialog results first. setupWithMachine appends machine items according to the estimated
 * hardware, and then calls setup. setup removes item 15 when the minimum RPM value set is missing
 * or off, before the adapter is built. onResume refreshes the adapter, so setup must have run by
 * then.
 */
package jp.co.altenor.bu01a.activities.base;

import android.widget.ListView;

import java.util.Arrays;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.BoolValueSet;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.view.setup.SetupButtonListViewAdapter;
import jp.co.altenor.lib.app.ControllerResourceHolder;

public abstract class SetupBaseActivity extends ModeBaseActivity
{
    private SetupButtonListViewAdapter _adapter;
    private ListView _listView;

    public SetupButtonListViewAdapter getListViewAdapter()
    {
        return _adapter;
    }

    @Override
    public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
    {
        return new SetupBaseActivityResource();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        _adapter.notifyDataSetChanged();
    }

    protected void setup(int ... itemIDs)
    {
        Values values = getValues();
        BoolValueSet minimumRPMEnabledValueSet = values.getMinimumRPMEnabledValueSet();

        // A missing value set is treated the same as a disabled one.
        if (minimumRPMEnabledValueSet == null || (!minimumRPMEnabledValueSet.getValue()))
        {
            // Drop the first minimum RPM item (15) while that setting is disabled
            int length = itemIDs.length;
            for (int i = 0; i < length; i++)
            {
                if (itemIDs[i] != 15) continue;

                // Only the first 15 is removed; for {3, 15, 7}, length is 3 and i is 1, so {3} is
                // copied and then the one remaining element {7}, giving {3, 7}. The guards skip
                // empty copies when 15 is first or last, and without any 15 the array is left
                // unchanged.
                int[] newItemIDs = new int[length - 1];
                if (i > 0) System.arraycopy(itemIDs, 0, newItemIDs, 0, i);

                int rest = length - i - 1;
                if (rest > 0) System.arraycopy(itemIDs, i + 1, newItemIDs, i, rest);

                itemIDs = newItemIDs;
                break;
            }
        }

        _listView = (ListView)findViewById(R.id.list);
        _adapter = new SetupButtonListViewAdapter(this, _listView, values, itemIDs);
        _listView.setAdapter(_adapter);
    }

    protected void setupWithMachine(boolean needsDivided, int ... itemIDs)
    {
        if (!needsDivided)
        {
            setup(itemIDs);
            return;
        }

        boolean dividedMachineSettingNeeded = getApp().getHardwareManager().getEstimatedHardwareInfo().isDividedMachineSettingNeeded();
        int[] newItemIDs;

        // Divided machines get two items, 27 then 26, added at the end, and others get the single
        // item 25; for example {1, 2} becomes {1, 2, 27, 26} or {1, 2, 25}.
        if (dividedMachineSettingNeeded)
        {
            int i = itemIDs.length;
            newItemIDs = Arrays.copyOf(itemIDs, i + 2);
            newItemIDs[i + 0] = 27;
            newItemIDs[i + 1] = 26;
        }
        else
        {
            int i = itemIDs.length;
            newItemIDs = Arrays.copyOf(itemIDs, i + 1);
            newItemIDs[i + 0] = 25;
        }

        setup(newItemIDs);
    }

    public ListView getListView()
    {
        return _listView;
    }

    @Override
    public boolean onFinish(InputController controller, boolean isCanceled)
    {
        // The adapter gets first chance at the finished input; only results it does not claim
        // reach the superclass.
        if (_adapter.onFinish(controller, isCanceled)) return true;

        return super.onFinish(controller, isCanceled);
    }
}
