/*
 * Gives every screen a BaseActivityResource that ControllerResourceHolder prepares in onCreate,
 * saves with the instance state and hands back after recreation, so subclasses may read it only
 * after super.onCreate. A new resource takes the mode, the admin flag and the opener's class name
 * from the Intent extras that createIntent writes, and the opener's name later decides the back
 * button. A finish-to class kept in the resource is pushed by pushFinishToClass, either after a
 * file load or aggregation that ends without an alert, or from doResumeTask after a hardware
 * connection check. Alerts and inputs started here come back through onButtonClick and onFinish.
 * These dispatch on the integer tag set when each was started, passing file and storage tags on to
 * those controllers. A stopping flag set in onPause defers a finished connection check to the next
 * onResume.
 */
package jp.co.altenor.bu01a.activities.base;

import java.util.Locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.LocaleList;
import jp.co.altenor.bu01a.file.FileController;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.file.info.FileInfoTool;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.hardware.HardwareListeners;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.altenor.bu01a.view.bar.BottomBar;
import jp.co.altenor.bu01a.view.bar.TopBar;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.app.alert.AlertManager;
import jp.co.altenor.lib.util.MethodLog;

/**
 * Base of every screen. It keeps its state in a BaseActivityResource held by the
 * ControllerResourceHolder, hands the mode and the admin flag on to the screens it opens, runs the
 * top and bottom bars, the alerts and inputs that it owns, the storage state, the hardware
 * connection check and the language.
 */
public class BaseActivity extends FragmentActivity implements ControllerResourceHolder.Controller, AlertController.OnButtonClickListener, InputController.OnFinishListener, AsyncProgressFragment.OnFinishListener, StorageController.OnStorageStateChangeListner, AlertManager.AlertAppearer, View.OnClickListener, HardwareManager.OnStartingFinishListener, HardwareListeners.OnHardwareErrorListener, TopBar.OnClickListener, BottomBar.OnClickListener
{
    // Intentで次の画面に渡す値のキー
    private static final String EXTRA_MODE   = "mode";
    /**
     * Read with a default of false, so a screen started without it is not admin; resourcePrepared
     * can set the flag, but nothing here clears it.
     */
    private static final String EXTRA_ADMIN  = "admin";
    /**
     * Holds the opening screen's class name; getBackActivityClass turns it back into a class, and
     * that decides whether the back button shows.
     */
    private static final String EXTRA_PARENT = "parent";

    // ホーム画面のクラス名（この基底クラスは上位の画面を名前でだけ知る）
    private static final String HOME_ACTIVITY_CLASS_NAME = "jp.co.altenor.bu01a.activities.HomeActivity";

    // ハードウェア開始チェックのアラートのスタイル
    private static final int ALERT_STYLE_HARDWARE_CHECKING = 1;

    //==================================================
    // フィールド
    //==================================================

    private BaseActivityResource _r;

    /**
     * Both stay null when the layout has no such view, and every bar helper below checks for that.
     */
    private TopBar _topBar;
    private BottomBar _bottomBar;

    // 電源レシーバ
    private BroadcastReceiver _powerReceiver;
    // 充電中アラート
    private AlertController _powerAlert;

    //==================================================
    // ライフサイクル
    //==================================================

