/*
 * Shows the program files of the current mode in a FileInfoListView and opens the one the user
 * picks. The retained resource is created by createResource and bound in resourcePrepared. It
 * holds the file list, sort type, scroll position and label helper, so they outlive the activity
 * instance. Subclasses must call setup only after resourcePrepared has run, because setup reads
 * the list from that resource. onStart pushes the saved sort type and position into the view and
 * onStop reads the position back, while the view's sort and label callbacks write into the same
 * resource.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.LabelInputHelper;
import jp.co.altenor.bu01a.view.filelist.FileInfoListView;
import jp.co.altenor.lib.app.ControllerResourceHolder;

public abstract class ProgramListBaseActivity extends ModeBaseActivity
implements FileInfoListView.OnFileInfoSelectListener,
            FileInfoListView.OnSortTypeChangeListener,
            FileInfoListView.OnStartLabelChangingListener
{
    private ProgramListBaseActivityResource _resource;
    private FileInfoListView _listView;

    @Override
    public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
    {
        return new ProgramListBaseActivityResource();
    }

    @Override
    public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener identifier, boolean isFirst)
    {
        super.resourcePrepared(holder, identifier, isFirst);

        // The cast relies on createResource having produced a ProgramListBaseActivityResource; a
        // subclass returning another type here would fail.
        _resource = (ProgramListBaseActivityResource)identifier;

        // Only on first preparation is the list fetched and registered as the app's current list;
        // later preparations reuse the list the resource already holds.
        if (isFirst)
        {
            _resource.setProgramFileInfoList(getApp().setCurrentFileInfoList(getModeDelegate().getProgramFileCategory()));
        }
    }

    protected ProgramListBaseActivity()
    {
    }

    protected abstract Class getProgramActivityClass();

    protected void setup(int layoutID)
    {
        setContentView(layoutID);
        setupBars();
        _listView = (FileInfoListView)findViewById(R.id.fileInfoList);
        _listView.setOnSortTypeChangeListener(this);
        _listView.setOnFileInfoSelectListener(this);
        _listView.setOnStartLabelChangingListener(this);
        _listView.setup(_resource.getProgramFileInfoList(), false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        FileInfoListView listView = _listView;
        listView.setSortType(_resource.getSortType());
        listView.setListViewPosition(_resource.getListViewPosition());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Fills the resource's ListViewPosition object in place with the current scroll position,
        // so onStart can restore it.
        _listView.getListViewPosition(_resource.getListViewPosition());
        // The view is left with the invalid sort marker while stopped; the resource keeps the last
        // type reported through onSortTypeChange, and onStart reapplies it.
        _listView.setSortType(FileInfo.SORT_TYPE_INVALID);
    }

    public void onSortTypeChange(FileInfoListView listView, int type)
    {
        _resource.setSortType(type);
    }

    public void onFileInfoSelect(FileInfoListView listView, FileInfo fileInfo)
    {
        startLoadFile(_resource.getProgramFileInfoList(), fileInfo, getProgramActivityClass());
    }

    public void onStartLabelChanging(FileInfoListView listView)
    {
        _resource.getLabelInputHelper().startInput(this, _resource.getProgramFileInfoList());
    }

    @Override
    public boolean onFinish(InputController controller, boolean isCanceled)
    {
        LabelInputHelper helper = _resource.getLabelInputHelper();

        // Finish events the label helper does not claim go to the superclass; claimed ones are
        // consumed here and return true even when canceled.
        if (!helper.onFinish(controller, isCanceled)) return super.onFinish(controller, isCanceled);

        if (!isCanceled)
        {
            if (helper.isLabelChanged()) _listView.setLabel(helper.getLabel());
        }

        return true;
    }
}
