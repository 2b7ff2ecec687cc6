/*
 * Base for screens that show and edit a program data list for the current mode, joining the
 * program view and its list, an optional graph, the bottom bar and a FileController that saves the
 * list. setup(isNew) prepares the bars, makes or loads the program data held by App, wires the
 * list view and finally the file controller, since that last step changes list selectability. An
 * existing program gets a three-button bar and starts read-only until modification is confirmed; a
 * new one has a single save button. Edits run through a ProgramDataEditController kept in the
 * resource.
 */
package jp.co.altenor.bu01a.activities.base;

import android.view.View;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.file.FileController;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.file.content.ProgramFileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.view.ProgramView;
import jp.co.altenor.bu01a.view.bar.BottomBar;
import jp.co.altenor.bu01a.view.bar.BottomBarParameter;
import jp.co.altenor.bu01a.view.program.ProgramListView;
import jp.co.altenor.bu01a.widget.NameButton;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.util.MethodLog;

public abstract class ProgramBaseActivity extends ModeBaseActivity implements FileController.OnFileControllerResultListener, ProgramListView.OnItemClickListener, ProgramListView.OnItemAddListener, ProgramDataEditController.OnProgramDataModifiedListener
{
    /**
     * Button type values handled by onBottomBarButtonClick; other types are passed to the
     * superclass.
     */
    protected static final int BOTTOM_BAR_BUTTON_TYPE_EXECUTE                = 7; // 実行ボタン
    protected static final int BOTTOM_BAR_BUTTON_TYPE_SAVE_ONE               = 4; // 単独の保存ボタン
    protected static final int BOTTOM_BAR_BUTTON_TYPE_MODIFY                 = 5; // 修正ボタン
    protected static final int BOTTOM_BAR_BUTTON_TYPE_SAVE_THREE             = 6; // 3ボタンの中の保存ボタン

    /**
     * Positions used with setButtonEnabled; in single-button mode the save button is at index 0.
     */
    protected static final int BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE  = 0;
    protected static final int BOTTOM_BAR_BUTTON_INDEX_SAVE_THREE = 1;

    //==================================================
    // フィールド
    //==================================================

    private ProgramBaseActivityResource _r;

    // ファイルコントローラ
    private FileController _fileController;
    /**
     * Null until setupFileController has run from setup.
     */
    @Override protected FileController getFileController() { return _fileController; }

    // プログラムの挿入時アシスタント
    protected ProgramAssistantList getProgramAssistantList() { return _r.getProgramAssistantList(); }
    /**
     * The assistant list lives in the resource rather than a field; programDataModified rebuilds
     * it whenever one has been set.
     */
    protected void setProgramAssistantList( ProgramAssistantList list ) { _r.setProgramAssistantList( list ); }

    // プログラム表示ビュー
    private ProgramView _programView;

    // プログラムリストビュー
    private ProgramListView _programListView;

    // グラフビュー
    private GraphView _graphView;

    // 3ボタンかどうかを表します。falseの場合は1ボタンです。
    private boolean _isThree;


    //==================================================
    // オーバーライド可能メソッド
    //==================================================
    // IdentifierListenerを作成し返します。
    @Override public ControllerResourceHolder.IdentifierListener createResource( ControllerResourceHolder holder )
    {
        return new ProgramBaseActivityResource();
    }

    // リソースが準備された時に呼ばれ、リソースをフィールドに保持します。
    @Override public void resourcePrepared( ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener listener, boolean isCreated )
    {
        super.resourcePrepared( holder, listener, isCreated );
        // Caches the resource as the program-specific type so the edit controller and assistant
        // list accessors can use it.
        _r = (ProgramBaseActivityResource) getBaseActivityResource();
    }

    @Override protected void onStart()
    {
        super.onStart();

        // The graph view exists only after setupGraphView found one, so screens without a graph
        // skip this.
        if ( _graphView != null )
            _graphView.reflectValues();
    }