    @Override protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // サブクラスのonCreateがリソースを読む前に準備する
        ControllerResourceHolder.getDefaultControllerResourceHolder().prepareResource( this, savedInstanceState );
    }

    @Override protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // Saving the resource lets the holder give the same BaseActivityResource to the recreated
        // screen, which then reaches resourcePrepared with isCreated false.
        ControllerResourceHolder.getDefaultControllerResourceHolder().saveResource( _r, outState );
    }

    @Override protected void onResume()
    {
        super.onResume();

        // Cleared before the deferred task below, so that task and receivePower see the screen as
        // in front.
        _r.setStopping( false );

        StorageController storageController = _r.getStorageController();
        // The listener is set again on every resume; a screen that never prepared a storage
        // controller skips this.
        if ( storageController != null )
            storageController.setOnStorageStateChangeListener( this );

        // Subclasses that return false from isHardwareErrorReceivingEnabled never get
        // onHardwareError.
        if ( isHardwareErrorReceivingEnabled() )
            getApp().getHardwareManager().getListenerController().addOnHardwareErrorListener( this );

        // 心拍を見る画面でだけ、自転車に心拍パルスを送らせます。
        getApp().getHardwareManager().setHeartRatePulseEnabled( isHeartRateCheckingEnabled() );

        // Set by onStartingFinish when a connection check finished while the screen was stopped;
        // the flag is cleared before the task runs, so it runs once.
        if ( _r.isResumeTaskExists() )
        {
            _r.setResumeTaskExists( false );
            doResumeTask();
        }
    }

    @Override protected void onPause()
    {
        // Set first, so a connection check that finishes from now on waits for the next onResume
        // instead of navigating from a screen that is not shown.
        _r.setStopping( true );
        getApp().getHardwareManager().getListenerController().removeOnHardwareErrorListener( this );

        super.onPause();
    }

    @Override protected void onDestroy()
    {
        // The receiver belongs to this instance, so it is unregistered on every destroy,
        // recreation included; a recreated screen must call startPowerCheck again to watch power.
        if ( _powerReceiver != null )
        {
            unregisterReceiver( _powerReceiver );
            _powerReceiver = null;
            _r.setPowerReceiverRegistered( false );
        }

        // 再生成でなく終わる画面はリソースを手放す
        if ( isFinishing() )
        {
            // Only a screen that is really ending gives up its resource; on recreation the holder
            // keeps it for the new instance. The storage listener, which is this activity, is
            // cleared before the release.
            StorageController storageController = _r.getStorageController();
            if ( storageController != null )
                storageController.setOnStorageStateChangeListener( null );
            ControllerResourceHolder.getDefaultControllerResourceHolder().releaseResource( _r );
        }

        super.onDestroy();
    }

    @Override public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Results go to the storage controller only when one exists; the base class itself does
        // nothing else with them.
        StorageController storageController = _r.getStorageController();
        if ( storageController != null )
            storageController.onRequestPermissionsResult( this, requestCode, permissions, grantResults );
    }

    @Override protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        StorageController storageController = _r.getStorageController();
        if ( storageController != null )
            storageController.onActivityResult( this, requestCode, resultCode, data );
    }

    //==================================================
    // ControllerResourceHolder.Controller
    //==================================================

    // IdentifierListenerを作成し返します。
    @Override public ControllerResourceHolder.IdentifierListener createResource( ControllerResourceHolder holder )
    {
        // resourcePrepared then reports whether this new resource or a saved one is in use.
        return new BaseActivityResource();
    }

    // リソースが準備された時に呼ばれます。新しいリソースには、開いた画面がIntentで渡した値を移します。
    @Override public void resourcePrepared( ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener listener, boolean isCreated )
    {
        // _r is null until this runs inside onCreate, so subclasses must not read it before
        // calling super.onCreate.
        _r = (BaseActivityResource) listener;

        if ( isCreated )
        {
            // Only a new resource copies the extras. The mode defaults to MODE_NIL, and the parent
            // name is null for a screen started without extras, which hides the back button.
            Intent intent = getIntent();
            _r.setMode( intent.getIntExtra( EXTRA_MODE, AppDefine.MODE_NIL ) );
            if ( intent.getBooleanExtra( EXTRA_ADMIN, false ) )
                _r.setAdmin();
            _r.setParentActivityName( intent.getStringExtra( EXTRA_PARENT ) );
        }
        else
        {
            // After recreation the saved resource already holds the mode, the admin flag and the
            // parent, so the Intent is not read again.
            _r.setActivityRestarted();
        }
    }

    protected BaseActivityResource getBaseActivityResource()
    {
        return _r;
    }

    protected boolean isActivityRestarted()
    {
        return _r.isActivityRestarted();
    }

    /**
     * Stored in the resource, so the target survives recreation until pushFinishToClass uses it.
     */
    protected void setFinishToClass( Class clazz )
    {
        _r.setFinishToClass( clazz );
    }

    public App getApp()
    {
        return (App) getApplication();
    }

    public boolean isAdmin()
    {
        return _r.isAdmin();
    }

    //==================================================
    // 画面遷移
    //==================================================

    private Intent createIntent( Class clazz )
    {
        Intent intent = new Intent( this, clazz );
        // MODE_NIL is left out, and the next screen reads the missing extra back as MODE_NIL
        // anyway; the admin flag and this class's name are always passed.
        if ( _r.getMode() != AppDefine.MODE_NIL )
            intent.putExtra( EXTRA_MODE, _r.getMode() );
        intent.putExtra( EXTRA_ADMIN, isAdmin() );
        intent.putExtra( EXTRA_PARENT, getClass().getName() );
        return intent;
    }

    // 画面を積みます。
    protected void pushActivity( Class clazz )
    {
        // The hook runs before the next screen is started.
        willPushActivity( clazz );
        startActivity( createIntent( clazz ) );
    }

    // 画面を積む直前に呼ばれます。
    protected void willPushActivity( Class clazz )
    {
    }

    // 画面を上に出します。styleは遷移のスタイルで、見た目だけに関わります。
    protected void presentActivity( Class clazz, int style )
    {
        // style is ignored here, so presenting is the same as pushing.
        pushActivity( clazz );
    }

    // その画面まで戻り、この画面を閉じます。
    protected void dismissActivity( Class clazz, int style )
    {
        // CLEAR_TOP with SINGLE_TOP brings an existing clazz screen forward and ends the screens
        // above it. The Intent carries no extras, so a newly created clazz screen would get
        // MODE_NIL, no admin flag and no parent.
        Intent intent = new Intent( this, clazz );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity( intent );
        finish();
    }

    protected void popActivity()
    {
        // The parent class is only passed to willPopActivity; finish() returns to whatever screen
        // lies below.
        popActivity( getBackActivityClass(), false );
    }

    protected void popActivity( Class clazz, boolean isForceInvoked )
    {
        willPopActivity( clazz, isForceInvoked );
        finish();
    }

    // 画面を閉じる直前に呼ばれます。
    protected void willPopActivity( Class clazz, boolean isForceInvoked )
    {
    }

    // ホーム画面まで戻ります。
    protected boolean popActivityToHome()
    {
        // CLEAR_TOP with SINGLE_TOP ends every screen above the home screen; the result is always
        // true.
        Intent intent = new Intent().setClassName( this, HOME_ACTIVITY_CLASS_NAME );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity( intent );
        finish();
        return true;
    }

    // この画面を開いた画面のクラスを返します。
    protected Class getBackActivityClass()
    {
        // Returns null when the screen has no parent, or when the stored name no longer resolves,
        // which is logged.
        String name = _r.getParentActivityName();
        if ( name == null )
            return null;
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            MethodLog.e( "親画面のクラス%sが無い", name );
            return null;
        }
    }

    protected Class getFinishToClass()
    {
        return _r.getFinishToClass();
    }

    // 終了後に遷移する画面があれば、そこへ進みます。
    private void pushFinishToClass()
    {
        // Cleared before pushing, so a second call, from onFinish or doResumeTask, does not open
        // the screen twice.
        Class clazz = _r.getFinishToClass();
        if ( clazz != null )
        {
            _r.setFinishToClass( null );
            pushActivity( clazz );
        }
    }

    //==================================================
    // バー
    //==================================================

    // コンテンツのトップバーとボトムバーを準備します。何度呼んでもよい。
    protected void setupBars()
    {
        // Must run after the content view is set, since the bars are looked up in it.
        _topBar = (TopBar) findViewById( R.id.topBar );
        if ( _topBar != null )
        {
            _topBar.setListener( this );
            // タイトルはマニフェストのラベルを今の言語で引きます（getTitle()はパッケージマネージャが覚えた前の言語のことがある）
            CharSequence title = getTitle();
            try
            {
                // A labelRes of 0 means the activity has no label of its own, so getTitle() is
                // kept.
                int labelRes = getPackageManager().getActivityInfo( getComponentName(), 0 ).labelRes;
                if ( labelRes != 0 )
                    title = getText( labelRes );
            }
            catch ( PackageManager.NameNotFoundException e )
            {
                // マニフェストに無い画面はgetTitle()のまま
            }
            _topBar.setTitleText( title );
            // The back button shows only when the parent class resolves.
            _topBar.setBackButtonVisible( getBackActivityClass() != null );
        }

        _bottomBar = (BottomBar) findViewById( R.id.bottomBar );
        if ( _bottomBar != null )
            _bottomBar.setListener( this );
    }

    protected TopBar getTopBar()
    {
        return _topBar;
    }

    protected BottomBar getBottomBar()
    {
        return _bottomBar;
    }

    protected void setTopBarButtonsEnabled( boolean enabled )
    {
        if ( _topBar != null )
            _topBar.setButtonsEnabled( enabled );
    }

    protected void setBottomBarDebugButton( String title )
    {
        if ( _bottomBar != null )
            _bottomBar.setDebugButton( title );
    }

    // ボトムバーのボタンが押された時に呼ばれます。
    protected boolean onBottomBarButtonClick( int buttonType )
    {
        // Returns true only when a screen was pushed; with the base class's null mapping, the
        // buttons do nothing.
        Class clazz = getBottomBarButtonActivityClass( buttonType );
        if ( clazz != null )
        {
            pushActivity( clazz );
            return true;
        }
        return false;
    }

    // ボトムバーのボタンで開く画面のクラスを返します。
    protected Class getBottomBarButtonActivityClass( int buttonType )
    {
        return null;
    }

    protected boolean onBottomBarDebugButtonClick()
    {
        return false;
    }

    /**
     * The boolean returned by the protected hook is dropped here.
     */
    @Override public void onBottomBarButtonClick( BottomBar bar, int buttonType )
    {
        onBottomBarButtonClick( buttonType );
    }

    @Override public void onBottomBarDebugButtonClick( BottomBar bar )
    {
        onBottomBarDebugButtonClick();
    }

    @Override public boolean onBackButtonClick()
    {
        // Always reports the click as handled.
        popActivity();
        return true;
    }

    // システムの戻るキーは、トップバーの戻るボタンと同じことをします（押せない時は何もしません）。
    @Override public void onBackPressed()
    {
        // A layout with no back button falls back to the system behaviour; otherwise a hidden or
        // disabled button makes the key do nothing.
        View backButton = findViewById( R.id.backButton );
        if ( backButton == null )
            super.onBackPressed();
        else if ( backButton.isShown() && backButton.isEnabled() )
            onBackButtonClick();
    }

    @Override public void onHomeButtonClick()
    {
        popActivityToHome();
    }

    //==================================================
    // 言語
    //==================================================

    // ロケールを適用します。
    protected void setLocale( String countryCode )
    {
        // The stored code is used as a language, which is what onFinish later compares with
        // Locale.getDefault().getLanguage().
        Locale locale = new Locale( countryCode );
        // The default locale is process-wide, so it also affects formatting elsewhere in the app.
        Locale.setDefault( locale );

        Resources res = getResources();
        Configuration config = new Configuration( res.getConfiguration() );
        config.setLocale( locale );
        // Both the activity's and the application's resources are updated, so strings fetched
        // through either one match; views already built keep their text until recreate().
        res.updateConfiguration( config, res.getDisplayMetrics() );
        getApplication().getResources().updateConfiguration( config, res.getDisplayMetrics() );
    }

    // 言語ボタンを表示します。
    protected void setupLanguageButton()
    {
        // Needs setupBars to have run; otherwise _topBar is null and nothing shows.
        if ( _topBar != null )
            _topBar.setLanguageButtonVisible( true );
    }

    @Override public void onLanguageButtonClick()
    {
        LocaleList localeList = getApp().getLocaleList();

        InputController inputController = InputController.create( getResources(), R.string.languageSelectTitle );
        // The current country code's index is preselected, and the tag set below routes the result
        // to the language case of onFinish.
        inputController.addEnumInput( null, null, localeList.createDisplayNames(),
                localeList.indexOf( Preferences.getDefault().getCountryCode() ), localeList.getCount() );
        inputController.setIntTag( ActivityDefine.INPUT_TAG_LANGUAGE_SELECT );
        inputController.start( this );
    }

    //==================================================
    // 電源
    //==================================================

    // 電源の接続状態の監視を開始します。
    protected void startPowerCheck()
    {
        // At most one receiver per instance.
        if ( _powerReceiver != null )
            return;

        _powerReceiver = new BroadcastReceiver()
        {
            @Override public void onReceive( Context context, Intent intent )
            {
                // EXTRA_PLUGGED is 0 on battery, so any plug type counts as connected.
                receivePower( intent, intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0 ) != 0 );
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once, and
        // a tablet that is already plugged in can show the alert right away.
        registerReceiver( _powerReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
        _r.setPowerReceiverRegistered( true );
    }

    // 電源の状態を受け取ります。接続中は充電中アラートを表示します（表示されていない画面は出しません）。
    protected void receivePower( Intent intent, boolean isPowerConnected )
    {
        if ( isPowerConnected )
        {
            // Only one charging alert shows at a time, and none while the screen is stopped; a
            // later broadcast after resume can still show it.
            if ( _powerAlert == null && !_r.isStopping() )
            {
                _powerAlert = new AlertController();
                _powerAlert.setIntTag( ActivityDefine.ALERT_TYPE_POWER_CHARGING );
                _powerAlert.startWithAlertView( this, R.string.powerChargingAlertTitle, R.string.powerChargingAlertMessage, R.string.ok );
            }
        }
        else if ( _powerAlert != null )
        {
            // Unplugging hides the alert; tapping its button clears _powerAlert in onButtonClick
            // instead.
            _powerAlert.hide();
            _powerAlert = null;
        }
    }

    //==================================================
    // ストレージ
    //==================================================

    protected StorageController prepareStorageController( boolean forExport )
    {
        // リスナーはonResumeで登録します（onCreateではまだ画面のビューが無い）
        return _r.prepareStorageController( forExport );
    }

    protected StorageController getStorageController()
    {
        return _r.getStorageController();
    }

    protected void setFileAccessType( int type )
    {
        _r.setFileAccessType( type );
    }

    protected int getFileAccessType()
    {
        return _r.getFileAccessType();
    }

    // ストレージにアクセスできればアクセスを始め、できなければ許可を求めます。
    protected void tryFileAccess()
    {
        StorageController storageController = _r.getStorageController();
        // Requires prepareStorageController to have run. Without access, permission is requested,
        // and once access becomes possible, onStorageStateChange calls startFileAccess if a file
        // access type was set.
        if ( storageController.isAccessable() )
            startFileAccess();
        else
            storageController.requestPermissions( this );
    }

    protected boolean checkFileAccessTryable()
    {
        StorageController storageController = _r.getStorageController();
        // Returns false when no storage controller has been prepared.
        return storageController != null && ( storageController.isAccessable() || storageController.isPermissionRequestStartale() );
    }

    // ファイルアクセスを開始します。
    protected void startFileAccess()
    {
    }

    @Override public void onStorageStateChange( StorageController controller, int command )
    {
        switch ( command )
        {
            case StorageController.COMMAND_PERMISSION_REQUEST:
                controller.requestPermissions( this );
                break;

            case StorageController.COMMAND_ACCESS_STARTABLE:
                // A screen that has not set a file access type ignores this, so access starts only
                // when it was asked for.
                if ( _r.getFileAccessType() != ActivityDefine.FILE_ACCESS_TYPE_NIL )
                    startFileAccess();
                break;

            case StorageController.COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT:
                controller.startSDCardInsertAlert( this );
                break;

            case StorageController.COMMAND_INVALID_MEDIA_SELECTION_ALERT:
                controller.startInvalidMediaSelectionAlert( this );
                break;

            case StorageController.COMMAND_SHOW_USB_WAITING_ALERT:
                controller.showUSBWaitingAlert( this );
                break;

            case StorageController.COMMAND_HIDE_USB_WAITING_ALERT:
                controller.hideUSBWaitingAlert();
                break;

            default:
                break;
        }
    }

    //==================================================
    // ファイル
    //==================================================

    // ファイルリストを読み込んでから次の画面へ進みます。nextがnullなら読み込むだけです。
    protected void startLoadFileList( int category, Class next, boolean maxCountCheck )
    {
        if ( getApp().isCurrentFileInfoListLoaded( category ) )
        {
            // With the list already loaded, nothing is read. A non-null max-count alert stops
            // navigation, and a null next stops after the check.
            if ( maxCountCheck && FileInfoTool.startFileMaxCountAlertIfNeeded( this, category ) != null )
                return;
            if ( next != null )
                pushActivity( next );
            return;
        }

        // The target is stored before loading, so onFinish can push it; a null next also clears
        // any earlier target.
        setFinishToClass( next );
        FragmentManager fragmentManager = getSupportFragmentManager();
        AsyncProgressFragment fragment = AsyncProgressFragment.createForFileListLoading( fragmentManager, category, maxCountCheck );
        if ( fragment != null )
            fragment.show( fragmentManager, null );
    }

    // ファイルを読み込んでから次の画面へ進みます。
    protected void startLoadFile( FileInfoList fileInfoList, FileInfo fileInfo, Class next )
    {
        setFinishToClass( next );
        FragmentManager fragmentManager = getSupportFragmentManager();
        AsyncProgressFragment fragment = AsyncProgressFragment.createForFileLoading( fragmentManager, fileInfoList, fileInfo, AsyncProgressFragment.COMMAND_MASK_NIL );
        if ( fragment != null )
            fragment.show( fragmentManager, null );
    }

    // ファイル操作の結果を受け取るファイルコントローラを返します。
    protected FileController getFileController()
    {
        return null;
    }

    @Override public void onFinish( AsyncProgressFragment fragment )
    {
        // A returned alert means the operation ended with an alert shown; for file controllers,
        // success is passed on as alert == null.
        AlertController alert = fragment.startAlertIfNeeded( this );

        if ( fragment.forFileController() )
        {
            FileController fileController = getFileController();
            if ( fileController != null )
                fileController.onFinish( fragment, alert == null );
            return;
        }

        App app = getApp();
        switch ( fragment.getType() )
        {
            // An over-max-size alert still counts as loaded, so the list is kept, but no
            // navigation follows; that alert's button also clears the target.
            case AsyncProgressFragment.TYPE_LOAD_LIST:
                // 上限アラート（21）は読み込みの成功です
                if ( alert == null || alert.getIntTag() == ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE )
                    app.setCurrentFileInfoList( fragment.getFileInfoList() );
                if ( alert == null )
                    pushFinishToClass();
                break;

            case AsyncProgressFragment.TYPE_LOAD_FILE:
                if ( alert == null )
                {
                    // The loaded content is applied to the App before the current file is recorded
                    // and the next screen opened.
                    fragment.getFileContentResolver().reflectApp( app );
                    app.setCurrentFileInfo( fragment.getFileInfoList().getCategory(), fragment.getResultFileInfo() );
                    pushFinishToClass();
                }
                break;

            case AsyncProgressFragment.TYPE_AGGREGATE:
                if ( alert == null )
                    pushFinishToClass();
                break;

            // リストアの後は現在のファイルリストを捨て、読み直させます
            case AsyncProgressFragment.TYPE_RESTORE:
                app.removeAllCurrent();
                // 環境設定を読み込んだ時と同じく、スリープ時間を反映します
                app.screenOff();
                break;

            case AsyncProgressFragment.TYPE_LOAD_PREFERENCES:
                // Only a change of language forces recreate(), which rebuilds the screen in the
                // loaded language.
                app.screenOff();
                // 読み込んだ環境設定の言語が今と違えば、その言語で画面を作り直します
                if ( !Preferences.getDefault().getCountryCode().equals( Locale.getDefault().getLanguage() ) )
                {
                    setLocale( Preferences.getDefault().getCountryCode() );
                    recreate();
                }
                break;

            default:
                break;
        }
    }

    //==================================================
    // ハードウェア
    //==================================================

    // 機器への接続確認を、接続中アラートを出して開始します。
    protected void startHardwareCheckingConnection( boolean isErrorEnabled )
    {
        // Kept in the resource, so a screen recreated during the check still knows whether to show
        // failures.
        _r.setHardwareStartCheckingErrorEnabled( isErrorEnabled );

        AlertManager alertManager = _r.getHardwareCheckingModalAlertManager();
        if ( alertManager == null )
        {
            alertManager = new AlertManager( ALERT_STYLE_HARDWARE_CHECKING );
            _r.setHardwareCheckingModalAlertManager( alertManager );
        }
        // The appearer is set on every call, because a manager reused from the resource may still
        // point at a destroyed instance.
        alertManager.setAppearer( this );
        alertManager.appearAlert();

        // Either way the result arrives in onStartingFinish: directly with reason 200 when there
        // is no bike device controller, otherwise through the listener passed to
        // startCheckConnection.
        HardwareManager hardwareManager = getApp().getHardwareManager();
        // 機器が繋がっていなければ、確認するまでもなく未検出で終わる
        if ( hardwareManager.getBikeDeviceController() == null )
            onStartingFinish( hardwareManager, 200 );
        else
            hardwareManager.startCheckConnection( this, this, getBicycleControllerCommand(), isErrorEnabled );
    }

    // 自転車コントローラへのコマンド（bit0: センサ番通知 bit1: 自分側で回転数を計算する）を返します。
    // モードの無い画面（管理・OCLメニュー）の接続はメンテナンスがペダル位置を表示するので、センサ番も通知させます。
    protected int getBicycleControllerCommand()
    {
        // 3 sets both bits described above; subclasses can override this to send a different
        // command.
        return 3;
    }

    @Override public void onStartingFinish( HardwareManager manager, int reason )
    {
        // The checking alert is removed for every result, cancellation included.
        AlertManager alertManager = _r.getHardwareCheckingModalAlertManager();
        if ( alertManager != null )
            alertManager.disappearAlert();

        if ( reason == HardwareManager.STARTING_FINISH_RESULT_CANCELLED )
            return;

        // A failure with errors enabled shows the reason code and skips the resume task; with
        // errors disabled, a failure goes on like a success.
        if ( reason != HardwareManager.STARTING_FINISH_RESULT_SUCCEED && _r.isHardwareStartCheckingErrorEnabled() )
        {
            AlertController alertController = new AlertController();
            alertController.setIntTag( ActivityDefine.ALERT_TYPE_HARDWARE );
            Resources res = getResources();
            alertController.startWithAlertView( this, res.getString( R.string.hardwareAlertTitle ),
                    res.getString( R.string.hardwareAlertMessage, reason ), res.getString( R.string.ok ) );
            return;
        }

        // When the screen is stopped, the task waits for onResume, so this path does not navigate
        // from a hidden screen.
        if ( _r.isStopping() )
            _r.setResumeTaskExists( true );
        else
            doResumeTask();
    }

    // 接続確認の後に行うタスクです。
    public void doResumeTask()
    {
        // Subclasses add their own work; the base only opens a pending finish-to screen.
        pushFinishToClass();
    }

    protected boolean isErrorExists()
    {
        return _r.isErrorAlertExists();
    }

    // ハードウェアエラーを受け取るかどうかを返します。
    protected boolean isHardwareErrorReceivingEnabled()
    {
        return true;
    }

    @Override public void onHardwareError( int errorType )
    {
        startErrorAlertIfNeeded( errorType );
    }

    // エラーアラートが出ていなければ出します。出した場合はtrue。
    protected boolean startErrorAlertIfNeeded( int errorCode )
    {
        // The flag lives in the resource, so only one error alert shows, even across recreation;
        // it is cleared when the alert's button is tapped.
        if ( _r.isErrorAlertExists() )
            return false;

        _r.setErrorAlertExists( true );
        AlertController alertController = new AlertController();
        alertController.setIntTag( ActivityDefine.ALERT_TYPE_ERROR );
        Resources res = getResources();
        alertController.startWithAlertView( this, res.getString( R.string.errorAlertTitle ),
                res.getString( R.string.hardwareAlertMessage, errorCode ), res.getString( R.string.ok ) );
        return true;
    }

    protected boolean isHeartRateCheckingEnabled()
    {
        return false;
    }

    //==================================================
    // アラートと入力
    //==================================================

    protected void startUnimplementedAlert()
    {
        new AlertController().startWithAlertView( this, R.string.unimplementedAlertTitle, 0, R.string.ok );
    }

    @Override public void onClick( View v )
    {
    }

    // 基底クラスのアラートマネージャのアラートを作成します。
    @Override public AlertController appearAlert( AlertManager manager )
    {
        // Only the hardware-checking style is built here; other styles get null.
        if ( manager.getStyle() != ALERT_STYLE_HARDWARE_CHECKING )
            return null;

        AlertController alertController = new AlertController();
        alertController.startWithAlertView( this, new SpinningAlertViewCreater(), R.string.hardwareCheckingAlertTitle, 0, 0 );
        return alertController;
    }

    @Override public void onButtonClick( AlertController controller, int buttonIndex )
    {
        int tag = controller.getIntTag();
        switch ( tag )
        {
            case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_QUIT_CONFIRM:
            case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_OVERRIDE_CONFIRM:
            case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_ILLEGAL_CHARACTER:
                // File controller alerts are forwarded only when the subclass supplies a
                // controller.
                if ( getFileController() != null )
                    getFileController().onButtonClick( controller, buttonIndex );
                break;

            case ActivityDefine.ALERT_TYPE_POWER_CHARGING:
                _powerAlert = null;
                break;

            case ActivityDefine.ALERT_TYPE_ERROR:
                // Any button on the error alert clears the flag and returns to the home screen.
                _r.setErrorAlertExists( false );
                popActivityToHome();
                break;

            case ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE:
                // Dropping the target means the loaded list is kept, but the planned next screen
                // never opens.
                _r.setFinishToClass( null );
                break;

            case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_WRITE_SETTING:
            case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_PERMISSIONS:
            case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_STORAGE_PERMISSIONS:
            case ActivityDefine.ALERT_TYPE_STORAGE_CONTROLLER_INVALID_STORAGE:
                // These alerts are started through the storage controller in onStorageStateChange,
                // so their buttons go back to it.
                _r.getStorageController().onButtonClick( controller, buttonIndex );
                break;

            default:
                break;
        }
    }

    @Override public boolean onFinish( InputController controller, boolean isCanceled )
    {
        switch ( controller.getIntTag() )
        {
            case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME:
            case ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL:
                // Returns false when the subclass has no file controller; otherwise that
                // controller decides.
                return getFileController() != null && getFileController().onFinish( controller, isCanceled );

            case ActivityDefine.INPUT_TAG_LANGUAGE_SELECT:
                if ( !isCanceled )
                {
                    String countryCode = getApp().getLocaleList().getCountryCode( controller.getIntegerValueAtIndex( 0 ) );
                    // setCountryCode goes through edit(), so the saved copy is marked as needing a
                    // save; recreate() then rebuilds this screen in the new language.
                    Preferences.getDefault().setCountryCode( countryCode );
                    setLocale( countryCode );
                    recreate();
                }
                // A cancelled selection still returns true, since this input belongs to this
                // class.
                return true;

            default:
                return false;
        }
    }
}
