/*
 * Gathers pedal position, rpm, time and heart-rate callbacks from the hardware into recording data
 * lists and listener notifications during a timed training recording. Each hardware callback
 * updates the current values and ORs bits into `_status`. `onHardwareFinishReceiveData` ends a
 * batch: it sends the ramped torque or power to the hardware, fires the listeners whose bits are
 * set, and clears `_status`. A phase field drives the recording: `startWarmingup` moves from idle
 * to pre-start, `setRecordable` moves to start-wait, and an rpm or time callback with rpm at or
 * above the threshold starts the recording. Interval gaps, pauses and stops move it to wait, pause
 * or over. The constructor registers this object with the listener controller, and `stop`
 * unregisters it.
 */
package jp.co.altenor.bu01a.aggregater;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.aggregater.delegate.Delegate;
import jp.co.altenor.bu01a.data.heartrate.HeartRateHolder;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.hardware.HardwareListenerController;
import jp.co.altenor.bu01a.hardware.HardwareListeners;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.HardwareTimeController;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.lib.util.MethodLog;

/**
 *	データを集約するクラス.
 *
**/
public class DataAggregater 
	implements 
			HardwareListeners.OnHardwareReceivePedalListener,
			HardwareListeners.OnHardwareReceiveRpmListener,
			HardwareListeners.OnHardwareReceiveHeartRateListener,
			HardwareListeners.OnHardwareReceiveTimeListener,
			HardwareListeners.OnHardwareStopRecordListener,
			HardwareListeners.OnHardwareErrorListener,
			HardwareListeners.OnHardwareFinishReceiveDataListener
{
		
	/**
	 * Number of consecutive heart-rate list updates with a rate at or above `_maxHeartRate` that
	 * calls `finishRecord(3)`; a reading below the limit or a fatal sensor state resets the count.
	 */
	private static final int HEART_RATE_OVER_LIMIT_COUNT = 10;
		
	/**
	 * Bits ORed into `_status` by the callbacks and cleared at the end of
	 * `onHardwareFinishReceiveData`, so they describe one received batch only.
	 */
	private static final int CONDITION_MASK_PEDAL_RECEIVED			= 0x01;
	private static final int CONDITION_MASK_RPM_RECEIVED			= 0x02;
	private static final int CONDITION_MASK_LIST_APPENDED			= 0x04;
	private static final int CONDITION_MASK_TIME_RECEIVED			= 0x08;
	private static final int CONDITION_MASK_TORQUE_CHANGED			= 0x10;
	private static final int CONDITION_MASK_HEART_RATE_LIST_UPDATED	= 0x20;
		
	/**
	 * Bits of the constructor's `commandMask`, each copied into one boolean flag;
	 * `COMMAND_MASK_NIL` sets none of them.
	 */
	public static final int COMMAND_MASK_NIL						= 0;
	public static final int COMMAND_MASK_CALORIE_CALCULATE_WITH_MACHINE 	= 0x01;
	public static final int COMMAND_MASK_IS_TORQUE_CONTROL_POWER 			= 0x02;
	public static final int COMMAND_MASK_STARTING_TORQUE_INCREASED 			= 0x04;
	public static final int COMMAND_MASK_CREATE_PEDAL_RPM					= 0x08;
	
	/**
	 * `setRecordable` compares phases with `>`, so their numeric order matters: only idle and
	 * pre-start may move on to start-wait.
	 */
	private static final int RECORDING_PHASE_IDLE 			= 0x00;
	private static final int RECORDING_PHASE_PRE_START 		= 0x01;
	private static final int RECORDING_PHASE_START_WAIT 	= 0x02;
	private static final int RECORDING_PHASE_RECORD 		= 0x03;
	private static final int RECORDING_PHASE_INTERMEDIATE_WAIT = 0x05;
	private static final int RECORDING_PHASE_PAUSE 			= 0x06;
	private static final int RECORDING_PHASE_OVER 			= 0x07;
	
	private static final boolean LOG_ENABLED = false;
	
	/**
	 * `onChangePedal` fires directly from the pedal callback while recording, and
	 * `onChangeKilloCalorie` fires from `updateRpm`; the rest fire when a batch ends in
	 * `onHardwareFinishReceiveData`.
	 */
	public static interface ReceiveListener {
		public abstract void onChangeKilloCalorie(DataAggregater aggregater, int time, float killoCalorie);
		public abstract void onChangePedal(DataAggregater aggregater,
				long assembledTime, int pedalPos, boolean backward);
		public abstract void onChangePower(DataAggregater aggregater, int time, float power);
		public abstract void onChangeRevolution(DataAggregater aggregater, int time, 
				float rpm, float maxRPM, boolean maxRPMRecordable);
		public abstract void onChangeTime(DataAggregater aggregater, int time);
		public abstract void onChangeTorque(DataAggregater aggregater, int time, float torque);
		public abstract void onFinishReceive(DataAggregater aggregater);
		/**.
		 *	リストが更新された時に呼ばれる
		 *	@param from リストの開始時間(ミリ秒)
		 *	@param to リストの終了時間(ミリ秒)
		 *	@param typeMask リストタイプフラグ
		 *			 
		**/
		public abstract void onUpdateList(DataAggregater aggregater, int from, int to, int typeMask);
	}
	
	/**
	 * These bits form `changeMask`; the listener is called only when at least one of them is set
	 * for the batch.
	 */
	public static interface OnChangeHeartRateListener {
		public static final int CONDITION_MASK_HEART_PULSE_RECEIVED	= 0x01;
		public static final int CONDITION_MASK_STATE_CHANGED		= 0x02;
		 
		public abstract void onChangeHeartRate(DataAggregater aggregater, 
				int recordingTime, float heartRate, int heartRateState, int changeMask);
	}
	
	public static interface OnChangeProgressListener {
		public abstract void onChangeProgress(DataAggregater aggregater, float progress);
	}
	
	/**
	 * Asked once per unit time from `updateRpm`: `powerControl` when control is by power,
	 * `torqueControl` otherwise; `setPower` and `setTorque` ignore a result that is NaN, negative
	 * or above the hardware maximum.
	 */
	public static interface TorqueControlDelegate {
		public abstract float torqueControl(DataAggregater dataAggregater, int recordingTime);
		public abstract float powerControl(DataAggregater dataAggregater, int recordingTime);
	}

	private HardwareManager _manager;
	private HardwareListenerController _listenerController;
	
	private ProgramAssistantList _progAssistList;
	private TorqueDataList _torqueDataList;
	private RevolutionDataList _revDataList;
	private HeartRateDataList _heartRateList;
	private CalorieDataList _calDataList;
	private PedalPulseDataList _pedalDataList;
	
	/**
	 * Length in milliseconds of one list step; `_nextPedalReportTime` advances by this amount.
	 */
	private int _unitTime;
	
	/**
	 * `_work` sums power times seconds for each unit; `_calWork` sums the same amounts, optionally
	 * passed through `convertWorkForMachine`, and the calorie value is derived from it.
	 */
	private double _work;
	private double _calWork;
	
	/**
	 * Requested torque and power; `_hwTorque` and `_hwPower` hold the values last sent to the
	 * hardware after the `calcTorque` start ramp.
	 */
	private float _inputTorque;
	private float _inputPower;
	
	private float _hwTorque;
	private float _hwPower;
	
	/**
	 * Power computed from the quantized torque and the rpm, capped at `_maxPower`.
	 */
	private float _calcPower;
	
	private float _rpm;
	private float _heartRate;

	/**
	 * Current program segment index; odd indexes count as intervals, in which max rpm is not
	 * recorded.
	 */
	private int _progIndex;
	
	/**
	 * Recording time limit in milliseconds, set by `startWarmingup`.
	 */
	private int _finishTime;
	
	/**.
	 *	現在の回転数の時間.
	**/
	private int _nextPedalReportTime;
	/**
	 * Start of the list range not yet reported through `onUpdateList`; the heart-rate variant
	 * tracks the heart list's total time instead.
	 */
	private int _prevListedTime;
	private int _prevHeartListedTime;
	
	/**.
	 *	記録開始経過時間(ミリ秒).
	**/
	private int _recordingTime;
	/**
	 * Forward sensor steps since the last unit boundary, reset after each unit and stored clipped
	 * to `0x7f`.
	 */
	private int _totalPedal;
	
	/**.
	 *	記録中の回転数のスレッショルド<br>
	 *	無効にしたい場合は 0 以下に設定する
	**/
	private int _rpmThreshold;
	
	/**
	 * `-1` turns off the heart-rate limit and the calorie target, because both checks require a
	 * value of at least 0.
	 */
	private int _maxHeartRate;
	private int _targetCalorie;
	
	/**
	 * Highest recordable rpm stored during the current batch; it is reset to `-1` after each
	 * batch, so listeners get a per-batch maximum.
	 */
	private float _recordMaxRpm;
	
	private int _heartRateOverCount;
	
	/**.
	 *	デバイス上でのトレーニング経過時間(ミリ秒).
	**/
	private int _hardwareTime;
	/**
	 * Hardware time that maps to recording time 0, so that `recordingTime = hardwareTime -
	 * _baseTime`; during pause and intermediate wait it is moved forward so the recording time
	 * stays frozen.
	 */
	private int _baseTime;
	
	/**.
	 *	現在の回転数を記録するかのフラグ.
	 *	@note 
	 *		インターバルの時は記録しない
	 *		回転数が閾値を下回った時は記録しない
	**/
	private boolean _maxRpmRecordable;
	
	private ReceiveListener _receiveListener;
	
	private OnChangeHeartRateListener _changeHeartRateListener;
	private OnChangeProgressListener _changeProgressListener;
	private HardwareListeners.OnHardwareStopRecordListener _stopRecordListener;
	
	/**
	 * Collects heart-rate callbacks between batches; `finishReceiveHeartRate` reads it and then
	 * calls `resetTick`.
	 */
	private HeartRateHolder _hrHolder;
		
	/**
	 * Receives `setRecordable`, `onAppendData`, `onReceiveTime` and `onFinish` from this class;
	 * `setDelegate` links a replacement back to this object.
	 */
	private Delegate _dlg;
	
	private TorqueControlDelegate _torqueDelegate;
	
	private boolean _isCalCalcMachine;
	private boolean _isTorqueControlPower;
	private boolean _isStartingTorqueIncreasedBase;
	private boolean _isStartingTorqueIncreased;
	private boolean _isCreatePedalRpm;
	
	/**
	 * True when `startWarmingup` got a positive time; it selects the stop reason when the time
	 * limit is reached.
	 */
	private boolean _isRecordingTimeEnabled;

	/**
	 * Stop reason from the hardware's stop callback, or `-1` while not stopped.
	 */
	private int _stopState;
	
	private int _recordingPhase;
	
	private int _status;
	/**
	 * Sensor positions per pedal revolution, used to wrap position differences and to compute rpm
	 * from pedal timing.
	 */
	private float _posCount;
	
	private float _maxTorque;
	private float _maxPower;
	private float _progress;
	/**
	 * Short form of the rpm, which is the form written to the revolution list.
	 */
	private short _sRpm;
	
	/**
	 * Assembled time of the last in-range pedal callback; `-1` means none yet, so the next pedal
	 * callback only primes position and time.
	 */
	private long _pedalAssTime;
	private short _prevPedalPos;
	/**
	 * One bit per list that was supplied (`0x01` program, `0x02` torque, `0x04` revolution, `0x08`
	 * calorie, `0x10` pedal), passed as `typeMask` to `onUpdateList`.
	 */
	private byte _unitTimeDataTypeMask;
	
	public DataAggregater(
					HardwareManager manager,
					ProgramAssistantList progAssistList,
					TorqueDataList torqueList,
					RevolutionDataList revList,
					HeartRateDataList heartRateList,
					CalorieDataList calList,
					PedalPulseDataList pedalDataList,
					TorqueControlDelegate torqueDelegate,
					int unitMS,
					int commandMask) {
		
		_manager = manager;
		_listenerController = manager.getListenerController();
		
		// Registers for callbacks at once; `stop` removes each of these registrations.
		_listenerController.addOnHardwareErrorListener(this);
		_listenerController.setOnHardwareReceiveRpmListener(this);
		
		//TODO: 配列を渡すようにした方がいい？
		_progAssistList = progAssistList != null && 
				!AppDefine.hasProgramCategoryInterval(progAssistList.getProgramDataList().getCategory()) 
				? null : progAssistList;
		// Any list may be null; each null list is skipped when recording and is left out of
		// `_unitTimeDataTypeMask`.
		_torqueDataList = torqueList;
		_revDataList = revList;
		_heartRateList = heartRateList;
		_calDataList = calList;
		_pedalDataList = pedalDataList;
		
		_hrHolder = new HeartRateHolder();
		
		if (_progAssistList != null)
			_unitTimeDataTypeMask |= 0x01;
		if (_torqueDataList != null)
			_unitTimeDataTypeMask |= 0x02;
		if (_revDataList != null)
			_unitTimeDataTypeMask |= 0x04;
		if (_calDataList != null)
			_unitTimeDataTypeMask |= 0x08;
		if (_pedalDataList != null)
			_unitTimeDataTypeMask |= 0x10;
		
		_unitTime = unitMS;
		
		_recordingPhase = RECORDING_PHASE_IDLE;
		
		HardwareInfo info = _manager.getHardwareInfo();
		
		// Hardware limits: positions per revolution, plus the maximum torque and power that
		// `setTorque`, `setPower` and `updateRpm` clamp against.
		_posCount = (int) info.getSensorPositionCount();
		_maxTorque = info.getKPMaxTorque();
		_maxPower = info.getMaxPower();
		
		_torqueDelegate = torqueDelegate;
		
		// Must run after `_hrHolder` and `_heartRateList` are assigned, because it uses both to
		// decide whether to listen for heart rate.
		willHeartRateReceiveStateChange();

		_dlg = new Delegate();
		
		_listenerController.setOnHardwareReceivePedalListener(this);
		_listenerController.setOnHardwareReceiveTimeListener(this);
		_listenerController.setOnHardwareStopRecordListener(this);
		_listenerController.setOnHardwareFinishReceiveDataListener(this);
		
		// Calorie work is converted by `CalcTool.convertWorkForMachine` when this flag is set.
		_isCalCalcMachine = (commandMask & COMMAND_MASK_CALORIE_CALCULATE_WITH_MACHINE) != 0;
		
		_isTorqueControlPower = (commandMask & COMMAND_MASK_IS_TORQUE_CONTROL_POWER) != 0;
		
		_isStartingTorqueIncreasedBase = (commandMask & COMMAND_MASK_STARTING_TORQUE_INCREASED) != 0;
		
		_isCreatePedalRpm = (commandMask & COMMAND_MASK_CREATE_PEDAL_RPM) != 0;
		MethodLog.d("_isCreatePedalRpm : %b", Boolean.valueOf(_isCreatePedalRpm));
		
		//リセット
		_pedalAssTime = -1;
		// `-1` marks no pedal reference time, no recording time and no stop reason yet.
		_recordingTime = -1;
		_stopState = -1;
	}
	
	/**.
	 *	このオブジェクトをもうすぐ破棄する.
	**/
	public void dispose() {
		// `stop` checks this field for null before asking the hardware to finish.
		_manager = null;
	}
	
	public HardwareManager getHardwareManager() {
		return _manager;
	}
	
	/**
	 * Switches `updateRpm` and `onHardwareFinishReceiveData` between power control and torque
	 * control.
	 */
	public void setTorqueControlPower(boolean power) {
		_isTorqueControlPower = power;
	}
	
	public float getSensorPositionCount() { return _posCount; }
	
	public int getUnitMillis() {
		return _unitTime;
	}
	
	public int getRecordTime() {
		return _finishTime;
	}
	
	public float getRpm() {
		return _rpm;
	}
	
	public float getHeartRate() {
		return _heartRate;
	}
	
	public int getHeartRateState() {
		return _hrHolder.getState();
	}
	
	public float getWork() {
		return (float) _work;
	}
	
	public int getStopState() {
		return _stopState;
	} 
	
	public boolean isHeartRateSensorConnected() {
		return _hrHolder.isSensorConnected();
	}
	
	public final float getTorque() {
		return _inputTorque;
	}
	
	public final float getPower() {
		return _calcPower;
	}
	
	public final int getTotalPedal() {
		return _totalPedal;
	}
	
	protected final int getRpmThreshold() {
		return _rpmThreshold;
	}
	
	/**.
	 *	回転数閾値が有効か.
	 *
	**/
	public boolean isRPMThresholdEnabled() {
		return _rpmThreshold > 0;
	}
	
	public void setRPMThreshold(int threadhold) {
		// Negative values become 0, which turns the threshold off; `startWarmingup` resets it to
		// 0, so set it after warming up starts.
		_rpmThreshold = threadhold < 0 ? 0 : threadhold;
	}
	
	public void setMaxHeartRate(int maxHeartRate) {
		// `startWarmingup` resets this to `-1`, so set it after warming up starts; the same holds
		// for `setTargetCalorie`.
		_maxHeartRate = maxHeartRate;
	}
	
	public int getTargetCalorie() {
		return _targetCalorie;
	}
	
	public void setTargetCalorie(int aCalorie) {
		_targetCalorie = aCalorie;
	}
	
	public boolean isInterval() {
		// `_progAssistList` is kept only for interval program categories, so this is false for all
		// other programs.
		return _progAssistList != null && (_progIndex & 0x01) != 0;
	}

	/**.
	 *	ウォーミングアップの準備を行う.
	**/
	public void readyForRecording() {
		// Returns a finished aggregator to idle so that `startWarmingup` can run again.
		if (_recordingPhase == RECORDING_PHASE_OVER) {
			_recordingPhase = RECORDING_PHASE_IDLE;
		}
		
		setTorque(0);
	}
	
	/**.
	 *	ウォーミングアップを開始する
	 *	@param recordTime 記録する時間(ミリ秒)
	**/
	public void startWarmingup(final int recordTime) {
		// Ignored unless idle, so a second call during a recording changes nothing.
		if (_recordingPhase != RECORDING_PHASE_IDLE) 
			return;
		
		_isRecordingTimeEnabled = recordTime > 0;
		final int finishTime;
		if (!_isRecordingTimeEnabled) {
			// 記録時間が 0 以下の場合は 10800 秒を上限とする
			finishTime = CalcTool.convertSecondToMillis(AppDefine.MAX_RECORDING_TIME);
		} else {
			finishTime = recordTime;
		}
		
		// From pre-start, `setRecordable` moves to start-wait.
		_recordingPhase = RECORDING_PHASE_PRE_START;
		_finishTime = finishTime;
		
		// Clears timing, rpm, limits and totals from any earlier recording; limits such as the rpm
		// threshold must therefore be set after this call.
		_pedalAssTime = -1;
		_hardwareTime = -1;
		_recordingTime = -1;
		
		_progIndex = 0;
		
		resetRpm();
		
		_recordMaxRpm = -1;
		_maxRpmRecordable = false;
		
		_inputPower = -1;
		_stopState = -1;
		_rpmThreshold = 0;
		_maxHeartRate = -1;
		_heartRateOverCount = 0;
		_targetCalorie = -1;
		
		_baseTime = 0;
		_work = 0;
		_calWork = 0;
		
		// The start ramp in `calcTorque` is re-armed for each recording from the constructor flag.
		_isStartingTorqueIncreased = _isStartingTorqueIncreasedBase;
	}
	
	private void resetRpm() {
		_rpm = 0;
		_sRpm = CalcTool.convertIntRpmToShort(0);
		
		// `-1` is not a sensor position, so it marks the previous pedal position as unknown.
		_prevPedalPos = -1;
	}
	
	/**.
	 *	記録可能な状態にする.
	**/
	public void setRecordable() {
		// Only idle or pre-start may advance; start-wait and later phases return unchanged.
		if (_recordingPhase > RECORDING_PHASE_PRE_START) 
			return;
		
		_dlg.setRecordable();
		_recordingPhase = RECORDING_PHASE_START_WAIT;
	}
	
	/**.
	 *	プログラム記録中.
	**/
	public boolean isRecording() {
		return _recordingPhase == RECORDING_PHASE_RECORD;
	}
	
	public boolean isIntermediateWaiting() {
		return _recordingPhase == RECORDING_PHASE_INTERMEDIATE_WAIT;
	}
	
	public int getStartTime() {
		return _baseTime;
	}
	
	public int getRecordingTime() {
		return _recordingTime;
	}
	
	public TorqueDataList getTorqueDataList() {
		return _torqueDataList;
	}
	
	public RevolutionDataList getRevolutionDataList() {
		return _revDataList;
	}
	
	public CalorieDataList getCalorieDataList() {
		return _calDataList;
	}
	
	public PedalPulseDataList getPedalPulseDataList() {
		return _pedalDataList;
	}
	
	/**.
	 *	データの受信リスナーを設定.
	 *
	**/
	public void setReceiveListener(ReceiveListener listener) {
		_receiveListener = listener;
	}
	
	/**.
	 *	心拍数の受信リスナーを設定する.
	**/
	public void setOnChangeHeartRateListener(OnChangeHeartRateListener listener) {
		_changeHeartRateListener = listener;
		willHeartRateReceiveStateChange();
	}
	
	private void willHeartRateReceiveStateChange() {
		_hrHolder.setup(_listenerController.getHeartRateState());
		
		_listenerController.setOnHardwareReceiveHeartRateListener(
				(
						_heartRateList != null || 
						_changeHeartRateListener != null
				) ?
				this : null
				);
	}
	
	public void setOnChangeProgressListener(OnChangeProgressListener listener) {
		_changeProgressListener = listener;
	} 
	
	/**.
	 *	このクラスのユーザー停止時リスナーではなくてハードウェアの停止時リスナーを設定する.
	 *
	**/
	public void setOnHardwareStopRecordListener(HardwareListeners.OnHardwareStopRecordListener listener) {
		_stopRecordListener = listener;
	}
	
	public Delegate getDelegate() {
		return _dlg;
	}
	
	public void setDelegate(Delegate delegate) {
		_dlg = delegate;
		delegate.setDataAggregater(this);
	}
	
	public void stop() {
		_listenerController.removeOnHardwareErrorListener(this);
		_listenerController.setOnHardwareFinishReceiveDataListener(null);
		_listenerController.setOnHardwareReceiveHeartRateListener(null);
		
		_listenerController.setOnHardwareReceivePedalListener(null);
		_listenerController.setOnHardwareReceiveRpmListener(null);
		_listenerController.setOnHardwareReceiveTimeListener(null);
		_listenerController.setOnHardwareStopRecordListener(null);
		
		_receiveListener = null;
		_changeHeartRateListener = null;
		_changeProgressListener = null;
		
		if (_manager != null) {
			_manager.finishRecord(1, 0);
		}
	}
	
	private void setHardwareTime(final long assembledTime) {
		// Recording time follows hardware time only while recording; in other phases it stays
		// fixed while `_baseTime` is shifted.
		_hardwareTime = HardwareTimeController.convertAssembledTimeToMillis(assembledTime);
		
		if (_recordingPhase == RECORDING_PHASE_RECORD) {
			_recordingTime = _hardwareTime - _baseTime;
		}
	}
	
	/**.
	 *	@see HardwareListeners.OnHardwareReceiveRpmListener#onHardwareReceiveRpm
	**/
	@Override
	public void onHardwareReceiveRpm(long assembledTime, int rpm) {
		setHardwareTime(assembledTime);
		
		// The round trip through the short form keeps `_rpm` at the precision that the revolution
		// list stores.
		_sRpm = CalcTool.convertIntRpmToShort(rpm); 
		_rpm = CalcTool.convertShortRpmToFloat(_sRpm);
		
		_status |= CONDITION_MASK_RPM_RECEIVED | CONDITION_MASK_TIME_RECEIVED;
		
		managePhase();
	}
	
	private void managePhase() {
		switch (_recordingPhase) {
		case RECORDING_PHASE_START_WAIT:
			// With the threshold at 0, any rpm starts the recording on the first rpm or time
			// callback.
			if (_rpm < _rpmThreshold) {
				// 回転数がセットした閾値を切ったら
				break;
			}
			
			_baseTime = _hardwareTime;
			_recordingTime = 0;
			
			// The first list entry is due when recording time reaches one unit, e.g. at 1000 ms
			// for a 1000 ms unit.
			_prevListedTime = _nextPedalReportTime = _unitTime;
			// Heart-rate reporting continues from whatever the list already holds.
			_prevHeartListedTime = _heartRateList != null ? _heartRateList.getTotalTime() : 0;
			
			_recordingPhase = RECORDING_PHASE_RECORD;
			
			_totalPedal = 0;
			_maxRpmRecordable = true;
			
			if (_heartRateList != null) {
				// とりあえずスタート時点で心拍数を記録する
				_heartRateList.addHeartRate(
						_hrHolder.getHeartRate(),
						_hrHolder.getState());
			}
				
			break;
			
		case RECORDING_PHASE_RECORD:
			doRecordToListIfNeeded();
			
			if (_progAssistList != null) {
				// Program times are in seconds, so the recording time is converted before the
				// floor-index lookup.
				int index = _progAssistList.searchFloorIndexAtTime(
						CalcTool.convertMillisToSecond(_recordingTime));
				if (index >= 0 && index != _progIndex) {
					_progIndex = index;
					// Even indexes are work segments that allow max-rpm recording; odd ones are
					// intervals.
					_maxRpmRecordable = (index & 0x01) == 0;
					
					// Entering a work segment while pedalling below the threshold stops the clock
					// and waits for the rider.
					if (_maxRpmRecordable && _rpm < _rpmThreshold) {
						_recordingPhase = RECORDING_PHASE_INTERMEDIATE_WAIT;
						// The clock is set back to the segment start, e.g. a segment at 60 s
						// reached at 60400 ms becomes 60000 ms.
						_recordingTime = 
							CalcTool.convertSecondToMillis(_progAssistList.getTimeAtIndex(_progIndex));
						
						_maxRpmRecordable = false;
						
						// インターミディエイトウェイトにする
						_status |= CONDITION_MASK_TIME_RECEIVED;
					}
				}
			}
			
			break;
			
		case RECORDING_PHASE_INTERMEDIATE_WAIT:
			// Moving the base keeps recording time fixed, e.g. hardware 125000 with recording
			// 60000 gives base 65000.
			_baseTime = _hardwareTime - _recordingTime;
			
			if (_rpm < _rpmThreshold) 
				break;
			
			_maxRpmRecordable = true;
			_recordingPhase = RECORDING_PHASE_RECORD;
			
			// 心拍数をすぐに入れるために
			doRecordToListIfNeeded();
			
			break;
			
		case RECORDING_PHASE_PAUSE:
			// Same base shift as in intermediate wait, so `resumeRecord` continues from the paused
			// recording time.
			_baseTime = _hardwareTime - _recordingTime;
			
			break;
		
		}
	}
	
	/**.
	 *	@see HardwareListeners.OnHardwareReceivePedalListener#onHardwareReceivePedal
	**/
	@Override
	public void onHardwareReceivePedal(long assembledTime, short pos, boolean backward) 
	{
		setHardwareTime(assembledTime);
		
		// 範囲外の位置を受け取った場合
		if (pos >= _posCount) {
			//TODO: とりあえず回転数をリセットするが終了処理を作った方が無難
			
			if (_isCreatePedalRpm) {
				// An out-of-range position zeroes the generated rpm and forgets the previous
				// position.
				resetRpm();
				_status |= CONDITION_MASK_RPM_RECEIVED;
			}
			
			_status |= CONDITION_MASK_TIME_RECEIVED;
			
			return;
		}
		
		// The first valid position only primes `_pedalAssTime` and `_prevPedalPos`.
		if (_pedalAssTime >= 0) {
			// Wraps the difference into the given direction, e.g. 36 positions forward from 34 to
			// 2 gives `-32 + 36 = 4`, and backward from 2 to 34 gives `32 - 36 = -4`, negated to
			// 4; only forward steps add to `_totalPedal`.
			int posDistance = pos - _prevPedalPos;
			if (backward) {
				while (posDistance > 0) {
					posDistance -= _posCount;
				}
				posDistance = -posDistance;
			} else {
				while (posDistance < 0) {
					posDistance += _posCount;
				}
				
				_totalPedal += posDistance;
			}
			
			if (_isCreatePedalRpm) {
				double sec = 
					HardwareTimeController.convertAssembledTimeToSecond(
							assembledTime - _pedalAssTime);
				
				// Revolution time is `sec * positions / steps`, e.g. 4 steps in 0.05 s with 36
				// positions gives 0.45 s and about 133.3 rpm; a repeated position gives 0 rpm.
				_rpm = (float) (60 / (sec * _posCount / posDistance));
				// The revolution list records the short form, and the rpm is reported, as for rpm
				// from the bicycle.
				_sRpm = CalcTool.convertIntRpmToShort(CalcTool.convertFloatRpmToInt(_rpm));
				_status |= CONDITION_MASK_RPM_RECEIVED;
			}
		}
	
		// Stored after the calculation, so the next callback measures from this pedal position.
		_pedalAssTime = assembledTime;
		_prevPedalPos = pos;
		
		_status |= CONDITION_MASK_PEDAL_RECEIVED | CONDITION_MASK_TIME_RECEIVED;
		
		if (_recordingPhase == RECORDING_PHASE_RECORD && _receiveListener != null) {
			_receiveListener.onChangePedal(this, assembledTime, pos, backward);
		}
	}
	
	public boolean isPedalReceived() {
		return (_status & CONDITION_MASK_PEDAL_RECEIVED) != 0;
	}
	
	/**.
	 *	記録時間に応じてリストへデータを追加する.
	 *
	**/
	private void doRecordToListIfNeeded() {
		// リストに更新
		while (_recordingTime >= _nextPedalReportTime) {
			// Catches up every unit boundary passed, e.g. with a 1000 ms unit, next boundary 2000
			// and recording 4300, this calls `updateRpm` at 2000, 3000 and 4000 and leaves the
			// next boundary at 5000; only the first of these sees the pedal count.
			_status |= CONDITION_MASK_LIST_APPENDED;
			
			int recordTime = _nextPedalReportTime;
			
			updateRpm(recordTime);
			
			_nextPedalReportTime += _unitTime;
			_totalPedal = 0;
		}
		
		if (_heartRateList != null) {
			// Appends the current reading repeatedly until the heart list's total time passes the
			// recording time.
			if (_recordingTime >= _heartRateList.getTotalTime()) {
				_status |= CONDITION_MASK_HEART_RATE_LIST_UPDATED;
				
				// リストに更新
				float heart = _hrHolder.getHeartRate();
				short heartRateState = _hrHolder.getState();
				do {
					// 一応ここでもループを使っておく
					_heartRateList.addHeartRate(heart, heartRateState);
				} while (_recordingTime >= _heartRateList.getTotalTime());
			}
		}
	}
	
	protected void updateRpm(final int recordingTime) {
		// Power control: the delegate sets the power, and torque is derived from power and rpm.
		if (_isTorqueControlPower) {
			float power = _torqueDelegate.powerControl(this, recordingTime);
			setPower(power);
			_status |= CONDITION_MASK_TORQUE_CHANGED;
			
			// Rpm below 40 is treated as 40 when deriving torque; the result is then clamped to
			// the range from 0 to `_maxTorque`.
			float rpm = _rpm < 40 ? 40 : _rpm;
			_inputTorque = CalcTool.createKpWithPowerRpm(_inputPower, rpm);
			if (_inputTorque < 0)
				_inputTorque = 0;
			else if (_inputTorque > _maxTorque) 
				_inputTorque = _maxTorque;
			
		} else {
			float torque = _torqueDelegate.torqueControl(this, recordingTime);
			setTorque(torque);
		}
		
		// Quantizes torque to its recording form, so the torque that is reported matches the
		// torque that is stored.
		short sKp = TorqueDataList.convertToRecordingTorque(_inputTorque);
		float actualKp = TorqueDataList.convertFromRecordingTorque(sKp);
		_inputTorque = actualKp;
		
		float calcPower = CalcTool.createPowerWithKpRpm(_inputTorque, _rpm);
		_calcPower = calcPower > _maxPower ? _maxPower : calcPower;
		
		if (_torqueDataList != null) {
			int unitMS = _torqueDataList.getUnitTime();
			// The torque list keeps its own unit time and is filled up to the current recording
			// time.
			while (_recordingTime >= _torqueDataList.getTotalTime() + unitMS) {
				_torqueDataList.addRecordingTorque(sKp);
			}
		}
		
		if (_revDataList != null) {
			int unitMS = _revDataList.getUnitTime();
			int recordedTime = _revDataList.getTotalTime();
			while (_recordingTime >= recordedTime + unitMS) {
				_revDataList.addShortRpm(_sRpm);
				recordedTime += unitMS;
				
				// Max rpm counts only while recordable, which excludes intervals and waits.
				if (_maxRpmRecordable && _rpm > _recordMaxRpm) {
					_recordMaxRpm = _rpm;
				}
			}
		}
		
		// 一単位時間の仕事量を計算
		double workForSec = (double) (_calcPower * getUnitMillis()) / 1000;
		
		_work += workForSec;
		
		if (_isCalCalcMachine) {
			workForSec = CalcTool.convertWorkForMachine(workForSec);
		}
		
		_calWork += workForSec;
		
		if (_calDataList != null) {
			// Cumulative work becomes calories and then kilocalories; the list's returned value is
			// used for the target check.
			float joule = CalcTool.convertJouleToCalorie((float) _calWork);
			float kilo = joule / 1000;
			kilo = _calDataList.addKilloCalorie(kilo);
			
			int targetCalorie = getTargetCalorie();
			// A negative target, as set by `startWarmingup`, disables the check.
			if (targetCalorie >= 0) {
				if (kilo >= targetCalorie) {
					// 目標カロリーを達成したら記録終了
					finishRecord(4);
				}
			}

			if (_receiveListener != null) {
				_receiveListener.onChangeKilloCalorie(this, recordingTime, kilo);
			}
		}
		
		if (_pedalDataList != null) {
			// The pedal count is clipped to fit a signed byte, e.g. 150 is stored as 127.
			byte data = _totalPedal > 0x7f ? 0x7f : (byte) _totalPedal;
			_pedalDataList.addPedalPulseCount(data);
		}
		
		// Lets the delegate act after each unit's data has been appended.
		_dlg.onAppendData(recordingTime);
	}

	/**.
	 *	心拍数受信時にコールバックが来る
	 * 
	**/
	@Override
	public void onHardwareReceiveHeartRate(int heartRate, short state, boolean pulse) {
		CalcTool.convertIntHeartRateToFloat(heartRate);
		
		// The holder only stores the reading; it is evaluated once per batch in
		// `finishReceiveHeartRate`.
		_hrHolder.receive(heartRate, state, pulse);
	}
	
	
	/**.
	 *	記録時間受信
	 *
	**/
	@Override
	public void onHardwareReceiveTime(long assembledTime) {
		setHardwareTime(assembledTime);
		_status |= CONDITION_MASK_TIME_RECEIVED;
		
		managePhase();
	}
	
	/**.
	 *	ハードウェアからエラーを受け取り.
	**/
	@Override
	public void onHardwareError(int code) {
		// Ends the recording without asking the hardware to finish and without notifying the
		// delegate.
		if (_recordingPhase != RECORDING_PHASE_OVER) {
			_recordingPhase = RECORDING_PHASE_OVER;
		}
	}
	
	@Override
	public void onHardwareStopRecord(int reason, int parameters) {
		// Keeps the reason for `getStopState`, then notifies the delegate and the external stop
		// listener.
		_stopState = reason;
		_recordingPhase = RECORDING_PHASE_OVER;
		
		_dlg.onFinish();
		
		if (_stopRecordListener != null) {
			_stopRecordListener.onHardwareStopRecord(reason, parameters);
		}
	}
	
	/**.
	 *	一回分のデータ受信が完了した時の処理
	 *
	**/
	@Override
	public void onHardwareFinishReceiveData() {
		// Runs first because it reads the heart-list bit in `_status` and may finish the recording
		// before the time check.
		finishReceiveHeartRate();
		
		// Sends the requested value through the start ramp, in power or torque form to match the
		// control mode.
		if (_isTorqueControlPower) {
			_hwPower = calcTorque(_hwPower, _inputPower);
			_manager.setPower(_hwPower);
		} else {
			_hwTorque = calcTorque(_hwTorque, _inputTorque);
			_manager.setTorque(_hwTorque);
		}
		
		
		// A local copy, so the reported time can be clamped to the limit without changing
		// `_recordingTime`.
		int recordingTime = _recordingTime;
		
		switch (_recordingPhase) {
		case RECORDING_PHASE_RECORD:
			// The stop reason depends on whether the limit came from the caller or from the
			// default maximum.
			if (recordingTime >= _finishTime) {
				int reason;
				if (!_isRecordingTimeEnabled)
					reason = 2;
				else
					reason = 6;
				
				finishRecord(reason);
				recordingTime = _finishTime;
			}
			// fall through
		case RECORDING_PHASE_INTERMEDIATE_WAIT:
			// Recording and intermediate wait both report time, and recording also falls through
			// to this step.
			if ((_status & CONDITION_MASK_TIME_RECEIVED) != 0) {
				if (_receiveListener != null) {
					_receiveListener.onChangeTime(this, recordingTime);
				}
				
				_dlg.onReceiveTime(recordingTime);
			}
			// fall through
		case RECORDING_PHASE_PAUSE:
			// Pause, and the phases above it, report a torque change made during this batch.
			if ((_status & CONDITION_MASK_TORQUE_CHANGED) != 0) {
				if (_receiveListener != null) {
					_receiveListener.onChangeTorque(this, _recordingTime, _inputTorque);
				}
			}
			break;
			
		default:
		}
		
		// Rpm and power are stamped with the next unit boundary rather than with the recording
		// time.
		if ((_status & CONDITION_MASK_RPM_RECEIVED) != 0) {
			if (_receiveListener != null) {
				_receiveListener.onChangeRevolution(
						this, _nextPedalReportTime, _rpm, _recordMaxRpm, _maxRpmRecordable);
				
				_receiveListener.onChangePower(this, _nextPedalReportTime, _calcPower);
			}
		}
		
		if (_receiveListener != null) {
			_receiveListener.onFinishReceive(this);
		}
		
		// Reports the units appended since the last report, e.g. unit 1000, previous 1000 and next
		// 4000 give a range from 0 to 3000.
		if ((_status & CONDITION_MASK_LIST_APPENDED) != 0) {
			if (_receiveListener != null) {
				_receiveListener.onUpdateList(this, 
						_prevListedTime - _unitTime, 
						_nextPedalReportTime - _unitTime, 
						_unitTimeDataTypeMask);
			}
			
			_prevListedTime = _nextPedalReportTime;
		}
		
		// Clears the batch state; every read of `_status` for this batch must come before this
		// line.
		_status = 0;
		_recordMaxRpm = -1;
	}
	
	private float calcTorque(float hwT, float inputT) {
		// During the first 3000 ms of recording, the target is scaled by time, e.g. 2.0 at 1500 ms
		// becomes 1.0; after that the ramp is switched off for the rest of the recording.
		if (hwT == inputT) return hwT;
		
		if (_isStartingTorqueIncreased) {
			int time = _recordingTime;
			if (time > 0) {
				int threshold = 3000;
				if (time > threshold) {
					_isStartingTorqueIncreased = false;
				} else {
					inputT = inputT * time / (float) threshold;					
				}
			}
		}
		
		return inputT;
	}
	
	private void finishReceiveHeartRate() {
		// The holder's rate is rounded to a whole number.
		_heartRate = Math.round(_hrHolder.getHeartRate());
		short heartRateState = _hrHolder.getState();

		//心拍数上限超過による終了判定
		if (_recordingPhase == RECORDING_PHASE_RECORD &&
				(_status & CONDITION_MASK_HEART_RATE_LIST_UPDATED) != 0 &&
				_maxHeartRate >= 0) {
			// The limit is checked only while recording, only when the heart list grew in this
			// batch, and only when a limit is set.
			boolean valid = !AppDefine.isHeartRateStateFatal(heartRateState);
			
			if (valid) {
				valid = _heartRate >= _maxHeartRate;
				// Counts consecutive updates at or above the limit, e.g. with a limit of 150, ten
				// updates at 150 or more in a row end the recording.
				if (valid && ++_heartRateOverCount >= HEART_RATE_OVER_LIMIT_COUNT) {
					finishRecord(3);
				}
			}
			
			if (!valid) _heartRateOverCount = 0;
		}
		
		//リスナーにコール
		if (_changeHeartRateListener != null) {
			int mask = 0;
			
			if (_hrHolder.isPulseReceived()) 
				mask |= OnChangeHeartRateListener.CONDITION_MASK_HEART_PULSE_RECEIVED;
			
			if (_hrHolder.isStateChanged()) 
				mask |= OnChangeHeartRateListener.CONDITION_MASK_STATE_CHANGED;
			
			if (mask != 0) {
				_changeHeartRateListener.onChangeHeartRate(this, 
						_recordingTime, 
						_heartRate, 
						heartRateState, 
						mask);
			}
		}
		
		//リストが更新されていれば通知
		if (_receiveListener != null && 
				(_status & CONDITION_MASK_HEART_RATE_LIST_UPDATED) != 0) {
			// The heart-list bit is set only when `_heartRateList` is not null, so this read is
			// reached only with a list.
			int totalTime = _heartRateList.getTotalTime();
			
			_receiveListener.onUpdateList(this, _prevHeartListedTime, totalTime, 0x20);
			
			_prevHeartListedTime = totalTime;
		}
		
		// Clears the holder's per-batch pulse and state-change marks, so the next batch reports
		// only new changes.
		_hrHolder.resetTick();
	}
	
	public final boolean setTorque(float torque) {
		// Rejects a value that is unchanged, NaN, negative or above the maximum, and returns
		// whether the value was accepted; `setPower` follows the same rules.
		if (_inputTorque == torque ||
				Float.isNaN(torque) ||
				torque < 0 || 
				torque > _maxTorque) 
			return false;
		
		_inputTorque = torque;
		_status |= CONDITION_MASK_TORQUE_CHANGED;
		
		return true;
	}
	
	public final boolean setPower(float power) {
		if (_inputPower == power ||
			Float.isNaN(power) ||
			power < 0 ||
			power > _maxPower)
			return false;
		
		_inputPower = power;
		_status |= CONDITION_MASK_TORQUE_CHANGED;
		
		return true;
	}
	
	public void setProgress(float progress) {
		// Ignores values that are unchanged or outside 0 to 1; the listener hears only real
		// changes.
		if (progress == _progress) 
			return;
		
		if (progress < 0 || progress > 1)
			return;
		
		_progress = progress;
		
		if (_changeProgressListener != null) {
			_changeProgressListener.onChangeProgress(this, progress);
		}
	}
	
	/**.
	 *	プログラム記録を終了する。
	 *
	**/
	public void finishRecord(int reason) {
		// Asks the hardware to finish with the given reason, then marks the recording over here
		// too.
		_manager.finishRecord(reason, 0);
		
		if (_recordingPhase != RECORDING_PHASE_OVER) {
			_recordingPhase = RECORDING_PHASE_OVER;
		}
	}
	
	public void pauseRecord() {
		if (_recordingPhase == RECORDING_PHASE_RECORD) {
			_recordingPhase = RECORDING_PHASE_PAUSE;
			// Freezes recording time by fixing `_baseTime`; `managePhase` keeps shifting it while
			// paused.
			_baseTime = _hardwareTime - _recordingTime;
		}
	}
	
	public void resumeRecord() {
		// `_baseTime` has tracked the pause, so recording time continues from where it stopped.
		if (_recordingPhase == RECORDING_PHASE_PAUSE) {
			_recordingPhase = RECORDING_PHASE_RECORD;
		}
	}
	
}