    //==================================================
    // 独自メソッド
    //==================================================

    // 画面の初期設定をします。
    protected void setup( boolean isNew )
    {
        // First-time work is decided by the restart flag rather than atFirst, so a recreated
        // activity keeps the program data and file state already held by App.
        boolean atFirst = !isActivityRestarted();

        setupBars();

        _isThree = !isNew;
        if ( _isThree )
        {
            BottomBar bottomBar = getBottomBar();
            if ( isAdmin() )
            {
                bottomBar.removeAccrssories();
            }
            else if ( bottomBar.getButtonCount() == 0 )
            {
                // Buttons are added only when the bar is still empty, so running setup again does
                // not add a second set.
                bottomBar.reflectParameter( BottomBarParameter.create(
                        this,
                        new int[] { R.string.modify, R.string.save, R.string.forNext },
                        -1 ) );
            }
        }

        App app = getApp();

        int fileCategory = getModeDelegate().getProgramFileCategory();
        FileInfoList fileInfoList = app.setCurrentFileInfoList( fileCategory );

        // 新規作成なら初回にプログラムデータリストを作り、そうでなければファイル情報が未設定の時に先頭のファイルを読み込む。
        if ( isNew )
        {
            // Only a first creation builds a fresh list sized by the hardware torque and power
            // limits, and it clears the category's current file info so no earlier file stays
            // attached to the new list.
            if ( atFirst )
            {
                ProgramDataList programDataList = ProgramDataList.create ( fileCategory, HardwareDefine.getMaxTorque(), HardwareDefine.getMaxPower() );
                initProgramDataList( programDataList );
                app.setCurrentProgramDataList( programDataList );
                app.setCurrentFileInfo( fileCategory, null );
            }
        }
        else
        if ( app.getCurrentFileInfo( fileCategory ) == null )
        {
            // With no files in the category, setup only logs and continues without loading data.
            if ( fileInfoList.getCount() == 0 )
            {
                MethodLog.d( "ファイルが存在しないので実行できない" );
            }
            else
            {
                FileInfo fileInfo = fileInfoList.getFirstFileInfo();

                app.setCurrentFileInfo( fileCategory, fileInfo );

                // Loads the first file and copies its content into App when the load yields a
                // content resolver; with none, App is left as it was.
                FileContentResolver contentResolver = fileInfoList.loadFile( null, fileInfo, null ).getFileContentResolver();
                if ( contentResolver != null )
                    contentResolver.reflectApp( app );
            }
        }

        // The program view must be found before the list setup, which reads its cell height.
        _programView = (ProgramView) findViewById( R.id.programView );

        ProgramListView programListView = _programView.getTorqueListView();
        setupProgramListView( programListView );

        // Runs last because it may call setModifyEnabled, which needs _programListView.
        setupFileController( atFirst, isNew );
    }

    // 最初にプログラムデータリストを初期化します。
    protected void initProgramDataList( ProgramDataList programDataList )
    {
        // The base version only logs an error and leaves the new list as created.
        MethodLog.e( "継承クラスで未実装" );
    }

    // プログラムデータリストを返します。
    protected ProgramDataList getProgramDataList()
    {
        App app = getApp();
        return app.getCurrentProgramDataList();
    }

    // プログラムリストビューを返します。
    protected ProgramListView getProgramListView()
    {
        return _programListView;
    }

    private void setupProgramListView( ProgramListView programListView )
    {
        // Prefers the list inside the program view and falls back to the torqueList view by id;
        // when neither exists, the list setup below is skipped.
        _programListView = ( programListView != null )
                ? programListView
                : (ProgramListView) findViewById( R.id.torqueList );

        if ( _programListView != null )
        {
            _programListView.setup( getModeDelegate().getTimeFormat(), getProgramDataList(), getTorqueListAddButton(), _programView.getCellHeight() );
            _programListView.setOnItemClickListener( this );
            _programListView.setOnItemAddListener( this );
            // Rows are selectable at once for a new program; in three-button mode they stay locked
            // until setModifyEnabled(true).
            _programListView.setSelectable( !_isThree );
        }
    }

