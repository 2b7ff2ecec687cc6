/*
 * Base activity for the ride screens. It builds the data lists and a DataAggregater over the
 * hardware manager, and the aggregater's callbacks drive the meter, state views and warnings. The
 * start button moves a run from warming up and a countdown, to recording, to a stop, and then to a
 * finish dialog whose OK button starts result aggregation. Lifecycle order matters: onCreate
 * prepares the hardware, the subclass must call finishSetup, onResume creates the aggregater, and
 * onPause drops it unless a screen change is under way. Subclasses supply the program through
 * getTorqueAtTime, getPowerAtTime and the other overridable hooks at the end.
 */
package jp.co.altenor.bu01a.activities.base.run;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.RollingWarningController;
import jp.co.altenor.bu01a.RunStateManager;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.ModeBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.aggregater.delegate.Delegate;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.countdown.CountdownController;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.BoolValueSet;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.graph.GraphStyleSelector;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.hardware.HardwareListeners;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.view.IPowerSettable;
import jp.co.altenor.bu01a.view.ITorqueSettable;
import jp.co.altenor.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.altenor.bu01a.view.meter.MeterView;
import jp.co.altenor.bu01a.view.state.StateTray;
import jp.co.altenor.bu01a.view.state.StateView;
import jp.co.altenor.bu01a.widget.StartButton;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.app.alert.AlertManager;
import jp.co.altenor.lib.util.MethodLog;
import jp.co.altenor.lib.widget.ImageView;

/**
 * Acts as the listener for the countdown, the aggregater, hardware stop and warning events, and
 * the start button. Most callbacks only forward values to whichever views exist, and skip any view
 * that is null.
 */
