/*
 * Abstract base for admin screens that list one kind of stored file; subclasses supply the
 * file-type string and choose between the program list and the data list. onCreate binds the app's
 * current FileInfoList to a FileInfoListView and registers this activity for check, selection and
 * label-editing events. Each change in checks re-evaluates the delete and export buttons on the
 * bottom bar. Delete first shows a confirmation alert and then runs a marked-delete
 * AsyncProgressFragment. Export sets the write access type and calls tryFileAccess, and
 * startFileAccess builds an export fragment from the checked files. The LabelInputHelper lives in
 * the FileListActivityResource cached in _r.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.activities.mode.customize.ResultActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.LabelInputHelper;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.bu01a.view.bar.BottomBar;
import jp.co.altenor.bu01a.view.filelist.FileInfoListView;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.util.MethodLog;

/**
 * ファイル種別ごとの一覧画面のベースクラス
 */
public abstract class FileListActivity extends BaseActivity
                                       implements FileInfoListView.OnCheckClickListener,
                                                  FileInfoListView.OnFileInfoSelectListener,
                                                  FileInfoListView.OnCheckedChangeListener,
                                                  FileInfoListView.OnStartLabelChangingListener,
                                                  AlertController.OnButtonClickListener {

    /**
     * ボトムバーの削除ボタンのインデックス
     */
    private static final int BOTTOM_BAR_DELETE_BUTTON_INDEX = 0;
    /**
     * ボトムバーのエクスポートボタンのインデックス
     */
    private static final int BOTTOM_BAR_EXPORT_BUTTON_INDEX = 1;

    /**
     * ボトムバーの削除ボタンのボタン種別
     */
    private static final int BOTTOM_BAR_DELETE_BUTTON_TYPE  = 5;
    /**
     * ボトムバーのエクスポートボタンのボタン種別
     */
    private static final int BOTTOM_BAR_EXPORT_BUTTON_TYPE  = 6;

    /**
     * ファイル情報リスト
     */
    private FileInfoList     _fileInfoList;
    /**
     * ファイル情報リストのビュー
     */
    private FileInfoListView _fileInfoListView;
    /**
     * リソース
     */
    private FileListActivityResource _r;

    /************************************************************
     * Script section
     ************************************************************/

    /**
     * ファイル種類のリソースIDを取得する。
     *
     * @return ファイル種類のリソースID
     */
    public abstract int getFileTypeStringResId();

    /**
     * プログラムを使用しているリストかを取得する
     *
     * @return プログラムを使用しているリストか
     */
    public abstract boolean isProgramListUsing();

    /************************************************************
     * Override section: Activity life cycle
     ************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prepareStorageController(true);

        setContentView(R.layout.activity_admin_file_list);

        setupBars();

        // The abstract flag picks which current list the app hands back. When the list is null,
        // _fileInfoListView stays null and no listeners are registered.
        _fileInfoList = getApp().getCurrentFileInfoList(isProgramListUsing());

        if(_fileInfoList != null) {
            ModeDelegate modeDelegate = _fileInfoList.getModeDelegate();

            getTopBar().setTitleText(modeDelegate.getTitleStringId());

            // Checks are cleared only on a fresh start. When the activity is recreated from saved
            // state, the list's checked marks are kept, so the user's selection survives.
            if(savedInstanceState == null) {
                _fileInfoList.setAllChecked(false);
            }

            _fileInfoListView = (FileInfoListView)findViewById(R.id.fileInfoList);
            _fileInfoListView.setup(_fileInfoList, true);

            _fileInfoListView.setOnCheckClickListener(this);
            _fileInfoListView.setOnFileInfoSelectListener(this);
            _fileInfoListView.setOnCheckedChangeListener(this);
            _fileInfoListView.setOnStartLabelChangingListener(this);
            // The list starts sorted by file name.
            _fileInfoListView.setSortType(FileInfo.SORT_TYPE_NAME);
        }

        // This runs even when the list is null. In that case the null view counts as nothing
        // checked, so both buttons start disabled. Otherwise it reflects any checks restored with
        // the list.
        setBottomBarButtonsEnabled();
    }

    @Override
    public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder rh) {
        // The holder calls this to build the per-activity resource; resourcePrepared then receives
        // the created or restored object.
        return new FileListActivityResource();
    }

    @Override
    public void resourcePrepared(ControllerResourceHolder rh, ControllerResourceHolder.IdentifierListener resource, boolean isRestored) {
        super.resourcePrepared(rh, resource, isRestored);
        // Every use of _r in onStartLabelChanging and onFinish relies on this assignment, and the
        // cast relies on createResource producing this type.
        _r = (FileListActivityResource)resource;
    }

    @Override
    protected void onRestart() {
        // Redraws the rows when the activity comes back to the front, so changes made to the
        // shared list while another screen was on top are shown.
        super.onRestart();
        if(_fileInfoListView != null) {
            _fileInfoListView.notifyDataSetChanged();
        }
    }

    /************************************************************
     * Override section: BaseActivity
     ************************************************************/

    @Override
    public boolean isAdmin() {
        return true;
    }

    @Override
    public boolean onBottomBarButtonClick(int buttonType) {

        // Only the delete and export button types are handled here. Any other type goes to the
        // base class, and a handled type returns true.
        switch(buttonType) {

        case BOTTOM_BAR_DELETE_BUTTON_TYPE: {

            Resources r = getResources();

            /*
             * %xxをファイル種別に置換する。
             */
            String fileType = r.getString(getFileTypeStringResId());

            // If any checked file is locked, only an OK alert is shown and nothing is deleted.
            // That alert is not given the delete tag, so its button press does not reach the
            // delete case in onButtonClick.
            if(_fileInfoListView.isContainsLockedOnChecked()) {
                AlertController alert = new AlertController();

                alert.startWithAlertView(this,
                                         r.getString(R.string.fileLockedDeleteAlertTitle, fileType), // タイトル
                                         r.getString(R.string.fileLockedDeleteAlertMessage, fileType), // メッセージ
                                         r.getString(R.string.ok), // Positiveボタンタイトル
                                         (String[])null);
            }
            else {

                AlertController alert = new AlertController();

                // The tag routes the button press to the ALERT_TYPE_DELETE_FILE case of
                // onButtonClick. There, index 0 is treated as the Cancel button passed here, and
                // any other index starts the deletion.
                alert.setIntTag(ActivityDefine.ALERT_TYPE_DELETE_FILE);
                alert.startWithAlertView(this,
                                         r.getString(R.string.fileDeleteAlertTitle, fileType), // タイトル
                                         r.getString(R.string.fileDeleteAlertMessage, fileType), // メッセージ
                                         r.getString(R.string.cancel), // Negativeボタンタイトル
                                         new String[]{r.getString(R.string.delete)}); // Positiveボタンタイトル
            }
        }
        break;

        case BOTTOM_BAR_EXPORT_BUTTON_TYPE:
            /*
             * エクスポート処理を開始する。
             */
            setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_WRITE);
            tryFileAccess();
            break;

        default:
            return super.onBottomBarButtonClick(buttonType);
        }

        return true;
    }

    @Override
    protected void startFileAccess() {
        FragmentManager fm = getSupportFragmentManager();
        // Exports the files checked at this moment. When createForExport returns null, no progress
        // dialog is shown.
        AsyncProgressFragment apf = AsyncProgressFragment.createForExport(fm,
                                                                          _fileInfoList,
                                                                          _fileInfoList.createCheckedFileInfoArray(),
                                                                          AsyncProgressFragment.COMMAND_MASK_NIL);
        if(apf != null) {
            apf.show(fm, null);
        }
    }

    /************************************************************
     * Override section: FileInfoListView.OnCheckClickListener
     ************************************************************/

    @Override
    public void onCheckClick(FileInfoListView flv) {

        // Tapping the header check toggles every row through changeCheckAll. The buttons are then
        // re-evaluated because the checked count may have changed from zero or to zero.
        _fileInfoListView.changeCheckAll();

        setBottomBarButtonsEnabled();
    }

    /************************************************************
     * Override section: FileInfoListView.OnFileInfoSelectListener
     ************************************************************/

    @Override
    public void onFileInfoSelect(FileInfoListView flv, FileInfo fi) {

        Class<?>    activityClass    = null;

        // Maps the list's file category to the screen that opens one file. Some categories share a
        // screen: customize and watt customize both use the customize ResultActivity or
        // ProgramActivity, and both physical-fitness kinds use one result screen. An unknown
        // category is logged and the method returns before the mode is changed.
        int category = _fileInfoList.getCategory();

        switch(category) {
        case AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE:
        case AppDefine.FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
            activityClass = jp.co.altenor.bu01a.activities.mode.customize.ProgramActivity.class;
            break;

        case AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST:
            activityClass = jp.co.altenor.bu01a.activities.mode.powertest.ProgramActivity.class;
            break;
        case AppDefine.FILE_CATEGORY_DATA_POWER_TEST:
            activityClass = jp.co.altenor.bu01a.activities.mode.powertest.ResultActivity.class;
            break;

        case AppDefine.FILE_CATEGORY_DATA_POWER_ANALYSIS:
            activityClass = jp.co.altenor.bu01a.activities.mode.poweranalysis.ResultActivity.class;
            break;

        case AppDefine.FILE_CATEGORY_DATA_CUSTOMIZE:
        case AppDefine.FILE_CATEGORY_DATA_WATT_CUSTOMIZE:
            activityClass = ResultActivity.class;
            break;

        case AppDefine.FILE_CATEGORY_DATA_INTERVAL:
            activityClass = jp.co.altenor.bu01a.activities.mode.interval.ResultActivity.class;
            break;
        case AppDefine.FILE_CATEGORY_DATA_INTERMITTENT_TEST:
            activityClass = jp.co.altenor.bu01a.activities.mode.intermittenttest.ResultActivity.class;
            break;
        case AppDefine.FILE_CATEGORY_DATA_TIMETRIAL_TEST:
            activityClass = jp.co.altenor.bu01a.activities.mode.timetrialtest.ResultActivity.class;
            break;
        case AppDefine.FILE_CATEGORY_DATA_WINGATE_TEST:
            activityClass = jp.co.altenor.bu01a.activities.mode.wingatetest.ResultActivity.class;
            break;
        case AppDefine.FILE_CATEGORY_DATA_PHYSICAL_FITNESS:
        case AppDefine.FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS:
            activityClass = jp.co.altenor.bu01a.activities.mode.physical_fitness.ResultActivity.class;
            break;
        default:
            MethodLog.e("ファイルカテゴリ(%d)用の処理が未実装", category);
            return;
        }

        // The mode matching the category is set on the shared activity resource before the load
        // starts, so the opened screen runs in that mode.
        getBaseActivityResource().setMode(AppDefine.getModeWithFileCategory(category));

        startLoadFile(_fileInfoList, fi, activityClass);
    }

    /************************************************************
     * Override section: FileInfoListView.OnCheckedChangeListener
     ************************************************************/

    @Override
    public void onCheckedChange(FileInfoListView flv, FileInfo fi) {
        setBottomBarButtonsEnabled();
    }

    /************************************************************
     * Private section: Private utils
     ************************************************************/

    /**
     * ボトムバーのボタンの有効・無効状態を設定する。
     */
    private void setBottomBarButtonsEnabled() {
        // For example, with 0 rows checked both buttons are disabled. With 2 rows checked, delete
        // is enabled and export follows checkFileAccessTryable.
        setBottomBarButtonsEnabled(_fileInfoListView != null && _fileInfoListView.getCheckedCount() != 0);
    }

    /**
     * ボトムバーのボタンの有効・無効状態を設定する。
     *
     * @param enabled 有効か
     */
    private void setBottomBarButtonsEnabled(boolean enabled) {
        BottomBar bb = getBottomBar();

        bb.setButtonEnabled(BOTTOM_BAR_DELETE_BUTTON_INDEX, enabled);
        // Export also requires that file access can be tried, which depends on the storage state.
        // That is why onStorageStateChange calls back into this method.
        bb.setButtonEnabled(BOTTOM_BAR_EXPORT_BUTTON_INDEX, enabled && checkFileAccessTryable());
    }

    /************************************************************
     * Override section: FileInfoListView.OnStartLabelChangingListener
     ************************************************************/

    @Override
    public void onStartLabelChanging(FileInfoListView flv) {
        // Starts label input for the whole list. The result comes back through
        // onFinish(InputController, boolean).
        _r.getLabelInputHelper().startInput(this, _fileInfoList);
    }

    /************************************************************
     * Override section: InputController.OnInputFinishListener
     ************************************************************/

    @Override
    public boolean onFinish(InputController ic, boolean isCanceled) {

        LabelInputHelper lih = _r.getLabelInputHelper();

        // When the helper reports that the input did not belong to it, the finish event is passed
        // to the base class. Otherwise it is consumed and true is returned, even if the input was
        // canceled.
        if(!lih.onFinish(ic, isCanceled)) {
            return super.onFinish(ic, isCanceled);
        }
        else if(!isCanceled) {
            // A changed label unchecks every file before the view shows the new label.
            if(lih.isLabelChanged()) {
                /*
                 * ラベルを変更した場合は全てのチェックを外す。
                 */
                _fileInfoList.setAllChecked(false);

                _fileInfoListView.setLabel(lih.getLabel());
            }
        }

        return true;
    }

    /************************************************************
     * Override section: AlertController.OnButtonClickListener
     ************************************************************/

    @Override
    public void onButtonClick(AlertController ac, int buttonIndex) {

        switch(ac.getIntTag()) {

        case ActivityDefine.ALERT_TYPE_DELETE_FILE: {
            // Index 0 is the Cancel button, so nothing happens.
            if(buttonIndex == 0) {
                return;
            }

            /*
             * ファイル削除処理を開始する。
             */
            FragmentManager fm = getSupportFragmentManager();
            // Deletes the files marked as checked in the list. When createForMarkedDelete returns
            // null, no progress dialog is shown.
            AsyncProgressFragment apf = AsyncProgressFragment.createForMarkedDelete(fm, _fileInfoList);

            if(apf != null) {
                apf.show(fm, null);
            }
        }
        break;

        default:
            super.onButtonClick(ac, buttonIndex);
            break;
        }
    }

    /************************************************************
     * Override section: AsyncProgressFragment.OnFinishListener
     ************************************************************/

    @Override
    public void onFinish(AsyncProgressFragment apf) {

        // After a delete, the rows are redrawn and the buttons re-evaluated because the checked
        // files are gone. Any other fragment type, such as the export started above, clears the
        // file access type before the base class handles it.
        switch(apf.getType()) {
        case AsyncProgressFragment.TYPE_DELETE_MARKED_FILES:
            _fileInfoListView.notifyDataSetChanged();
            setBottomBarButtonsEnabled();
            break;

        default:
            setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);

            super.onFinish(apf);
            break;
        }
    }

    /************************************************************
     * Override section: StorageController.OnStateChangeListener
     ************************************************************/

    @Override
    public void onStorageStateChange(StorageController sc, int state) {
        // A storage change can change checkFileAccessTryable, so the export button is
        // re-evaluated.
        super.onStorageStateChange(sc, state);
        setBottomBarButtonsEnabled();
    }
}

/* ファイル終端 */