    // プログラムリストの追加ボタンを返します。
    protected View getTorqueListAddButton()
    {
        return findViewById( R.id.torqueListAddButton );
    }

    // グラフビューをセットアップします。
    protected void setupGraphView( GraphEnv graphEnv, GraphView graphView )
    {
        // Does nothing without a graph environment or a graph view; otherwise connects the program
        // view's zoom buttons to the graph.
        if ( graphEnv == null )
            return;

        _graphView = graphView != null ? graphView : (GraphView) findViewById( R.id.graphView );
        if ( _graphView == null )
            return;

        _graphView.setup(
                graphEnv,
                null,
                null,
                null,
                _programView.getHZoomInButton(),
                _programView.getHZoomOutButton(),
                _programView.getVZoomInButton(),
                _programView.getVZoomOutButton() );

        // Scales list cells so their height follows the graph's gauge cell width.
        if ( _programListView != null )
            _programListView.setCellHeightScale( getProgramListCellHeightScale( graphEnv, graphEnv.getHorizontalEnv().getGaugeEnvIndex() ) );
    }

    private void setupFileController( boolean atFirst, boolean isNew )
    {
        App app = getApp();

        _fileController = FileController.getCreateFileController( this );
        // If the controller reports it is already set up, its file setup is skipped and only the
        // name button and button states are refreshed.
        if ( !_fileController.isSetupped() )
        {
            FileInfoList fileInfoList = app.setCurrentFileInfoList( getModeDelegate().getProgramFileCategory() );
            ProgramFileContentResolver contentResolver = ProgramFileContentResolver.createForSave( app.getCurrentProgramDataList() );

            if ( isNew )
            {
                String label = getCurrentLabel();
                // A new program is set up under an unused name from the file list and the current
                // label, saving App's current program data.
                _fileController.setupForNew( fileInfoList, fileInfoList.createUnusedName(), label, contentResolver );
            }
            else
            {
                _fileController.setupForModify( fileInfoList, app.getCurrentProgramFileInfo(), contentResolver, false );
            }
        }

        NameButton nameButton = (NameButton) findViewById( R.id.nameButton );
        _fileController.setupNameButton( nameButton );

        boolean modified = _fileController.isModified();

        BottomBar bottomBar = getBottomBar();
        // In three-button mode modification stays on only if the controller reports unsaved
        // changes; the single save button is always enabled.
        if ( _isThree )
            setModifyEnabled( modified );
        else
            bottomBar.setButtonEnabled( BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE, true );
    }

    private void setSaveEnabled( boolean blnEnabled )
    {
        BottomBar bottomBar = getBottomBar();

        // Save and the other two buttons are opposite: true gives (false, true, false), so modify
        // and next are off while saving is possible.
        if ( _isThree )
            bottomBar.setThreeButtonsEnabled( !blnEnabled, blnEnabled, !blnEnabled );
        else
            bottomBar.setButtonEnabled( BOTTOM_BAR_BUTTON_INDEX_SAVE_ONE, blnEnabled );
    }

    //==================================================
    // イベント
    //==================================================