abstract public class RunBaseActivity
	extends ModeBaseActivity
	implements CountdownController.OnTimeListener, CountdownController.OnFinishListener
		 , DataAggregater.ReceiveListener, DataAggregater.OnChangeHeartRateListener
		 , DataAggregater.TorqueControlDelegate
		 , HardwareListeners.OnHardwareStopRecordListener, HardwareListeners.OnHardwareWarningListener
		 , StartButton.OnStartButtonClickListener {
	/**
	 * Cleared after the first window focus, so resetValues runs only once per fresh start from
	 * onWindowFocusChanged.
	 */
	private boolean 						_atFirst = true;
	/**
	 * Null whenever no run is active. startHardware creates it, while onPause (outside a screen
	 * change) and finishRecord stop it and set it back to null.
	 */
	private DataAggregater 					_dataAggregater;
	private TorqueDataList					_torqueDataList;
	private RevolutionDataList				_revDataList;
	private HeartRateDataList				_heartRateDataList;
	private CalorieDataList 				_calDataList;
	private EventFlagDataList 				_eventFlagDataList;
	private PedalPulseDataList 				_pedalPulseDataList;
	private HardwareManager					_hardwareManager;
	private MeterView						_meterView;
	private StateTray						_stateTray;
	private StateView						_calStateView;
	private StateView						_heartRateStateView;
	private StateView						_rpmStateView;
	private StateView						_timeStateView;
	private CountdownController				_countdownCtrl;
	private RunStateManager					_stateManager;

	private ITorqueSettable					_torqueSettable;
	private IPowerSettable					_powerSettable;

	private FrameLayout						_bannerBase;
	private ImageView						_bannerView;

	private RollingWarningController		_warningCtrl;

	/**
	 * Set true in onResume and cleared by willPushActivity and willPopActivity. onPause stops the
	 * recording only when it is still true, meaning the pause did not come from this activity's
	 * own navigation.
	 */
	private boolean							_pauseToStopRecordNeeded;
	/**
	 * Read once from the isTorqueControlPower hook in onCreate. It decides whether the aggregater
	 * gets the power-control flag and whether the countdown's final stage sets power instead of
	 * torque.
	 */
	private boolean							_isTorqueControlPower;

	/**
	 * Remembers the start button's mode across the button handler, onPause and finishRecord, and
	 * onCreate uses it to seed the button.
	 */
	private int								_startButtonMode;
	/**
	 * Resource object built by createResource and cached in resourcePrepared. It owns the two
	 * temperature alert managers, the last stop state and the time of the last temperature alert.
	 */
	private RunBaseActivityResource			_r;

	protected TorqueDataList getTorqueDataList() {
		return _torqueDataList;
	}
	protected RevolutionDataList getRevolutionDataList() {
		return _revDataList;
	}
	protected void setRevolusionDataListForDebug(RevolutionDataList list) {
		_revDataList = list;
	}
	protected HeartRateDataList getHeartRateDataList() {
		return _heartRateDataList;
	}
	protected void setHeartRateDataListForDebug(HeartRateDataList list) {
		_heartRateDataList = list;
	}
	protected CalorieDataList getCalorieDataList() {
		return _calDataList;
	}
	protected EventFlagDataList getEventFlagDataList() {
		return _eventFlagDataList;
	}
	protected PedalPulseDataList getPedalPulseDataList() {
		return _pedalPulseDataList;
	}
	public DataAggregater getDataAggregater() { return _dataAggregater; }
	protected CountdownController getCountdownController() { return _countdownCtrl; }
	/**
	 * Fetched lazily from App. onCreate also assigns it directly, so after onCreate this is a
	 * plain read.
	 */
	protected HardwareManager getHardwareManager() {
		if (_hardwareManager == null) {
			_hardwareManager = getApp().getHardwareManager();
		}
		return _hardwareManager;
	}
	protected StateView getTimeStateView() { return _timeStateView; }
	/**
	 * Builds the command flags from the mode delegate and the current state, then wires the
	 * aggregater to the shared data lists with this activity as its torque-control delegate. Each
	 * call returns a new aggregater, and startHardware calls it only when none exists.
	 */
	protected DataAggregater createHardwareDataAggregater() {
		ModeDelegate delegate = getModeDelegate();

		// The calorie-with-machine flag is added only when calorie data is received at all and the
		// delegate asks the machine to do the calculation.
		int flags = 0;
		if (isCalorieReceiveNeeded()) {
			if (delegate.isCalorieCalculateWithMachine()) {
				flags |= DataAggregater.COMMAND_MASK_CALORIE_CALCULATE_WITH_MACHINE;
			}
		}
		if (_isTorqueControlPower) {
			flags |= DataAggregater.COMMAND_MASK_IS_TORQUE_CONTROL_POWER;
		}

		if (delegate.isStartingTorqueIncreased()) {
			flags |= DataAggregater.COMMAND_MASK_STARTING_TORQUE_INCREASED;
		}

		// The constructor reads every list through its getter, so any list the mode does not need
		// is passed as null.
		HardwareManager hardwareManager = getHardwareManager();

		{
			// コマンドの下位2ビットが1の場合にフラグを追加する。
			// Before the connection that onCreate started is made, the command it connects with counts.
			BicycleController controller = hardwareManager.getBicycleController();
			// If the command is 5 (binary 101), 5 & 0x03 is 1, so the pedal-RPM flag is added. If
			// the command is 7, the result is 3 and no flag is added.
			int commandVersion = ((controller != null) ? controller.getCommands() : getBicycleControllerCommand()) & 0x03;
			if (commandVersion == 1) {
				flags |= DataAggregater.COMMAND_MASK_CREATE_PEDAL_RPM;
			}
		}

		return new DataAggregater(
				hardwareManager,
				getProgramAssistantList(),
				getTorqueDataList(),
				getRevolutionDataList(),
				getHeartRateDataList(),
				getCalorieDataList(),
				getPedalPulseDataList(),
				this,
				AppDefine.RECORD_UNIT_TIME,
				flags
		);
	}

//=========================================================================================================================
// Activityライフサイクル
//=========================================================================================================================

	public MeterView getMeterView() { return _meterView; }
	protected StateTray getStateTray() { return _stateTray; }
	/**
	 * True when a calorie state view was found in finishSetup, or when the mode itself needs
	 * calorie data.
	 */
	protected boolean isCalorieReceiveNeeded() {
		return (_calStateView != null) || getModeDelegate().isCalorieDataNeeded();
	}
	/**
	 * Only a torque-settable view set by finishSetup or setTorqueSettable turns torque reception
	 * on.
	 */
	protected boolean isTorqueReceiveNeeded() {
		return (_torqueSettable != null);
	}
	@Override protected boolean isHeartRateCheckingEnabled() { return (_heartRateStateView != null); }

	/**
	 * Runs before finishSetup, so it sets up only hardware and app-level state, not views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app = getApp();
		_hardwareManager = app.getHardwareManager();
		_isTorqueControlPower = isTorqueControlPower();

		// Retry when a previous run result is still held, otherwise start.
		_startButtonMode = (app.getCurrentRunResult() != null) ? StartButton.MODE_RETRY : StartButton.MODE_START;

		// 記録終了処理が未設定なら設定する。
		if (savedInstanceState == null) {
			// Installs a record finisher only on a fresh creation, and only if the hardware
			// manager has none. A mode whose createRecordFinisher returns null leaves it unset.
			HardwareManager hardwareManager = getApp().getHardwareManager();
			{
				if (hardwareManager.getBicycleRecordFinisher() == null) {
					AppMode mode = AppMode.getCurrentAppMode();
					BicycleRecordFinisher finisher = mode.createRecordFinisher(getModeDelegate().getMode());
					if (finisher != null) {
						hardwareManager.setBicycleRecordFinisher(finisher);
					}
				}
			}
		}

		// 接続完了していなければ開始する。
		if (app.getHardwareManager().getBicycleController() == null) {
			// Starts connecting when no bicycle controller is present yet. Until that connection
			// exists, createHardwareDataAggregater takes the command from
			// getBicycleControllerCommand.
			startHardwareCheckingConnection(true);
		}
	}

	@Override
	protected int getBicycleControllerCommand() {
		return getModeDelegate().getBicycleControllerCommand();
	}

	/**
	 * The identifier listener is the RunBaseActivityResource returned by createResource. _r is
	 * refreshed on every call, but the alert managers are created only the first time, so they
	 * persist across later calls.
	 */
	@Override
	public void resourcePrepared(ControllerResourceHolder res, ControllerResourceHolder.IdentifierListener identifierListener, boolean isFirst) {
		super.resourcePrepared(res, identifierListener, isFirst);

		RunBaseActivityResource r = (RunBaseActivityResource)identifierListener;
		_r = r;
		if (isFirst) {
			r.setupModalAlertManager(
					new AlertManager(2)/*_temperatureWarningAlertManager*/
					, new AlertManager(3)/*_temperatureErrorAlertManager*/
			);
		}
	}

	/**
	 * Must be called by the subclass after its layout is in place, because it assigns the views
	 * and lists that the lifecycle methods and callbacks use. stateTray must resolve to a non-null
	 * tray, because it is dereferenced without a check. The method always returns true.
	 */
	protected boolean finishSetup(MeterView meterView, StateTray stateTray) {
		if (meterView == null) {
			meterView = (MeterView)findViewById(R.id.meter);
		}
		if (stateTray == null) {
			stateTray = (StateTray)findViewById(R.id.stateTray);
		}

		App app = getApp();

		//-------------------------------------------------------------------------------------------------------------------------
		// 各種リストを生成

		ModeDelegate delegate = getModeDelegate();

		// Each needed list is reused from App if one is already stored there, or created with room
		// for 1024 entries and stored. The list is then cleared, so a new run always starts empty.
		if (delegate.isTorqueDataNeeded()) {
			_torqueDataList = app.getCurrentTorqueDataList();
			if (_torqueDataList == null) {
				_torqueDataList = TorqueDataList.create(
						1024
						, AppDefine.RECORD_UNIT_TIME
				);
				app.setCurrentTorqueDataList(_torqueDataList);
			}
			_torqueDataList.clear();
		}

		if (delegate.isRevolutionDataNeeded()) {
			_revDataList = app.getCurrentRevolutionDataList();
			if (_revDataList == null) {
				_revDataList = RevolutionDataList.create(
						1024
						, AppDefine.RECORD_UNIT_TIME
				);
			}
			// The revolution list is written back to App whether it was reused or newly created,
			// while the other lists are stored only when created.
			app.setCurrentRevolutionDataList(_revDataList);
			_revDataList.clear();
		}

		if (delegate.isHeartRateDataNeeded()) {
			_heartRateDataList = app.getCurrentHeartRateDataList();
			if (_heartRateDataList == null) {
				_heartRateDataList = new HeartRateDataList(
						1024,
						AppDefine.HEART_RATE_RECORD_UNIT_TIME
				);
				app.setCurrentHeartRateDataList(_heartRateDataList);
			}
			_heartRateDataList.clear();
		}

		// On the first call _calStateView is not assigned yet (that happens further down), so at
		// this point only the mode delegate's need for calorie data decides whether the calorie
		// list exists.
		if (isCalorieReceiveNeeded()) {
			_calDataList = app.getCurrentCalorieDataList();
			if (_calDataList == null) {
				_calDataList = CalorieDataList.create(
						1024
						, AppDefine.RECORD_UNIT_TIME
				);
				app.setCurrentCalorieDataList(_calDataList);
			}
			_calDataList.clear();
		}

		if (delegate.isEventFlagEnabled()) {
			_eventFlagDataList = app.getCurrentEventFlagDataList();
			if (_eventFlagDataList == null) {
				_eventFlagDataList = EventFlagDataList.create();
				app.setCurrentEventFlagDataList(_eventFlagDataList);
			}
			_eventFlagDataList.clear();
		}

		{
			// ペダルパルスリストを生成。
			HardwareInfo info = app.getHardwareManager().getHardwareInfo();
			// The pulse list converts pulses to rotations and distance using the sensor position
			// count and the distance per rotation from the hardware info.
			final int pulsesPerRotation = (int)info.getSensorPositionCount();

			if (delegate.isDistanceDataEnabled()) {
				_pedalPulseDataList = app.getCurrentPedalPulseDataList();
				if (_pedalPulseDataList == null) {
					_pedalPulseDataList = new PedalPulseDataList(
							1024,
							AppDefine.RECORD_UNIT_TIME,
							pulsesPerRotation,
							info.getDistancePerRolling()
					);
					app.setCurrentPedalPulseDataList(_pedalPulseDataList);
				}
				_pedalPulseDataList.clear();
			}
		}

		//-------------------------------------------------------------------------------------------------------------------------
		// UI関連設定

		setupBars();

		Values values = getValues();

		{
			// MeterViewの有無とインデックスの有無が一致しているかをチェックして警告する。

			// さらにそのインデックスを設定する。
			MeterView meter = meterView;
			// The meter and the saved degree index are expected to exist together. When both
			// exist, the index saved in onStop is restored here.
			_meterView = meter;
			{
				IntValueSet indexVS = values.getMeterDegreeIndexValueSet();

				boolean match;
				if (meter == null) {
					match = (indexVS == null);
				}
				else {
					if (indexVS != null) {
						meter.setDegreeIndex(indexVS.getValue());
						match = true;
					}
					else {
						match = false;
					}
				}

				if (!match) {
					MethodLog.w("MeterViewとmeterDegreeIndexValueSetの存在状態が合っていない");
				}
			}
		}

		{
			_stateTray = stateTray;
			StateTray t = stateTray;
			// The button starts in the mode chosen in onCreate, which is RETRY if a previous run
			// result is still held in App.
			t.getStartButton().setMode(_startButtonMode);
			t.setOnStartButtonClickListener(this);
		}

		_stateManager = new RunStateManager(this, getValues(), stateTray);
		// The tray's state views are looked up by style number: 3 for calories, 2 for heart rate,
		// 1 for RPM, 0 for time and 4 for torque. Any style the tray lacks gives null, and the
		// matching updates are then skipped.
		_calStateView = stateTray.getStateViewForStyle(3);
		_heartRateStateView = stateTray.getStateViewForStyle(2);
		_rpmStateView = stateTray.getStateViewForStyle(1);
		_timeStateView = stateTray.getStateViewForStyle(0);
		{
			StateView tsv = stateTray.getStateViewForStyle(4);
			if (tsv != null) {
				// The style-4 view must implement ITorqueSettable, or this cast fails.
				_torqueSettable = (ITorqueSettable)tsv;
			}
		}

		//-------------------------------------------------------------------------------------------------------------------------
		// カウントダウン

		_bannerBase = (FrameLayout)findViewById(R.id.bannerBase);
		if (_bannerBase != null) {	// nullもあり得る。nullの場合何もできないだけ。
			_bannerView = (ImageView)_bannerBase.findViewById(R.id.banner);
			// The countdown controller is created only once and only when the banner base exists.
			// Otherwise _countdownCtrl stays null and finishRecord delivers the finish directly.
			if (_countdownCtrl == null) {
				_countdownCtrl = new CountdownController(this, app.getSoundManager());
				_countdownCtrl.setup(_bannerView, _bannerBase);
			}
		}

		//-------------------------------------------------------------------------------------------------------------------------
		// RPM警告機能

		{
			BoolValueSet enableVS = values.getMinimumRPMEnabledValueSet();
			// The minimum-RPM warning controller exists only when the feature is switched on and
			// the minimum RPM value is valid. Otherwise every warning call is skipped.
			if (enableVS != null && enableVS.getValue()) {
				IntValueSet minimumRpmVS = values.getMinimumRPMValueSet();
				if (minimumRpmVS != null && !minimumRpmVS.isInvalid()) {
					// 最低RPM警告機能が有効
					_warningCtrl = new RollingWarningController(this);
					_warningCtrl.setThresholdRpm(minimumRpmVS.getValue());
				}
			}
		}

		initHardwareDebug();

		return true;
	}

	protected void finishSetup() {
		finishSetup(null, null);
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder res) {
		return new RunBaseActivityResource();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Result files are listed only when the mode has a result file category and saving is
		// enabled.
		int fileCategory = getModeDelegate().getResultFileCategory();
		if (fileCategory != AppDefine.FILE_CATEGORY_NIL) {
			// 結果保存モードの場合
			// ファイルリストの取得

			BoolValueSet enableVS = getValues().getSaveEnabledValueSet();
			if (enableVS != null && enableVS.getValue()) {
				startLoadFileList(fileCategory, null, true);
			}
		}

		// Style 2 is used while a run result is held, and onHomeButtonClick then opens the result
		// screen. Otherwise style 1 is used.
		getTopBar().setHomeButtonStyle(
				(getApp().getCurrentRunResult() != null) ?
						2 : 1
		);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-armed on every resume, so a later pause stops recording unless willPushActivity or
		// willPopActivity clears it first.
		_pauseToStopRecordNeeded = true;
		// Does nothing if an aggregater survived the pause, which happens when the pause came from
		// navigation.
		startHardware();

		_r.getTemperatureErrorAlertManager().setAppearer(this);
		_r.getTemperatureWarningAlertManager().setAppearer(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Values are reset only on the first focus of a fresh start, and not when the activity is
		// restarted. By then onResume has already created the aggregater, which resetValues needs.
		if (hasFocus && _atFirst && !isActivityRestarted()) {
			resetValues();
			_atFirst = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Always cancels the countdown. Stopping the aggregater happens only in the non-navigation
		// case.
		if (_countdownCtrl != null) {
			_countdownCtrl.cancel();
		}

		if (_pauseToStopRecordNeeded) {
			// 画面遷移以外で一時停止した場合は計測を止める。

			_startButtonMode = StartButton.MODE_RETRY;
			_stateTray.getStartButton().setMode(_startButtonMode);
			setTopBarButtonsEnabled(true);

			if (_dataAggregater != null) {
				_dataAggregater.stop();
				_dataAggregater = null;
			}

			getHardwareManager().getListenerController().setOnHardwareWarningListener(null);
		}

		// Both temperature alerts are hidden and made unappearable on every pause. onResume
		// restores the appearer, and startWarmingup allows them to appear again.
		setupAlertManagerOnPause(_r.getTemperatureErrorAlertManager());
		setupAlertManagerOnPause(_r.getTemperatureWarningAlertManager());
	}

	private void setupAlertManagerOnPause(AlertManager alertManager) {
		alertManager.disappearAlert();
		alertManager.setAppearer(null);
		alertManager.setAppearableState(false);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (_meterView != null) {

			// Stores the meter's current degree index in the values, and finishSetup restores it
			// the next time.
			IntValueSet indexVS = getValues().getMeterDegreeIndexValueSet();
			if (indexVS != null) {
				indexVS.setValue(_meterView.getDegreeIndex());
			}
		}
	}

	@Override
	protected void willPushActivity(Class cls) {

		_pauseToStopRecordNeeded = false;
	}

	/**
	 * Leaving this screen drops the held run result, so the next creation starts in MODE_START and
	 * onStart shows home button style 1.
	 */
	@Override
	protected void willPopActivity(Class cls, boolean pushedThis) {

		_pauseToStopRecordNeeded = false;

		getApp().setCurrentRunResult(null);
	}

//=========================================================================================================================
// ユーザーインターフェース
//=========================================================================================================================

	@Override
	public void onStartButtonClick(StartButton button, int orgMode) {
		// orgMode is the button's mode before the click. The mode the button is in after handling
		// is read back into _startButtonMode at the end.
		switch (orgMode) {

		case StartButton.MODE_START:
		{
			startWarmingup();
		}
		break;

		case StartButton.MODE_STOP:
		{
			if (_dataAggregater != null) {
				// Unit 1 is the stop code used for a button stop. finishRecord is reached through
				// the aggregater's stop-record listener, which this activity registered.
				_dataAggregater.finishRecord(1);
			}
		}
		break;

		case StartButton.MODE_RETRY:
		{
			// The order matters here. startHardware recreates an aggregater that onPause or
			// finishRecord discarded, resetValues then calls setTorque on it, and only after that
			// is the aggregater made ready to record.
			startHardware();

			resetValues();

			_dataAggregater.readyForRecording();
		}
		break;
		}

		_startButtonMode = button.getMode();
	}

	/**
	 * Does nothing before finishSetup has created the state manager.
	 */
	private void setStateTrayClickable(boolean clickable) {
		if (_stateManager == null) {
			return;
		}
		_stateManager.getStateTray().setStateViewClickable(clickable);
	}

	protected void setPowerSettable(IPowerSettable settable) {
		_powerSettable = settable;
	}
	private void setPowerSettablePower(float w) {
		if (_powerSettable != null) {
			_powerSettable.setPower(w);
		}
	}

	protected void setTorqueSettable(ITorqueSettable settable) {
		_torqueSettable = settable;
	}
	private void setTorqueSettableTorque(float torque) {
		if (_torqueSettable != null) {
			_torqueSettable.setTorque(torque);
		}
	}

	private void setStateTimeMillis(int millis) {
		if (_timeStateView != null) {
			_timeStateView.setTimeMillis(millis);
		}
	}
	private void setStateCalorie(float kcal) {
		if (_calStateView != null) {
			_calStateView.setCalorie(kcal);
		}
	}

	public void onStateButtonClick(int style) {
	}

	/**
	 * Returns early if a run's aggregater already exists, so calling it more than once keeps the
	 * current run. Otherwise it creates the aggregater, gives it a default Delegate if none is
	 * set, registers the listeners and sets the heart rate view to the sensor's current connection
	 * state.
	 */
	protected void startHardware() {
		if (_dataAggregater != null) {
			return;
		}

		_dataAggregater = createHardwareDataAggregater();
		if (_dataAggregater.getDelegate() == null) {
			// Delegateが無ければ作成。
			_dataAggregater.setDelegate(new Delegate());
		}

		_dataAggregater.setReceiveListener(this);
		if (isHeartRateCheckingEnabled()) {
			_dataAggregater.setOnChangeHeartRateListener(this);
			if (_heartRateStateView != null) {
				// 心拍センサーの接続状態を調べ、接続状態をHeartRateViewに設定する。
				IntValueSet maxHeartRateVS = getValues().getMaxHeartRateValueSet();
				// An invalid maximum heart rate is passed to the view as
				// AppDefine.INVALID_HEART_RATE.
				_heartRateStateView.setMaxHeartRate(maxHeartRateVS.isInvalid() ? AppDefine.INVALID_HEART_RATE : maxHeartRateVS.getValue());
				_heartRateStateView.setHeartRate(
						0f
						, _dataAggregater.isHeartRateSensorConnected() ? AppDefine.HEART_RATE_STATE_VALID : AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT
						, false/*not warning*/, true
				);
			}
		}
		_dataAggregater.setOnHardwareStopRecordListener(this);

		// Time and calorie show -1 while idle, and startWarmingup replaces these with 0.
		setStateTimeMillis(-1);
		setStateCalorie(-1f);
	}

	/**
	 * Returns -1 when the time value set is missing or invalid. Otherwise it converts the set's
	 * value with CalcTool.convertSecondToMillis.
	 */
	protected int getRecordingTimeMillis() {
		int timeMillis = -1;
		IntValueSet timeVS = getValues().getTimeValueSet();
		if (timeVS != null) {

			if (!timeVS.isInvalid()) {
				timeMillis = CalcTool.convertSecondToMillis(timeVS.getValue());
			}
		}
		return timeMillis;
	}

	/**
	 * Requires an aggregater, which startHardware creates. Bars and the state tray are locked
	 * until finishRecord or onPause unlocks them.
	 */
	protected void startWarmingup() {

		setTopBarButtonsEnabled(false);
		setStateTrayClickable(false);

		Values v = getValues();

		_dataAggregater.startWarmingup(getRecordingTimeMillis());
		// The RPM threshold is passed on only when the current app mode has feature 8 enabled.
		if (AppMode.getCurrentAppMode().isEnabled(8)) {
			IntValueSet rpmThresholdVS = v.getRPMThresholdValueSet();
			if (rpmThresholdVS != null) {
				_dataAggregater.setRPMThreshold(rpmThresholdVS.getValue());
			}
		}
		{
			IntValueSet maxHeartRateVS = v.getMaxHeartRateValueSet();
			if (maxHeartRateVS != null && !maxHeartRateVS.isInvalid()) {
				_dataAggregater.setMaxHeartRate(maxHeartRateVS.getValue());
			}
		}
		{
			FloatValueSet calorieVS = v.getCalorieValueSet();
			if (calorieVS != null && !calorieVS.isInvalid()) {
				// The target calorie value is truncated to an int, so 120.7 becomes 120.
				_dataAggregater.setTargetCalorie((int)calorieVS.getValue());
			}
		}
		setStateTimeMillis(0);
		setStateCalorie(0f);

		// Temperature warnings are listened for and may appear only from warm-up on. finishRecord,
		// onPause and startErrorAlertIfNeeded switch this off again.
		getHardwareManager().getListenerController().setOnHardwareWarningListener(this);
		_r.getTemperatureWarningAlertManager().setAppearableState(true);
		_r.getTemperatureErrorAlertManager().setAppearableState(true);

		// The countdown starts before the hardware warm-up. Its onTime and onFinish callbacks then
		// set the load and make the run recordable.
		startCountdown(_countdownCtrl);

		_hardwareManager.startWarmingup();
	}

	protected void startCountdown(CountdownController ctrl) {
		// A 6000 ms start countdown, with this activity receiving both its tick and finish
		// callbacks. Subclasses can override this to run a different countdown.
		ctrl.startStartCountdown(
				6000
				, 0
				, this
				, this
		);
	}

	private void disappearTemperatureAlert() {
		_r.getTemperatureWarningAlertManager().disappearAlert();
		_r.getTemperatureErrorAlertManager().disappearAlert();
	}

	/**
	 * Runs through onHardwareStopRecord. unit is the stop state and simultaneousUnit is not used
	 * here. The UI returns to RETRY, and the stop state is captured before the aggregater is
	 * stopped and dropped.
	 */
	protected void finishRecord(int unit, int simultaneousUnit) {

		App app = getApp();

		setTopBarButtonsEnabled(true);
		_stateTray.getStartButton().setMode(StartButton.MODE_RETRY);
		_startButtonMode = StartButton.MODE_RETRY;
		setStateTrayClickable(true);

		GraphStyleSelector.stop(getSupportFragmentManager());

		app.getSoundManager().playSoundWithIndex(AppDefine.SOUND_INDEX_FINAL_WHISTLE);

		if (_countdownCtrl != null) {
			_countdownCtrl.cancel();
		}

		getHardwareManager().getListenerController().setOnHardwareWarningListener(null);
		disappearTemperatureAlert();

		if (_dataAggregater != null) {
			StopState stopState = StopState.create(
					getModeDelegate().getMode(),
					_dataAggregater.getStopState()
			);
			// Stored in the resource so that createFinishMessage and the OK handler of the finish
			// dialog can read it after the aggregater is gone.
			_r.setStopState(stopState);

			_dataAggregater.stop();
			_dataAggregater = null;
		}

		if (_warningCtrl != null) {
			_warningCtrl.reset();
		}

		// The finish sequence runs for every stop except a user stop (unit 1) in a mode where a
		// user request does not lead to the result. Without a countdown controller, the finish
		// (type 3) is delivered directly.
		if (unit != 1 || isStopStateSucceed(unit)) {
			if (_countdownCtrl != null) {
				_countdownCtrl.startFinish(this);
			}
			else {
				onFinish(null, CountdownController.TYPE_FINISH);
			}
		}
	}

	/**
	 * Clears every list that exists, resets the meter and the power and torque displays, and
	 * clears the held run result. Requires a non-null aggregater, because it calls setTorque on
	 * it.
	 */
	protected void resetValues() {
		if (_torqueDataList != null) {
			_torqueDataList.clear();
		}
		if (_revDataList != null) {
			_revDataList.clear();
		}
		if (_heartRateDataList != null) {
			_heartRateDataList.clear();
		}
		if (_calDataList != null) {
			_calDataList.clear();
		}
		if (_eventFlagDataList != null) {
			_eventFlagDataList.clear();
		}
		if (_pedalPulseDataList != null) {
			_pedalPulseDataList.clear();
		}

		if (_meterView != null) {
			_meterView.reset();
		}

		// The torque display shows the program's torque at time 0, while the aggregater itself is
		// set to 0.
		setTorqueSettableTorque(getTorqueAtTime(0));
		setPowerSettablePower(0f);

		_dataAggregater.setTorque(0f);

		_stateTray.initValues();

		App app = getApp();
		app.setCurrentRunResult(null);

		if (_meterView != null) {
			// maxHold ON
			ModeDelegate delegate = getModeDelegate();
			if (delegate.isMaxHoldInitializedOn()) {
				_meterView.setMaxHold(true);
			}
		}
	}

	/**
	 * When the base class shows a hardware error alert, temperature warnings stop and any shown
	 * temperature alert is removed, so the two cannot appear together.
	 */
	@Override
	protected boolean startErrorAlertIfNeeded(int errorCode) {
		if (super.startErrorAlertIfNeeded(errorCode)) {
			getHardwareManager().getListenerController().setOnHardwareWarningListener(null);	// called in finishRecord() too.
			disappearTemperatureAlert();
			return true;
		}

		return false;
	}

	//=========================================================================================================================

	// DataAggregater.ReceiveListener

	public void onUpdateList(DataAggregater aggregater, int from, int to, int typeMask) {}
	/**
	 * Calorie updates are written straight to the calorie view if one exists.
	 */
	public void onChangeKilloCalorie(DataAggregater aggregater, int timeMillis, float kcal) {

		// 単純設定
		if (_calStateView != null) {
			_calStateView.setCalorie(kcal);
		}
	}
	public void onChangePedal(DataAggregater aggregater, long assembledTime, int pedalPos, boolean backward) {
	}
	public void onChangePower(DataAggregater aggregater, int timeMillis, float w) {

		// 単純設定
		setPowerSettablePower(w);
	}
	/**
	 * RPM is truncated to an int for the state view and the warning controller, so 72.9 becomes
	 * 72. The meter gets the float value along with the maximum.
	 */
	public void onChangeRevolution(DataAggregater aggregater, int timeMillis, float rpm, float maxRpm, boolean maxRpmRecordable) {

		// 複数設定。

		// RPM設定
		if (_meterView != null) {
			_meterView.setRpm(rpm, maxRpm, maxRpmRecordable);
		}
		if (_rpmStateView != null) {
			_rpmStateView.setRPM((int)rpm);
		}
		// 警告処理
		if (_warningCtrl != null) {
			_warningCtrl.setRpm(timeMillis, (int)rpm, aggregater.isInterval());
		}
	}
	public void onChangeTime(DataAggregater aggregater, int timeMillis) {

		// 単純設定
		setStateTimeMillis(timeMillis);

		// 温度警告のための処理。
		AlertManager errMgr = _r.getTemperatureErrorAlertManager();
		// startTemperatureWarning and startTemperatureError refresh the alert time on every
		// warning, so the error alert stays up while warnings keep coming. It is dismissed on the
		// first tick more than 1500 ms after the last one. For example, with the last warning at
		// t, a tick at t+1600 hides it.
		if (errMgr.isAppeared() && (System.currentTimeMillis() - _r.getTemperatureAlertTime()) > 1500) {
			// 1.5秒表示
			errMgr.disappearAlert();
		}

		// タイマー警告設定。
		if (_warningCtrl != null) {
			_warningCtrl.setTime(timeMillis, aggregater.isInterval());
		}
	}
	public void onChangeTorque(DataAggregater aggregater, int timeMillis, float torque) {

		// 単純設定
		setTorqueSettableTorque(torque);
	}
	public void onFinishReceive(DataAggregater aggregater) {
	}

	// DataAggregater.OnChangeHeartRateListener

	public void onChangeHeartRate(DataAggregater aggregater, int timeMillis, float heartRate, int status, int changeMask) {

		// With only the pulse-received bit set, the view gets setHeartRate(heartRate, status,
		// true, false). With neither bit set, the view is not touched.
		if (_heartRateStateView != null) {
			// The view is updated only when bit 1 or bit 2 is set. Bit 1 is passed as the third
			// argument and bit 2 as the last one.
			if ((changeMask & (DataAggregater.OnChangeHeartRateListener.CONDITION_MASK_HEART_PULSE_RECEIVED | DataAggregater.OnChangeHeartRateListener.CONDITION_MASK_STATE_CHANGED)) != 0) {
				_heartRateStateView.setHeartRate(
						heartRate,
						status,
						(changeMask & DataAggregater.OnChangeHeartRateListener.CONDITION_MASK_HEART_PULSE_RECEIVED) != 0,
						(changeMask & DataAggregater.OnChangeHeartRateListener.CONDITION_MASK_STATE_CHANGED) != 0
				);
			}
		}
	}

	// DataAggregater.TorqueControlDelegate

	public float torqueControl(DataAggregater aggregater, int timeMillis) {
		// The aggregater asks for the target load at each time, and the answer comes from the
		// subclass program hooks.
		return getTorqueAtTime(timeMillis);
	}
	public float powerControl(DataAggregater aggregater, int timeMillis) {
		return getPowerAtTime(timeMillis);
	}

	// HardwareListeners.OnHardwareWarningListener

	public void onHardwareWarning(int kind, int value) {
		// Kind 301 is converted as a rotor temperature, with an error at 130 or more and a warning
		// at 120 or more. Kind 302 is converted as a stator temperature, with limits of 110 and
		// 100. For example, a rotor at 125 gives a warning and a stator at 112 gives an error. Any
		// other kind is ignored.
		switch (kind) {

		case 301:
		{
			float temp = HardwareDefine.convertRotorTemperature(value);
			if (temp >= 130f) {
				startTemperatureError();
			}
			else if (temp >= 120f) {
				startTemperatureWarning();
			}
		}
		break;

		case 302:
		{
			float temp = HardwareDefine.convertStaterTemperature(value);
			if (temp >= 110f) {
				startTemperatureError();
			}
			else if (temp >= 100f) {
				startTemperatureWarning();
			}
		}
		break;
		}
	}

	/**
	 * The alert time is refreshed even when nothing new is shown. A warning is not shown while the
	 * error alert is up or while a warning is already shown.
	 */
	private void startTemperatureWarning() {
		setTemperatureAlertTime();

		if (_r.getTemperatureErrorAlertManager().isAppeared()) {
			return;
		}

		AlertManager mgr = _r.getTemperatureWarningAlertManager();
		if (mgr.isAppeared()) {
			return;
		}
		mgr.appearAlert();
	}
	/**
	 * The error replaces the warning and blocks it from appearing again. Within this class, only
	 * startWarmingup makes the warning appearable again.
	 */
	private void startTemperatureError() {
		setTemperatureAlertTime();

		AlertManager mgr = _r.getTemperatureErrorAlertManager();
		if (mgr.isAppeared()) {
			return;
		}

		AlertManager warningMgr = _r.getTemperatureWarningAlertManager();
		warningMgr.disappearAlert();
		warningMgr.setAppearableState(false);

		mgr.appearAlert();
	}
	private void setTemperatureAlertTime() {
		_r.setTemperatureAlertTime(System.currentTimeMillis());
	}

	// HardwareListeners.OnHardwareStopRecordListener

	public void onHardwareStopRecord(int stopState, int simultaneouslyStopState) {

		// The hardware's stop report is the single entry into finishRecord.
		finishRecord(stopState, simultaneouslyStopState);
	}

	//=========================================================================================================================

	// CountdownController.OnTimeListener

	public void onTime(CountdownController ctrl, int event, int timeMillis) {

		// The countdown ramps the load by remaining margin. Above 4000 ms the torque is 0. Above
		// 500 ms it is 10, or 0 when the starting torque is increased. At 500 ms or less it is the
		// program's value at time 0, or 0 when the starting torque is increased.
		float torque = 0f;
		// The do-while(false) block lets each stage break out with the torque chosen so far. All
		// stages except the power-control one reach the setTorque call below.
		do {
			float spanMillis = timeMillis;
			if (spanMillis > AppDefine.COUNTDOWN_WAIT_TIME) {
				// まだ余裕がある場合

				break;
			}

			if (spanMillis > AppDefine.COUNTDOWN_STARING_WAIT_TIME) {
				if (!getModeDelegate().isStartingTorqueIncreased()) {
					torque = AppDefine.COUNTDOWN_TORQUE;
				}
				break;
			}

			if (getModeDelegate().isStartingTorqueIncreased()) {
				break;
			}

			// In power-control mode the last stage sets the program's power at time 0 and returns
			// without writing a torque.
			if (_isTorqueControlPower) {
				_dataAggregater.setPower(getPowerAtTime(0));
				return;
			}
			torque = getTorqueAtTime(0);
		}
		while(false);

		_dataAggregater.setTorque(torque);
	}

	//=========================================================================================================================

	// CountdownController.OnFinishListener

	public void onFinish(CountdownController ctrl, int type) {

		switch (type) {

		// The end of the start countdown (type 1) makes the run recordable; the finish (type 3)
		// shows the stop dialog, whose OK button is handled under tag 401.
		case CountdownController.TYPE_START_COUNTDOWN:
		{
			setRecordable();
		}
		break;

		case CountdownController.TYPE_FINISH:
		{
			MeterView meter = _meterView;
			if (meter != null) {
				// Clears the meter's caption before the stop dialog is shown.
				meter.setCaption(null);
			}

			AlertController dialog = new AlertController();

			Resources res = getResources();

			// The tag routes the OK click to the record-finish branch of onButtonClick.
			dialog.setIntTag(ActivityDefine.ALERT_TYPE_RECORD_FINISH);
			dialog.startWithAlertView(
					this,
					res.getString(R.string.stopRecord),
					createFinishMessage(),
					res.getString(R.string.ok),
					(String[])null
			);
		}
		break;
		}
	}

	protected String createFinishMessage() {

		// Reads the stop state stored by finishRecord. That stop state must have been stored
		// before this dialog opens, or there is nothing to build the text from.
		return _r.getStopState().createText(getResources());
	}

	/**
	 * Called when the start countdown ends. Recording begins in the aggregater, and only then does
	 * the RPM warning controller start.
	 */
	protected void setRecordable() {

		_dataAggregater.setRecordable();

		if (_warningCtrl != null) {
			_warningCtrl.start();
		}
	}

	//=========================================================================================================================
	// AlertController.OnButtonListener
	//=========================================================================================================================

	public void onButtonClick(AlertController ctrl, int buttonId) {
		switch (ctrl.getIntTag()) {

		case ActivityDefine.ALERT_TYPE_RECORD_FINISH:
			{
				Class cls = getResultActivityClass();
				// The do-while(false) block lets either check abandon result handling. Without a
				// result activity class, or with a stop state that isStopStateSucceed rejects, the
				// dialog just closes.
				do {
					if (cls == null) {
						break;
					}
					if (!isStopStateSucceed(_r.getStopState().getStopState())) {
						break;
					}
					setFinishToClass(cls);

					int fileCategory = getModeDelegate().getResultFileCategory();

					// A file info list is set up only for a real file category. Otherwise
					// aggregation runs with null.
					FileInfoList fileInfoList = AppDefine.isFileCategory(fileCategory) ? getApp().setCurrentFileInfoList(fileCategory) : null;

					FragmentManager manager = getSupportFragmentManager();
					AsyncProgressFragment fragment = AsyncProgressFragment.createForAggregating(
							manager
							, _r.getStopState()
							, getApp().getHardwareManager(), fileInfoList, getCurrentLabel()
							, AsyncProgressFragment.COMMAND_MASK_NIL
					);
					// The progress fragment is shown only when createForAggregating returns one.
					if (fragment != null) {
						fragment.show(manager, null);
					}
				}
				while (false);
			}
			break;

		case ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE:
			popActivity();
			break;

		case ActivityDefine.ALERT_TYPE_FILE_AGGREGATE_SAVE_FAILED:
			pushActivity(getResultActivityClass());
			break;

		case ActivityDefine.ALERT_TYPE_HARDWARE_TEMPERATURE_WARNING:
			{
				// Confirming the temperature warning hides it and keeps it from reappearing for
				// the rest of this run.
				AlertManager fieldMgr = _r.getTemperatureWarningAlertManager();
				fieldMgr.disappearAlert();
				fieldMgr.setAppearableState(false);
			}
			break;

		default:
			super.onButtonClick(ctrl, buttonId);
			break;
		}
	}

	/**
	 * Unit 1 counts as success only when the mode allows a user request to reach the result. Units
	 * 5 and 6 always count as success, and any other unit counts as failure.
	 */
	protected boolean isStopStateSucceed(int unit) {
		boolean result;
		switch (unit) {

		case 1:
			result = getModeDelegate().isUserRequestToResultEnabled();
			break;

		case 5:
		case 6:
			result = true;
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	//=========================================================================================================================
	// InputController.Finisher
	//=========================================================================================================================

	public boolean onFinish(InputController ctrl, boolean isNext) {
		boolean result;

		// The state manager handles the input first, and the base class gets it only if the state
		// manager returns false.
		result = _stateManager.onFinish(ctrl, isNext);
		if (!result) {
			result = super.onFinish(ctrl, isNext);
		}

		return result;
	}

	//=========================================================================================================================
	// AlertManager.AlertAppearer
	//=========================================================================================================================

	public AlertController appearAlert(AlertManager mgr) {
		AlertController result;
		// Style 2 is the warning manager and gets an OK alert tagged for onButtonClick. Style 3 is
		// the error manager and gets a spinner alert with no button, which only disappearAlert
		// closes, for example the 1.5 s check in onChangeTime.
		switch (mgr.getStyle()) {

		case 2:
		{
			result = new AlertController();
			result.setIntTag(ActivityDefine.ALERT_TYPE_HARDWARE_TEMPERATURE_WARNING);
			Resources res = getResources();

			result.startWithAlertView(
					this,
					res.getString(R.string.temperatureAlertTitle),
					null,
					res.getString(R.string.ok),
					(String[])null
			);
		}
		break;

		case 3:
		{
			result = new AlertController();

			Resources res = getResources();

			result.startWithAlertView(
					this,
					new SpinningAlertViewCreater(),
					res.getString(R.string.temperatureAlertTitle),
					res.getString(R.string.temperatureAlertMessage),
					null,
					(String[])null
			);
		}
		break;

		default:
			result = super.appearAlert(mgr);
			break;
		}

		return result;
	}

	//=========================================================================================================================
	// TopBar.OnClickListener
	//=========================================================================================================================

	public void onHomeButtonClick() {
		Class cls = getResultActivityClass();
		// The result screen is opened only while a run result is held and the subclass names a
		// result class. Otherwise the base home action runs.
		do {
			if (getApp().getCurrentRunResult() == null) {
				break;
			}
			if (cls == null) {
				break;
			}
			pushActivity(cls);
			return;
		}
		while(false);

		super.onHomeButtonClick();
	}

	//=========================================================================================================================
	// RunBaseActivity
	//=========================================================================================================================

	public float getPowerAtTime(int timeMillis) {
		// Hooks for subclasses. The defaults give zero torque and power, no program assistant
		// list, no result screen and torque control.
		return 0f;
	}
	protected ProgramAssistantList getProgramAssistantList() {
		return null;
	}
	protected Class getResultActivityClass() {
		return null;
	}
	public float getTorqueAtTime(int timeMillis) {
		// override
		return 0f;
	}
	protected void initHardwareDebug() {
		// override
	}
	/**
	 * Read only once, in onCreate, so its value must not depend on state that is set up later.
	 */
	protected boolean isTorqueControlPower() {
		return false;
	}

	//=========================================================================================================================
}
