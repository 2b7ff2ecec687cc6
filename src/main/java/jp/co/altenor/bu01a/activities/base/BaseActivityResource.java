/*
 * Keeps per-activity state that the activity base classes read and write through a
 * ControllerResourceHolder: a resource identifier, a mode, a file access type, a lazily created
 * storage controller, navigation targets and eight boolean flags packed into one short. Flags are
 * read with getBit and changed with setBit, and each public flag accessor wraps one mask. The
 * resource starts with only the first-time flag set, so atFirst is true until resetAtFirst is
 * called. Mode starts as AppDefine.MODE_NIL, which ModeBaseActivity treats as unset.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertManager;
import jp.co.altenor.lib.util.MethodLog;

public class BaseActivityResource implements ControllerResourceHolder.IdentifierListener
{
    /**
     * Each mask is a distinct power of two, so all eight flags fit in the low byte of _bits
     * without overlapping.
     */
    private static final short BIT_MASK_IS_ADMIN                               = 1;    // 0bit（LSB） 1（0x0001）       管理者である
    private static final short BIT_MASK_AT_FIRST                               = 2;    // 1bit           2（0x0002）       初回
    private static final short BIT_MASK_IS_ACTIVITY_RESTARTED                  = 4;    // 2bit           4（0x0004）       Activityの再生成である
    private static final short BIT_MASK_IS_STOPPING                            = 8;    // 3bit           8（0x0008）       停止中
    private static final short BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED = 16;    // 4bit          16（0x0010）       ハードウェア開始チェックのエラーを有効にする
    private static final short BIT_MASK_ERROR_ALERT_EXISTS                   = 32;    // 5bit          32（0x0020）       エラーアラートが存在する
    private static final short BIT_MASK_IS_RESUME_TASK_EXISTS                 = 64;    // 6bit          64（0x0040）       再開タスクが存在する
    private static final short BIT_MASK_POWER_RECEIVER_REGISTERED             = 128;   // 7bit         128（0x0080）       電源レシーバを登録済みである

    // {{{ フィールド──────────────────────────────────────

    // このリソースの識別子
    private int _rsrcId;

    // モード
    private int _mode = AppDefine.MODE_NIL;

    // ファイルアクセスタイプ。値を意味するので、ビットマスクではない
    private int _fileAccessType = ActivityDefine.FILE_ACCESS_TYPE_NIL;

    // 状態フラグ
    private short _bits = BIT_MASK_AT_FIRST;

    // ParentActivityName
    private String _parentActivityName;
    // 終了後に遷移する画面のクラス
    private Class _finishToClass;

    // ファイルストレージコントローラ
    private StorageController _storageController;

    // ハードウェア開始チェックのアラートマネージャです
    private AlertManager      _hardwareCheckingAlertManager;

    // }}} フィールド──────────────────────────────────────

    private boolean getBit( short bit_mask ) { return (_bits & bit_mask) != 0; }
    /**
     * Sets or clears one flag without touching the others; for example, from the initial 2,
     * setting 8 gives 2 | 8 = 10, and clearing 8 again gives 10 & ~8 = 2, while getBit(8) on 10
     * yields 10 & 8 = 8, which is non-zero and so true.
     */
    private void    setBit( short bit_mask, boolean set ) { if ( set ) _bits |= bit_mask; else _bits &= ~bit_mask; }


    // 状態を伝えるメソッド群

    // 停止中かどうかをBooleanで返す
    public boolean isStopping()
    {
        return getBit( BIT_MASK_IS_STOPPING );
    }

    // 停止中状態にセット
    public void setStopping( boolean b )
    {
        // The alert manager may not be assigned yet, so it is updated only when present; its
        // appearable state is the opposite of stopping, so alerts can appear only while not
        // stopping.
        if ( _hardwareCheckingAlertManager != null )
            _hardwareCheckingAlertManager.setAppearableState( !b );
        setBit( BIT_MASK_IS_STOPPING, b );
    }


    // 再開タスクが存在するかどうかを判定
    public boolean isResumeTaskExists()
    {
        return getBit( BIT_MASK_IS_RESUME_TASK_EXISTS );
    }

    // 再開タスクが存在するかどうかをセット
    public void setResumeTaskExists( boolean b )
    {
        setBit( BIT_MASK_IS_RESUME_TASK_EXISTS, b );
    }


    // 電源レシーバを登録済みかどうかを判定
    public boolean isPowerReceiverRegistered()
    {
        return getBit( BIT_MASK_POWER_RECEIVER_REGISTERED );
    }

    // 電源レシーバの登録状態をセット
    public void setPowerReceiverRegistered( boolean b )
    {
        setBit( BIT_MASK_POWER_RECEIVER_REGISTERED, b );
    }

    // ハードウェア開始チェックのエラーが有効かどうかを判定
    public boolean isHardwareStartCheckingErrorEnabled()
    {
        return getBit( BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED );
    }

    // ハードウェア開始チェックのエラーの有効状態をセット
    public void setHardwareStartCheckingErrorEnabled( boolean b )
    {
        setBit( BIT_MASK_HARDWARE_START_CHECKING_ERROR_ENABLED, b );
    }

    // 管理者かどうかを判定
    public boolean isAdmin()
    {
        return getBit( BIT_MASK_IS_ADMIN );
    }

    // 管理者にセット
    public void setAdmin()
    {
        // Nothing in this class clears this flag, so once set, admin status lasts as long as the
        // resource.
        setBit( BIT_MASK_IS_ADMIN, true );
    }

    // 初回かを判定
    public boolean atFirst()
    {
        return getBit( BIT_MASK_AT_FIRST );
    }

    // 初回フラグをオフにする
    public void resetAtFirst()
    {
        setBit( BIT_MASK_AT_FIRST, false );
    }

    // エラーアラートが存在するかどうかを判定
    public boolean isErrorAlertExists()
    {
        return getBit( BIT_MASK_ERROR_ALERT_EXISTS );
    }

    // エラーアラートが存在するかどうかをセット
    public void setErrorAlertExists( boolean b )
    {
        setBit( BIT_MASK_ERROR_ALERT_EXISTS, b );
    }

    // ParentActivityName
    public String getParentActivityName()
    {
        return _parentActivityName;
    }
    public void setParentActivityName( String value )
    {
        _parentActivityName = value;
    }

    // ハードウェア開始チェックで使うアラートマネージャを取得します。
    public AlertManager getHardwareCheckingModalAlertManager()
    {
        return _hardwareCheckingAlertManager;
    }

    // ハードウェア開始チェックで使うアラートマネージャを設定します。
    public void setHardwareCheckingModalAlertManager( AlertManager alertManager )
    {
        _hardwareCheckingAlertManager = alertManager;
    }

    // Activityの再生成であるとセットします。
    public void setActivityRestarted()
    {
        // Like setAdmin, this only sets the flag; nothing in this class clears it again.
        setBit( BIT_MASK_IS_ACTIVITY_RESTARTED, true );
    }

    // Activityの再生成であるかどうかを判定します。
    public boolean isActivityRestarted()
    {
        return getBit( BIT_MASK_IS_ACTIVITY_RESTARTED );
    }

    // 終了後に遷移する画面のクラスを設定します。
    public void setFinishToClass( Class clazz )
    {
        _finishToClass = clazz;
    }

    // 終了後に遷移する画面のクラスを返します。
    public Class getFinishToClass()
    {
        return _finishToClass;
    }

    // モードを変更します。
    public void setMode( int value )
    {
        // Any int is accepted; ModeBaseActivity reads this only when the resource is newly
        // created, and a MODE_NIL value there makes it use the subclass's override mode without
        // writing that mode back here.
        _mode = value;
    }

    // モードを返します。
    public int getMode()
    {
        return _mode;
    }

    // ファイルストレージコントローラを取得します。
    public StorageController getStorageController()
    {
        return _storageController;
    }

    // ファイルストレージコントローラを準備します。
    public StorageController prepareStorageController( boolean blnForExport )
    {
        // Created on the first call and reused afterwards; a later call asking for a different
        // forExport value only logs an error and still returns the existing controller, whose
        // export mode stays as first created.
        if ( _storageController != null )
        {
            if ( _storageController.forExport() != blnForExport )
                MethodLog.e( "StorageControllerの要求を、同じアクティビティでforExportを変えて行うことはできない" );
        }
        else
        {
            _storageController = StorageController.create( blnForExport );
        }

        return _storageController;
    }

    // ファイルアクセスタイプを取得します。
    public int getFileAccessType()
    {
        return _fileAccessType;
    }

    // ファイルアクセスタイプをセットします。
    public void setFileAccessType( int type )
    {
        // Only the three known constants are stored; any other value is logged and the previous
        // type is kept.
        switch ( type )
        {
            case ActivityDefine.FILE_ACCESS_TYPE_NIL:
            case ActivityDefine.FILE_ACCESS_TYPE_READ:
            case ActivityDefine.FILE_ACCESS_TYPE_WRITE:
                _fileAccessType = type;
                break;

            default:
                MethodLog.e( "ファイルアクセスタイプ %d は不当", type );
                break;
        }
    }

    /**
     * The holder argument is ignored; the identifier is a single int stored on this resource by
     * setIdentifier.
     */
    @Override public int getIdentifier( ControllerResourceHolder holder )
    {
        return _rsrcId;
    }

    @Override public void setIdentifier( ControllerResourceHolder holder, int value )
    {
        _rsrcId = value;
    }
}
