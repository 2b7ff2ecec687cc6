/*
 * Runs the home screen: it shows the training modes as a two-column grid and starts whichever mode
 * the user picks. A tap stores the chosen mode in the shared activity resource _r. If no bicycle
 * controller exists yet, a connection check starts and the mode is kept for a later startMode
 * call, for example the one in doResumeTask. Otherwise startMode runs at once. startMode picks the
 * next activity class for the mode and then either loads a program or result file list first, or
 * pushes the activity directly and clears the mode. Each onStart clears current data, resets
 * errors and stops the bike. Preferences load once storage reports it can be accessed, and the
 * menu items are rebuilt on restart if mode-enable settings changed.
 */
package jp.co.altenor.bu01a.activities;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.MenuActivity;
import jp.co.altenor.bu01a.activities.admin.MenuConfigAdapter;
import jp.co.altenor.bu01a.activities.base.BaseActivityResource;
import jp.co.altenor.bu01a.activities.base.ThatNameActivity;
import jp.co.altenor.bu01a.activities.mode.customize.ProgramListActivity;
import jp.co.altenor.bu01a.activities.mode.hrcontrol.TypeMenuActivity;
import jp.co.altenor.bu01a.activities.ocl.DeviceSettingActivity;
import jp.co.altenor.bu01a.activities.ocl.OCLMenuActivity;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.lib.app.ControllerResourceHolder;

/**
 * ホームアクティビィ
 */
