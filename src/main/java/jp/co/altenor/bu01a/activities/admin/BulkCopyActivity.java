/*
 * Admin screen that backs up program files to USB storage or restores them from it. A two-entry
 * list maps position 0 (export) to a write access and position 1 (import) to a read access. After
 * a USB check, the type is stored with setFileAccessType and tryFileAccess is called. The
 * overridden startFileAccess reads that type and chooses between a confirmation alert, a
 * missing-backup alert and an immediate backup. Confirmation alerts carry an AlertTags value, and
 * onButtonClick uses that tag to start the backup or restore as an AsyncProgressFragment over the
 * same cached file categories.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.app.alert.AlertController;

public class BulkCopyActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    // ファイル カテゴリ 取得.
    private int[] getFileCategories() {
        // Computed on first use from whatever app mode is current at that moment. Later calls
        // return the same array, so a mode change while this activity lives is not picked up.
        if (_fileCategories == null) {
            _fileCategories = AppMode.getCurrentAppMode().createProgramBackupCategories();
        }
        return _fileCategories;
    }
    private int[] _fileCategories;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareStorageController(true);

        setContentView(R.layout.activity_admin_bulk_copy);
        setupBars();

        {
        	// リスト View: Button. (エクスポート, インポート)

        	Adapter adapter = new Adapter(this, R.layout.cell_menu_button_narrow, new int[] { R.string.export, R.string.import_ });

	        // Item order matters: onItemClick treats position 0 as export (write) and position 1
	        // as import (read), matching the string array given to the adapter.
	        ListView listView = (ListView) findViewById(R.id.list);
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(this);
        }
    }


    // (override)
    @Override protected void startFileAccess() {
        switch (getFileAccessType()) {
        // A restore needs an existing backup. With one, the user must confirm (tag RESTORE);
        // without one, only an informational alert appears and nothing runs.
        case ActivityDefine.FILE_ACCESS_TYPE_READ:
            // 読み込み (リストア).
            if (checkExistsBackupedFiles()) {
                AlertController alert = new AlertController();
                alert.setIntTag(AlertTags.RESTORE);
                alert.startWithAlertView(this, R.string.restoreProgramAgreementAlertTitle, R.string.restoreProgramAgreementAlertMessage, R.string.cancel, new int[] { R.string.ok });
            } else {
                new AlertController().startWithAlertView(this, R.string.backupProgramMissingAlertTitle, R.string.backupProgramMissingAlertMessage, R.string.ok);
            }
            break;

        // A backup asks for confirmation only when existing backup files would be overwritten;
        // otherwise it runs at once.
        case ActivityDefine.FILE_ACCESS_TYPE_WRITE:
            // 書き込み (バックアップ).
            if (checkExistsBackupedFiles()) {
                AlertController alert = new AlertController();
                alert.setIntTag(AlertTags.BACKUP);
                alert.startWithAlertView(this, R.string.overwriteAlertTitle, R.string.overwriteAlertMessage, R.string.cancel, new int[] { R.string.ok });
            } else {
                executeBackupRestore(false);
            }
            break;
        }
    }


    // USB メモリ 未接続.. アラートの起動.
    private boolean startUsbNotConnctedAlertIfNeeded() {
        // Returns true when the alert was shown, so callers go ahead only on false.
        if (!checkFileAccessTryable()) {
            // USB メモリ未接続アラートの起動.
            new AlertController().startWithAlertView(this, R.string.usbMemoryNotConnectedAlertTitle, R.string.usbMemoryNotConnectedAlertMessage, R.string.ok);
            return true;

        } else {
            return false;
        }
    }


    // (implements OnItemClickListener)
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int type;
        switch (position) {
        case 0: type = ActivityDefine.FILE_ACCESS_TYPE_WRITE; break;
        case 1: type = ActivityDefine.FILE_ACCESS_TYPE_READ; break;
        // Any other position is ignored.
        default: return;
        }

        // The access type is set only after storage is found reachable, so a failed check leaves
        // the previous type untouched.
        if (!startUsbNotConnctedAlertIfNeeded()) {
            setFileAccessType(type);
            tryFileAccess();
        }
    }


    // バックアップ ファイルの有無を確認する.
    private boolean checkExistsBackupedFiles() {

        StorageManager strageManager = StorageManager.getStorageManager();

        // Stops at the first category whose directory yields a non-null openFile for list.txt; an
        // empty category array gives false.
        for (int fileCategory : getFileCategories()) {
            // Each category is mapped to a mode, and that mode's delegate supplies the directory
            // that is checked.
            ModeDelegate delegate = ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(fileCategory));
            String path = delegate.createDirectoryPath(true);
            if (strageManager.openFile(path, "list", "txt", true) != null) {
                return true;
            }
        }

        return false;
    }


    // バックアップ/リストアの実行.
    private void executeBackupRestore(boolean isRestore) {

        int[] fileCategories = getFileCategories();

        FragmentManager fm = getSupportFragmentManager();

        AsyncProgressFragment backupRestoreFragment;
        if(isRestore) {
        	backupRestoreFragment = AsyncProgressFragment.createForRestore(fm, R.string.backupSucceedAlertTitle, R.string.backupFailedAlertTitle, fileCategories);
        }else {
        	backupRestoreFragment = AsyncProgressFragment.createForBackup(fm, R.string.backupSucceedAlertTitle, R.string.backupFailedAlertTitle, fileCategories);
        }


        // A null from either factory means there is no fragment, and nothing is shown.
        if (backupRestoreFragment != null) {
            backupRestoreFragment.show(fm, null);
        }
    }


    // (override)
    @Override public void onButtonClick(AlertController alertController, int button) {

        int alertTag = alertController.getIntTag();

        switch (alertTag) {
        case AlertTags.BACKUP:
        case AlertTags.RESTORE:

            // Button 0 is the cancel button passed to startWithAlertView, so it closes the dialog
            // without action.
            if (button == 0) {
                // キャンセル. 何もしない.
                break;
            }

            // Storage is checked again because it may have been removed while the confirmation
            // dialog was open.
            if(!startUsbNotConnctedAlertIfNeeded()) {
                // Only the RESTORE tag selects restore; BACKUP passes false.
                executeBackupRestore((alertTag==AlertTags.RESTORE));
            }

            break;

        default:
            // Other tags are left to the base class.
            super.onButtonClick(alertController, button);
            break;
        }
    }


    // (override)
    @Override public boolean isAdmin() {
        return true;
    }


    // アラート ID.
    final private static class AlertTags {
        // 定数定義
        private static final int BACKUP  = ActivityDefine.ALERT_TYPE_BULKCOPY_BACKUP_AGREEMENT;	/** 書き込み(バックアップ)実行確認ダイアログ */
        private static final int RESTORE = ActivityDefine.ALERT_TYPE_BULKCOPY_RESTORE_AGREEMENT;	/** 読み込み(复元)実行確認ダイアログ */
    }

}
