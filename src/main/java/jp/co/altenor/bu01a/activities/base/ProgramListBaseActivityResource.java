/*
 * Retained state for the program list screen. It holds the file list, a scroll position object
 * created with the resource and filled in place, a sort type starting at name order, and a label
 * input helper made on first request.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.input.LabelInputHelper;
import jp.co.altenor.lib.widget.ListViewPosition;

public class ProgramListBaseActivityResource extends ModeBaseActivityResource
{
    private LabelInputHelper _labelInputHelper;

    public FileInfoList getProgramFileInfoList()
    {
        return _progFileInfoList;
    }

    public void setProgramFileInfoList(FileInfoList progFileInfoList)
    {
        _progFileInfoList = progFileInfoList;
    }

    public ListViewPosition getListViewPosition()
    {
        return _listViewPos;
    }

    public LabelInputHelper getLabelInputHelper()
    {
        // Created lazily and then kept, so the helper that started an input is the same one that
        // sees its onFinish.
        if (_labelInputHelper == null) _labelInputHelper = new LabelInputHelper();

        return _labelInputHelper;
    }

    public int getSortType()
    {
        return _sortType;
    }

    public void setSortType(int sortType)
    {
        _sortType = sortType;
    }

    private FileInfoList _progFileInfoList;
    private ListViewPosition _listViewPos = new ListViewPosition();
    private int _sortType = FileInfo.SORT_TYPE_NAME;
}