public final class HomeActivity extends ThatNameActivity implements
    ActivityCompat.OnRequestPermissionsResultCallback,
    // メニュー設定アダプタ
    MenuConfigAdapter.OnModeTypeClickListener
{
    /** アクティビティーリソース */
    private BaseActivityResource _r;

    //============================================================
    /** ビュー・メニュー設定リスト */
    private RecyclerView mRecyclerView;

    /** レイアウト・マネージャ */
    private RecyclerView.LayoutManager mLayoutManager;

    /** メニュー設定アダプタ */
    private MenuConfigAdapter mAdapter = null;

    //============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 指定言語にセット
        setLocale(Preferences.getDefault().getCountryCode());

        // The current app mode may supply its own layout for this activity. A negative result
        // means it supplies none, and the default home layout is used instead.
        int layoutResid = AppMode.getCurrentAppMode().getActivityRayoutResId(AppDefine.MODE_NIL, this.getClass());
        if (layoutResid < 0) {
            layoutResid = R.layout.activity_home;
        }
        setContentView(layoutResid);

        setupBars();

        // This lookup must come after setContentView, because before that the view hierarchy
        // holding recycler_view does not exist yet.
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes never resize it, so it can skip a full
        // layout pass when the items change.
        mRecyclerView.setHasFixedSize(true);

        // カラム数
        mLayoutManager = new GridLayoutManager(this, 2);
        // With a GridLayoutManager of span count 2, items fill left to right, two per row. For
        // example, nine modes take five rows, and the last row holds one item.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is given this activity, which implements
        // MenuConfigAdapter.OnModeTypeClickListener. onModeTypeClick below is where a chosen mode
        // enters this class.
        mAdapter = new MenuConfigAdapter(this);
        // The items are built fresh here, so the mode-enable-changed flag cleared next only needs
        // to trigger a rebuild for changes made after this point, which onRestart checks.
        mRecyclerView.setAdapter(mAdapter);

        // モード有効変更をクリア
        Preferences.getDefault().clearModeEnableChanged();

        // 言語選択ボタン設定
        setupLanguageButton();

        // 電源確認開始
        startPowerCheck();

        // ストレージコントローラーの準備
        prepareStorageController(false);
    }

    /**
     * ControllerResourceHolderリソースを渡される
     * @param holder 保有者
     * @param resource ResourceHolderで作られたリソース
     * @param isCreated リソースを作った
     */
    @Override
    public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener resource, boolean isCreated)
    {
        super.resourcePrepared(holder, resource, isCreated);

        // _r stays null until this callback runs. onBottomBarButtonClick, onModeTypeClick,
        // getBicycleControllerCommand and startMode all read it without a null check, so they rely
        // on this having happened first.
        _r = (BaseActivityResource)resource;
    }

    /**
     * アプリケーション環境設定読み込み開始<br />
     * 必要な場合非同期操作を開始する<br />
     * @return 非同期操作をする場合【ｔｒｕｅ】
     */
    private boolean startLoadPreferencesIfNeeded()
    {
        // 読み込み反映済み
        if (Preferences.getDefault().isSavedPreferencesReflected()) {
            // Once the saved preferences are reflected, no further load starts, so the load
            // happens at most once even though storage state can report many times.
            return false;
        }

        // 環境設定の読み込み
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The factory can return null, and then nothing is shown. The method still returns true in
        // that case, so its result means "a load was needed" rather than "a dialog is showing".
        AsyncProgressFragment asyncProgressFragment = AsyncProgressFragment.createForLoadPreferences(fragmentManager);
        if (asyncProgressFragment != null) {
            asyncProgressFragment.show(fragmentManager, null);
        }

        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // onStart runs every time this screen becomes visible, including when returning from a
        // mode. The steps below therefore reset shared state after each session.
        App app = getApp();

        // データクリア
        app.removeAllDataCurrent();

        // エラーリセット、ＢＵの停止
        HardwareManager hardwareManager = app.getHardwareManager();
        hardwareManager.getListenerController().resetError();

        // The error reset comes before the bike is stopped, so the stop is issued with no earlier
        // error still recorded in the listener controller.
        hardwareManager.stopBike();
    }

    /**
     * 再開
     */
    @Override
    protected void onRestart()
    {
        // onRestart follows onStop only, and never follows the first onCreate. A change to mode
        // enablement made on another screen is therefore seen here when the user comes back, and
        // the grid is rebuilt once before the flag is cleared.
        super.onRestart();

        Preferences preferences = Preferences.getDefault();

        // モード有効変更があるか
        if (preferences.isModeEnableChanged()) {

            // 項目の再構築
            mAdapter.buildItems();

            // 変更フラグをクリア
            preferences.clearModeEnableChanged();
        }
    }
    //============================================================

    /**
     * トレーニング者名入力
     */
    @Override
    protected void thatNameInputted(boolean isNew)
    {
        // A new trainee name leads to the OCL menu, and an existing one leads to the admin menu.
        presentActivity(isNew ? OCLMenuActivity.class : MenuActivity.class, 2);
    }

    /**
     * ボトムバーボタンクリック
     * @param id タッチボタン
     * @return 処理した
     */
    @Override
    protected boolean onBottomBarButtonClick(int id)
    {
        // Buttons 4 and 5 act the same way: they clear the mode and ask for a trainee name. Button
        // 6 opens device settings. Any other id does nothing but is still reported as handled,
        // because the method always returns true.
        switch (id) {
            case 4:
            case 5:
                // モード未選択で名前入力
                _r.setMode(AppDefine.MODE_NIL);
                startInputThatName();
                break;
            case 6:
                pushActivity(DeviceSettingActivity.class);
                break;
        }

        return true;
    }

    /**
     * ストレージステータスの変更
     * @param controller ストレージコントローラー
     * @param status ステータス
     */
    @Override
    public void onStorageStateChange(StorageController controller, int status)
    {
        // The base class handles the state change first. After that, only COMMAND_ACCESS_STARTABLE
        // matters here, and the boolean returned by startLoadPreferencesIfNeeded is ignored.
        super.onStorageStateChange(controller, status);

        switch (status) {
            //==========================================
            case StorageController.COMMAND_ACCESS_STARTABLE:
                startLoadPreferencesIfNeeded();
                break;
            //==========================================
            default:
                break;
        }
    }

    //============================================================
    @Override
    public void onModeTypeClick(MenuConfigAdapter adapter, int modeType)
    {
        // モード設定
        _r.setMode(modeType);

        // 機器取得
        if (getApp().getHardwareManager().getBicycleController() == null) {

            // No controller is present yet, so the finish target is cleared and a connection check
            // starts instead. The mode stays in _r so that a later startMode call can read it.
            _r.setFinishToClass(null);

            // ＢＵ接続確認
            startHardwareCheckingConnection(true);

        } else {
            // A controller already exists, so the mode starts at once with the mode just stored in
            // _r.
            startMode();
        }
    }

    //============================================================

    /**
     * 自転車コントローラ指令
     * @return 指令番号
     */
    @Override
    protected int getBicycleControllerCommand()
    {
        // The command depends on whatever mode _r holds at the time of the call, so it must be
        // read while the selected mode is still stored.
        return ModeDelegate.getModeDelegate(_r.getMode()).getBicycleControllerCommand();
    }

    /**
     * レジュームタスク<br />
     * エラーが無ければモードを開始する<br />
     */
    @Override
    public void doResumeTask()
    {
        super.doResumeTask();

        // After a resume the mode starts only if no error was recorded. startMode reads the mode
        // from _r, so it uses the mode stored by the last tap or button.
        if (isErrorExists() == false) {
            startMode();
        }
    }

    /**
     * モードスタート
     */
    private void startMode()
    {
        // Example: for MODE_CUSTOMIZE with program files enabled and new creation allowed,
        // fileCategory is first set to the program category, then reset to NIL in the switch. The
        // first branch below is then skipped. The second branch needs program files to be
        // disabled, so it is skipped too, and the customize menu is pushed directly while the mode
        // is cleared.
        int mode = _r.getMode();

        Class activityClass = null;
        int fileCategory = AppDefine.FILE_CATEGORY_NIL;
        ModeDelegate modeDelegate;

        Preferences preferences = Preferences.getDefault();

        modeDelegate = ModeDelegate.getModeDelegate(mode);

        // プログラム読み込み有無
        boolean isProgramFileEnabled = modeDelegate.isProgramFileEnabled();

        // プログラム読み込み有
        if (isProgramFileEnabled) {
            // プログラムカテゴリー
            fileCategory = modeDelegate.getProgramFileCategory();
        }

        // モードでアクティビティクラスを紐づけ
        switch (mode) {
            //================================================
            // トルクコントロール
            case AppDefine.MODE_TORQUE_CONTROL:
                // When the torque-control menu activity is disabled, the run activity opens
                // directly and the menu step is skipped. Watt control below uses the same rule.
                activityClass = jp.co.altenor.bu01a.activities.mode.torquecontrol.MenuActivity.isActivityEnabled() ?
                                jp.co.altenor.bu01a.activities.mode.torquecontrol.MenuActivity.class :
                                jp.co.altenor.bu01a.activities.mode.torquecontrol.RunActivity.class;
                break;
            //================================================
            // ワットコントロール
            case AppDefine.MODE_WATT_CONTROL:
                activityClass = jp.co.altenor.bu01a.activities.mode.wattcontrol.MenuActivity.isActivityEnabled() ?
                                jp.co.altenor.bu01a.activities.mode.wattcontrol.MenuActivity.class :
                                jp.co.altenor.bu01a.activities.mode.wattcontrol.RunActivity.class;
                break;
            //================================================
            // 心拍コントロール
            case AppDefine.MODE_HR_CONTROL:
                activityClass = TypeMenuActivity.class;
                break;
            //================================================
            // カスタマイズ
            case AppDefine.MODE_CUSTOMIZE:
            case AppDefine.MODE_WATT_CUSTOMIZE:
                // 新規作成有効
                if (preferences.isModeNewEnabled(modeDelegate)) {
                    // When new creation is allowed, the customize menu opens and no file list is
                    // loaded. Otherwise the program list opens, and with program files enabled its
                    // file list loads first.
                    activityClass = jp.co.altenor.bu01a.activities.mode.customize.MenuActivity.class;
                    // ファイル一覧の読み込み無し
                    fileCategory = AppDefine.FILE_CATEGORY_NIL;
                }
                // 新規作成無効
                else {
                    activityClass = ProgramListActivity.class;
                }
                break;
            //================================================
            // パワーテスト
            case AppDefine.MODE_POWER_TEST:
                // 新規作成有効
                if (preferences.isModeNewEnabled(modeDelegate)) {
                    // Power test follows the same rule as customize, but it uses the power-test
                    // menu and program list classes.
                    activityClass = jp.co.altenor.bu01a.activities.mode.powertest.MenuActivity.class;
                    // ファイル一覧の読み込み無し
                    fileCategory = AppDefine.FILE_CATEGORY_NIL;
                }
                // 新規作成無効
                else {
                    activityClass = jp.co.altenor.bu01a.activities.mode.powertest.ProgramListActivity.class;
                }
                break;
            //================================================
            // ウィンゲートテスト
            case AppDefine.MODE_WINGATE:
                activityClass = jp.co.altenor.bu01a.activities.mode.wingatetest.MenuActivity.class;
                break;
            //================================================
            // タイムトライアルテスト
            case AppDefine.MODE_TIME_TRIAL:
                activityClass = jp.co.altenor.bu01a.activities.mode.timetrialtest.MenuActivity.class;
                break;
            //================================================
            // 間欠テスト
            case AppDefine.MODE_INTERMITTENT:
                activityClass = jp.co.altenor.bu01a.activities.mode.intermittenttest.MenuActivity.class;
                break;
            //================================================
            // パワーアナリシス
            case AppDefine.MODE_POWER_ANALYSIS:
                activityClass = jp.co.altenor.bu01a.activities.mode.poweranalysis.MenuActivity.class;
                break;
            //================================================
            // インターバル
            case AppDefine.MODE_INTERVAL:
                activityClass = jp.co.altenor.bu01a.activities.mode.interval.MenuActivity.class;
                break;
            //================================================
            // 体力テスト
            case AppDefine.MODE_PHYSICAL_FITNESS:
            case AppDefine.MODE_STEP_PHYSICAL_FITNESS:
                // Both physical-fitness variants share one menu activity and are told apart only
                // by the mode kept in _r.
                activityClass = jp.co.altenor.bu01a.activities.mode.physical_fitness.MenuActivity.class;
                break;
            //================================================
            default:
                // 未対応モード
                return;
        }

        // モード入力値をリセット
        ValueCenter.getDefault().getValuesWithMode(mode).resetModeValues();

        // プログラムファイル一覧を読み込む
        if (fileCategory != AppDefine.FILE_CATEGORY_NIL) {
            // fileCategory is non-NIL only after being set from getProgramFileCategory, so passing
            // that call again gives the same category.
            startLoadFileList(modeDelegate.getProgramFileCategory(), activityClass, true);
        }

        // プログラム無し、リザルト有り
        else if ((isProgramFileEnabled == false) && modeDelegate.isResultFileEnabled()) {
            // The result file list is loaded only for modes that have no program files but do have
            // result files.
            startLoadFileList(modeDelegate.getResultFileCategory(), activityClass, true);
        }

        // ファイル読み込み無し
        else {
            // In the two file-loading branches the mode stays in _r. Only this direct push clears
            // it, right after the activity is pushed.
            pushActivity(activityClass);
            _r.setMode(AppDefine.MODE_NIL);
        }
    }

    //============================================================

    @Override
    protected boolean isHardwareErrorReceivingEnabled()
    {
        // Returns false to the base class's hardware-error-receiving check for this screen.
        return false;
    }

}