    @Override public boolean onBottomBarButtonClick( int buttonType )
    {
        switch ( buttonType )
        {
            // 修正ボタン
            case BOTTOM_BAR_BUTTON_TYPE_MODIFY:
                AlertController alertController = new AlertController();
                alertController.setIntTag( ActivityDefine.ALERT_TYPE_START_MODIFY );
                // Asks for confirmation; the answer arrives in onButtonClick under
                // ALERT_TYPE_START_MODIFY.
                alertController.startWithAlertView(
                        this,
                        R.string.modifyStartAlertTitle,
                        0,
                        R.string.no,
                        new int[]
                        {
                                R.string.yes
                        } );
                return true;

            case BOTTOM_BAR_BUTTON_TYPE_EXECUTE:
                // Run values are reset before the result file list is loaded for the run screen.
                getValues().resetRunValues();

                startLoadFileList( getModeDelegate().getResultFileCategory(), getRunActivityClass(), true );
                return true;

            case BOTTOM_BAR_BUTTON_TYPE_SAVE_ONE:
            case BOTTOM_BAR_BUTTON_TYPE_SAVE_THREE:
                // When no save is started, save and modify are turned off right away; otherwise
                // the bar is left as it is here.
                if ( !_fileController.startSaveIfNeeded() )
                {
                    setSaveEnabled( false );
                    setModifyEnabled( false );
                }
                return true;

        }

        return super.onBottomBarButtonClick( buttonType );
    }

    @Override public boolean onBackButtonClick()
    {
        // A false result from startQuit consumes the back press, so the screen stays open.
        if ( !_fileController.startQuit( isAdmin() ) )
            return true; // 戻るボタン処理を中断する

        return super.onBackButtonClick();
    }

    @Override public void onFileControllerResult( FileController fileController, int type )
    {
        switch ( type )
        {
            // 保存の終了
            case 0:
                // After saving, the label follows the saved file and editing is locked; a
                // single-button screen then moves on to the program screen when the subclass names
                // one.
                setCurrentLabel( fileController.getFileInfo() );
                setSaveEnabled( false );
                setModifyEnabled( false );
                if ( !_isThree )
                {
                    Class programActivityClass = getProgramActivityClass();
                    if ( programActivityClass != null )
                        pushActivity( programActivityClass );
                }
                break;

            // 抜けることができる
            case 1:
                setCurrentLabel( fileController.getFileInfo() );
                // Calls the superclass directly, so this class's onBackButtonClick and its
                // startQuit check are not run again.
                super.onBackButtonClick();
                break;

            // 修正可能になった
            case 2:
                setModifyEnabled( true );
                break;
        }
    }

    @Override public void onButtonClick( AlertController alertController, int buttonIndex )
    {
        switch ( alertController.getIntTag() )
        {
            // プログラムデータ編集
            case ActivityDefine.ALERT_TYPE_PROGRAM_DATA_EDIT_PERMIT_DELETE:
                _r.getProgramDataEditController().onButtonClick( alertController, buttonIndex );
                break;

            // 修正開始の確認
            case ActivityDefine.ALERT_TYPE_START_MODIFY:
                // Any index other than 0 is taken as confirmation; a locked file is unlocked
                // before editing is enabled.
                if ( buttonIndex != 0 )
                {
                    if ( _fileController.getFileInfo().isLocked() )
                        _fileController.unlock();

                    setModifyEnabled( true );
                }
                break;

            default:
                super.onButtonClick( alertController, buttonIndex );
                break;
        }
    }

    // 修正（保存可能状態）にします。
    protected void setModifyEnabled( boolean blnEnabled )
    {
        // Requires _programListView to be set, since list selectability changes together with the
        // save state.
        setSaveEnabled( blnEnabled );
        _programListView.setSelectable( blnEnabled );
    }

    @Override public void onItemClick( ProgramListView programListView, int index, int type )
    {
        onBeginEditProgramData( getProgramDataList(), index, type );
    }

    @Override public boolean onFinish( InputController inputController, boolean isCanceled )
    {
        boolean closed = true;

        switch ( inputController.getIntTag() )
        {
            // プログラムデータ編集
            case ActivityDefine.INPUT_TAG_PROGRAM:
                // When the edit controller returns false the input stays open and the controller
                // is kept for the next finish; otherwise it is dropped and list rows become
                // selectable again.
                if ( !_r.getProgramDataEditController().onFinish( inputController, isCanceled ) )
                {
                    closed = false;
                    return closed;
                }

                _r.setProgramDataEditController( null );
                _programListView.setSelectable( true );
                break;

            default:
                closed = super.onFinish( inputController, isCanceled );
                break;
        }

        return closed;
    }

