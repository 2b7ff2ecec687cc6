/*
 * Builds a menu whose rows come from titleIDArray. On a tap it opens the file list for the mode's
 * program category, then moves to the class at the same index in transitionClassArray. Subclasses
 * decide, for each target class, whether a maximum program size check is requested.
 */
package jp.co.altenor.bu01a.activities.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;

public abstract class ProgramMenuBaseActivity extends ModeBaseActivity
implements AdapterView.OnItemClickListener
{
    protected abstract boolean isProgramMaxSizeCheckNeededActivityClass(Class cls);

    protected void setup(int[] titleIDArray, Class[] transitionClassArray)
    {
        // The row position indexes this array, so it needs at least as many entries as
        // titleIDArray has titles.
        _transitionClassArray = transitionClassArray;

        setupBars();

        ListView listView = (ListView)findViewById(R.id.list);
        Adapter adapter = new Adapter(this, R.layout.cell_menu_button_large, titleIDArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Class transitionClass = _transitionClassArray[position];

        // A null entry marks a row with no target, and the user gets the unimplemented alert
        // instead.
        if (transitionClass == null)
        {
            startUnimplementedAlert();
        }
        else
        {
            startLoadFileList(getModeDelegate().getProgramFileCategory(),
                              transitionClass,
                              isProgramMaxSizeCheckNeededActivityClass(transitionClass));
        }
    }

    private Class[] _transitionClassArray;
}