    // プログラムリストセルの高さ倍率を取得します。
    private float getProgramListCellHeightScale( GraphEnv graphEnv, int gaugeEnvIndex )
    {
        // Index 0 or below keeps normal height; otherwise the scale is the width at index 0 over
        // the width at this index, so widths 40 and 20 give 2.
        if ( gaugeEnvIndex <= 0 )
            return 1.0f;

        GraphHorizontalEnv graphHorizontalEnv = graphEnv.getHorizontalEnv();
        return graphHorizontalEnv.getCellWidthAtIndex( 0 ) / graphHorizontalEnv.getCellWidthAtIndex( gaugeEnvIndex );
    }

    // プログラムデータの編集を開始します。
    protected void onBeginEditProgramData( ProgramDataList dataList, int cellIndex, int startReason )
    {
        // A new controller is made for each edit and stored in the resource so alert buttons and
        // input completion can be routed to it.
        ProgramDataEditController controller = ProgramDataEditController.create( getResources(), getModeDelegate().getMode(), dataList, cellIndex );
        _r.setProgramDataEditController( controller );
        controller.start( this );
    }

    // 項目が追加された時に呼び出されます。
    @Override public void onItemAdd( ProgramListView programListView )
    {
        CheckResult result = addItem();
        // A null result means the item was added: the list refreshes, the last data item's cell is
        // selected and locked, and editing starts on it, so with 4 items after adding, data index
        // 3 maps to cell 3 in this class. Otherwise the check result's alert is shown.
        if ( result == null )
        {
            programDataModified( true );

            ProgramDataList programDataList = _programListView.getProgramDataList();
            int index = convertDataIndexToCellIndex( programDataList.getCount() - 1 );
            _programListView.setSelection( index );

            _programListView.setSelectable( false );

            onBeginEditProgramData( programDataList, index, 1 );
        }
        else
        {
            result.startAlert( this );
        }
    }

    // データの追加をしようとした時に呼ばれるメソッドです。
    // nullを返すと追加成功とみなし、追加した項目が選択され編集が開始されます。失敗時はCheckResultを返します。
    protected abstract CheckResult addItem();

    // プログラムデータの変更事項があった時に呼ばれます。
    protected void programDataModified( boolean countChanged )
    {
        // A count change needs both a data-set refresh and the count notice; other edits skip
        // them.
        if ( countChanged )
        {
            _programListView.notifyDataSetChanged();
            _programListView.tellProgramDataCountChanged();
        }

        ProgramAssistantList assistantList = _r.getProgramAssistantList();
        if ( assistantList != null )
            assistantList.rebuild();

        // Marks the file as needing a save, whether or not the count changed.
        _fileController.tellSaveNeeded();

        if ( _graphView != null )
            _graphView.tellChangeProgramDataList();
    }

    // プログラムデータの編集が完了した時に呼び出されます。
    @Override public void onProgramDataModified( ProgramDataEditController controller, int dataIndex )
    {
        // Always reports a count change, so every completed edit fully refreshes the list before
        // the edited cell is selected.
        programDataModified( true );
        _programListView.setSelection( convertDataIndexToCellIndex( dataIndex ) );
    }

    protected int convertDataIndexToCellIndex( int dataIndex )
    {
        // Identity here, so data and cell indices match unless a subclass maps them differently.
        return dataIndex;
    }

    // プログラム画面のクラスを取得します。nullの場合、これの実行はありません。
    protected Class getProgramActivityClass()
    {
        // Null means no screen is pushed after a save in single-button mode.
        return null;
    }


    //==================================================
    // 継承先メソッド
    //==================================================

    // 実行画面のクラスを取得します。
    public Class getRunActivityClass()
    {
        // Null by default; it is passed to startLoadFileList when execute is pressed.
        return null;
    }
}
