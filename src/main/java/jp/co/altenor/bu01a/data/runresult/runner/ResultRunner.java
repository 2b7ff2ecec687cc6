/*
 * Steps through a ride's recorded and programmed data in fixed time slices and yields torque, rpm,
 * power, heart rate, event and distance values for each slice. setup chooses which input lists to
 * use, checks that the program type has the inputs it needs, fixes the total time and records in
 * _gettableMask which values can be produced. begin resets the clock and running state, and each
 * call to next advances one slice. Getters compute a value on their first call within a slice and
 * cache it under a bit in _createdMask, which next clears. List samples are taken at index
 * sliceStart / listUnit, while program-assist lookups use the slice end in seconds; calls go
 * setup, begin, next in a loop until it returns false, then finish.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.ExtendData;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 走行結果生成機能のメイン<br>
 * <br>
 * 各要素ごとのデータリストをもとに、指定した時間間隔ごとの値を生成する。<br>
 * <br>
 * 値は、生成区間の開始時刻を各リストの単位時間で割ったインデックスのデータが使われる。<br>
 * プログラム補助リストから取得する値は、生成区間の終了時刻(秒)で検索される。<br>
 */
public class ResultRunner {

	/** トルクあり */
	private static final int MASK_TORQUE		= 0x01;

	/** 回転数あり */
	private static final int MASK_REVOLUTION	= 0x02;

	/** リアルタイムパワーあり */
	private static final int MASK_REAL_POWER	= 0x04;

	/** プログラムパワーあり */
	private static final int MASK_PROG_POWER	= 0x08;

	/** 心拍数あり */
	private static final int MASK_HEART_RATE	= 0x10;

	/** イベントあり */
	private static final int MASK_EVENT			= 0x40;

	/** 距離あり */
	private static final int MASK_DISTANCE		= 0x80;


	/** 取得可能なデータのマスクビットの管理値 */
	private int _gettableMask;

	/** 生成済みのデータのマスクビットの管理値 */
	private int _createdMask;

	/** カロリーを生成するか否か */
	private boolean _isCreateCalorieNeeded;


	/** 結果走行データ */
	private RunResult _runResult;

	/** プログラム補助リスト */
	private ProgramAssistantList _progAssistList;

	/** トルクデータリスト */
	private TorqueDataList _torqueList;

	/** 回転数データリスト */
	private RevolutionDataList _revList;

	/** 心拍数データリスト */
	private HeartRateDataList _heartList;

	/** イベントフラグリスト */
	private EventFlagDataList _eventList;

	/** ペダルのパルスデータリスト */
	private PedalPulseDataList _pedalList;

	/** アドオンデータ*/
	private ExtendData _extendData;

	/** パワーがプログラムから作られるか */
	private boolean _isPowerFromProgram;



	/** 算出総時間(ミリ秒) */
	private int _totalTime;

	/** 生成している時間(ミリ秒) */
	private int _nowMillis;

	/** 生成している時間(秒) */
	private float _ftime;

	/** 生成区切り時間 */
	private int _unitMillis;

	/** 値を取得できる最大時間(ミリ秒) */
	private int _limitMillis;


	/** 生成区間の開始時刻(ミリ秒) */
	private int _millis;



	/** wattActual */
	private float _realPower;

	/** wattProgram */
	private float _progPower;

	/** 心拍数 */
	private float _heartRate;


	/** 発生時間が近いイベントフラグのインデックス(_nextEventMillisの定義がないときは意味なし) */
	private int _eventFlagIndex;

	/** 次にイベントが発生する時刻(ミリ秒) */
	private int _nextEventMillis;

	/** 現在イベントがあるか否か */
	private boolean _isEventExists;


	/** 使用できるペダルの総パルス数 */
	private int _totalPedalCount;

	/** 生成時刻の距離値 */
	private float _distance;


	/** トルク */
	private float _torque;

	/** 回転数 */
	private float _rpm;


	/** 心拍数の状態 */
	private int _heartRateState;




	/**
	 * Program Assistantリストを返す<br>
	 * 
	 * @return Program Assistantリスト(ない場合はnull)
	 */
	protected ProgramAssistantList getProgramAssistantList() {

		return _progAssistList;
	}


	/**
	 * カロリーを生成するか否かを設定する<br>
	 * 
	 * @param isCreateCalorieNeeded カロリーを生成するか否か
	 */
	public void setCreateCalorieNeeded(final boolean isCreateCalorieNeeded) {
		_isCreateCalorieNeeded = isCreateCalorieNeeded;
	}


	/**
	 * データ取得のセットアップ<br>
	 * Runnerで、プログラムリスト、Assistantリストのうちどちらか一つを指定する場合、Assistantリストを指定したほうが効率がよい<br>
	 * Assistantリストを指定した場合、プログラムリストも同時に指定されたものとなる<br>
	 * 
	 * @param runResult 処理に使用する走行結果データ
	 * @param progAssistList プログラム補助リスト
	 * @param progList プログラムリスト
	 * @param torqueList トルクデータリスト
	 * @param revList 回転数データリスト
	 * @param heartList 心拍数データリスト
	 * @param eventList イベントフラグリスト
	 * @param pedalList ペダルのパルスデータリスト
	 * @param extendData アドオンデータ
	 * @param totalTime このRunnerを使って生成するデータの総時間(単位：ミリ秒、負値の場合はリストのデータ量から自動算出する)
	 * @return セットアップの成功可否
	 */
	public boolean setup(
		final RunResult				runResult,
		ProgramAssistantList		progAssistList,
		ProgramDataList				progList,
		TorqueDataList				torqueList,
		final RevolutionDataList	revList,
		final HeartRateDataList		heartList,
		final EventFlagDataList		eventList,
		final PedalPulseDataList	pedalList,
		final ExtendData			extendData,
		int							totalTime
	) {

		// An assist list wins over a separately passed program list: its own program list replaces
		// progList so the two always match. With only progList given, an assist list is built from
		// it so that later lookups can go through it.
		if (progAssistList != null) {
			progList = progAssistList.getProgramDataList();
		}
		else if (progList != null) {
			progAssistList = ProgramAssistantList.create(progList);
		}


		// isValid becomes true only for an accepted input combination. isPowerFromProgram marks a
		// Power-type program, in which torque is read from the torque list.
		boolean isValid = false;
		boolean isPowerFromProgram = false;



		if (progList == null) {

			// プログラムがない場合、トルクがあることが最低条件
			if (torqueList != null) {
				isValid = true;
			}
			else {
				MethodLog.e("progList(progAssistList)\u3068torqueList\u306e\u4e21\u65b9\u304cnull");
			}

		}
		else {

			int progType = progList.getProgramType();

			// The torque list is dropped here, so for this program type no later getter ever reads
			// it, even when one was passed in.
			if (progType == AppDefine.PROGRAM_TYPE_TORQUE) {
				// プログラムがNormalの場合、トルクは使わない
				torqueList = null;
				isValid = true;
			}
			else if (progType == AppDefine.PROGRAM_TYPE_POWER) {

				// プログラムがPowerの場合、トルクが必須
				if (torqueList != null) {
					isValid = true;
				}
				else {
					MethodLog.e("progList\u304cPower\u7528\u306e\u5834\u5408\u3001torqueList\u304c\u5fc5\u8981");
				}

				// Set even when the torque list is missing, but the false return below discards it
				// before any field is written.
				isPowerFromProgram = true;

			}
			else {
				MethodLog.e("\u672a\u5bfe\u5fdc\u306e\u30d7\u30ed\u30b0\u30e9\u30e0\u30bf\u30a4\u30d7");
			}

		}

		// On failure no field is touched, so the runner keeps whatever an earlier successful setup
		// stored.
		if (!isValid) return false;







		// The derived total is the shortest of the program, torque and revolution lengths, so
		// slices never index past the end of any of them; heart rate, event and pedal lists do not
		// shorten it. Example: a 120 s program (120000 ms), a torque list of 118000 ms and no
		// revolution list give 118000.
		if (totalTime < 0) {

			// 自動算出
			totalTime = Integer.MAX_VALUE;

			if (progList != null) {
				// Program totals are in seconds and are converted so that all three lengths
				// compare in milliseconds.
				totalTime = updateMinTime(CalcTool.convertSecondToMillis(progAssistList.getTotalTime()), totalTime);
			}

			if (torqueList != null) {
				totalTime = updateMinTime(torqueList.getTotalTime(), totalTime);
			}

			if (revList != null) {
				totalTime = updateMinTime(revList.getTotalTime(), totalTime);
			}

		}




		_runResult = runResult;

		_progAssistList = progAssistList;
		_torqueList = torqueList;
		_revList = revList;
		_heartList = heartList;
		_eventList = eventList;
		_pedalList = pedalList;
		_extendData = extendData;

		_totalTime = totalTime;

		_isPowerFromProgram = isPowerFromProgram;




		// Rebuilt from zero on each setup so that flags from an earlier setup do not carry over.
		_gettableMask = 0;

		// 回転数
		setGettableMask(MASK_REVOLUTION, (revList != null));

		// トルク、パワー
		if (_isPowerFromProgram) {
			setGettableMask(MASK_TORQUE, (_torqueList != null));
			_gettableMask |= MASK_PROG_POWER;
		}
		else {
			// Torque can come from either the assist list or the torque list; getTorque prefers
			// the assist list when both exist.
			setGettableMask(MASK_TORQUE, (_progAssistList != null || _torqueList != null));
		}

		// Real power needs both torque and rpm, so this check must come after both flags above.
		// Example: torque bit 0x01 set but rpm bit 0x02 clear gives (0x01 & 0x03) != 0x03, so real
		// power stays off.
		setGettableMask(MASK_REAL_POWER, ((_gettableMask & (MASK_TORQUE | MASK_REVOLUTION)) == (MASK_TORQUE | MASK_REVOLUTION)));




		setGettableMask(MASK_HEART_RATE, (_heartList != null));

		setGettableMask(MASK_EVENT, (_eventList != null));

		setGettableMask(MASK_DISTANCE, (_pedalList != null));






		return true;
	}


	/**
	 * データ取得のセットアップ<br>
	 * パラメータは、setup(runResult, progAssistList, progList, torqueList, revList, heartList, eventList, pedalList, extendData, totalTime)
	 * 参照<br>
	 * 
	 * @param runResult 処理に使用する走行結果データ
	 * @param progList プログラムリスト
	 * @param torqueList トルクデータリスト
	 * @param revList 回転数データリスト
	 * @param heartList 心拍数データリスト
	 * @param eventList イベントフラグリスト
	 * @param pedalList ペダルのパルスデータリスト
	 * @param extendData アドオンデータ
	 * @return セットアップの成功可否
	 */
	public boolean setup(
			final RunResult				runResult,
			final ProgramDataList		progList,
			final TorqueDataList		torqueList,
			final RevolutionDataList	revList,
			final HeartRateDataList		heartList,
			final EventFlagDataList		eventList,
			final PedalPulseDataList	pedalList,
			final ExtendData			extendData
	) {
		// Passes -1 as the total time so that it is derived from the list lengths.
		return setup(runResult, null, progList, torqueList, revList, heartList, eventList, pedalList, extendData, -1);
	}


	/**
	 * 取得可能データのマスクビットを有効化する<br>
	 * 有効化したいときのみ適用され、無効化はしない<br>
	 * 
	 * @param mask マスクビット
	 * @param isEnabled 有効化すべきか否か
	 */
	private void setGettableMask(final int mask, final boolean isEnabled) {
		if (isEnabled) _gettableMask |= mask;
	}


	/**
	 * セットアップ時に指定されたRunResultを取得する<br>
	 * 
	 * @return セットアップ時に指定されたRunResult
	 */
	public RunResult getRunResult() {
		return _runResult;
	}


	/**
	 * 算出総時間を取得する<br>
	 * 0ミリ秒時点からの算出時間がセットされる<br>
	 * 
	 * @return 算出総時間(ミリ秒)
	 */
	public int getTotalTime() {
		return _totalTime;
	}


	/**
	 * トルク値を取得できるか否かを返す<br>
	 * 
	 * @return トルク値を取得できるか否か
	 */
	public boolean isTorqueGettable() {return ((_gettableMask & MASK_TORQUE) != 0);}

	/**
	 * 回転数を取得できるか否かを返す<br>
	 * 
	 * @return 回転数を取得できるか否か
	 */
	public boolean isRevolutionGettable() {return ((_gettableMask & MASK_REVOLUTION) != 0);}

	/**
	 * パワーを取得できるか否かを返す<br>
	 * 
	 * @return パワーを取得できるか否か
	 */
	public boolean isPowerGettable() {return ((_gettableMask & (MASK_REAL_POWER | MASK_PROG_POWER)) != 0);}

	/**
	 * 心拍数を取得できるか否かを返す<br>
	 * 
	 * @return 心拍数を取得できるか否か
	 */
	public boolean isHeartRateGettable() {return ((_gettableMask & MASK_HEART_RATE) != 0);}

	/**
	 * イベントを取得できるか否かを返す<br>
	 * 
	 * @return イベントを取得できるか否か
	 */
	public boolean isEventGettable() {return ((_gettableMask & MASK_EVENT) != 0);}

	/**
	 * 距離を取得できるか否かを返す<br>
	 * 
	 * @return 距離を取得できるか否か
	 */
	public boolean isDistanceGettable() {return ((_gettableMask & MASK_DISTANCE) != 0);}


	/**
	 * 完走済みプログラムステップ内のミリ秒単位の時刻を生成する<br>
	 * 
	 * @return 完走済みプログラムステップ内のミリ秒単位の時刻(プログラムがない場合は-1)
	 */
	public int createCompletedProgramStepMillis() {

		// Returns the start of the program position reached when the run ended, or the full
		// program length when the run reached or passed it.
		ProgramAssistantList progAssistList = getProgramAssistantList();

		int completedStepTime = -1;
		if (progAssistList != null) {

			int totalTime = getTotalTime();
			int progTotalTime = CalcTool.convertSecondToMillis(progAssistList.getTotalTime());

			if (totalTime < progTotalTime) {
				// 途中で止めた場合は、時刻から計算
				int index = progAssistList.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(totalTime));
				// The floor search at the stop time picks the entry in effect when the run
				// stopped, and its time is converted back to milliseconds. An index of 0 or below
				// yields 0 and does not read an entry.
				completedStepTime = (index > 0)? CalcTool.convertSecondToMillis(progAssistList.getTimeAtIndex(index)) : 0;
			}
			else {
				// 最後まで終わっている場合は、プログラムの総時間を返す
				completedStepTime = progTotalTime;
			}

		}

		return completedStepTime;
	}


	/**
	 * 算出開始<br>
 	 * 0ミリ秒時点から算出を開始する<br>
	 * 
	 * @param unitTime 算出間隔(ミリ秒、1以上)
	 * @return 開始できたか否か
	 */
	public boolean begin(final int unitTime) {

		// A zero or negative unit would never move _nowMillis forward, so next could never return
		// false.
		if (unitTime <= 0) {
			MethodLog.e("unitTime\u304c\u4e0d\u5f53");
			return false;
		}



		_unitMillis = unitTime;
		_nowMillis = 0;

		// Reset to no limit on every begin, so setLimitMillis must be called after begin to take
		// effect.
		_limitMillis = Integer.MAX_VALUE;

		_ftime = 0;

		final EventFlagDataList eventList = _eventList;
		_eventFlagIndex = 0;
		// -1 means there is no event list; next skips all event handling while this value stays
		// negative.
		_nextEventMillis = (eventList != null)? eventList.getEventFlagTimeAtIndex(0) : -1;


		// 各値生成ずみフラグをクリアする
		_createdMask = 0;

		_torque = 0;
		_rpm = 0;
		_progPower = 0;
		_realPower = 0;
		_heartRate = 0;
		_totalPedalCount = 0;
		_distance = 0;


		_heartRateState = AppDefine.HEART_RATE_STATE_VALID;
		_isEventExists = false;


		return true;
	}


	/**
	 * 次のデータの生成実行をするための準備<br>
	 * <br>
	 * このrunnerから各値情報を取得するには、データの生成をする必要がある<br>
	 * beginはRun処理開始前に一度だけ実行し、nextは、Run処理時に繰り返し実行する<br>
	 * Run処理が終了したらfinishを実行する<br>
	 * 
	 * 	 runner.begin(unitTime);
	 *   while (runner.next()) {
	 *     // 各値処理
	 *   }
	 *   runner.finish();
	 * 
	 * @return データ生成実行をするか否か。falseのときは終了処理としてfinishを実行する
	 */
	public boolean next() {

		final int pnowMillis = _nowMillis;

		// The slice covers _millis up to _nowMillis. The start is used to index the lists, and the
		// end is used for time, assist lookups and events.
		_millis = pnowMillis;

		// Advanced before the end checks, so once next returns false getNowMillis is one unit past
		// the last slice.
		_nowMillis += _unitMillis;


		// Clearing the cached flags forces each getter to read again for the new slice.
		_createdMask = 0;

		// A slice runs when its start is before the total, so the last slice may reach past it.
		// Example: a unit of 1000 and a total of 3500 give slices starting at 0, 1000, 2000 and
		// 3000, four in all.
		if (pnowMillis >= _totalTime) return false;

		if (pnowMillis >= _limitMillis) return false;


		// _ftime is the slice end in seconds, and the assist-list lookups use it.
		_ftime = CalcTool.convertMillisToSecond(_nowMillis);




		// イベント
		if (_nextEventMillis >= 0) {

			// An event is flagged when the slice end reaches the pending event time. A slice that
			// passes several flags still reports a single event.
			_isEventExists = (_nowMillis >= _nextEventMillis);

			// イベントフラグの総数
			final int flagCount = _eventList.getCount();

			if (_isEventExists) {
				// イベントフラグの更新
				while (true) {
					// Skips every flag whose time is at or before the slice end, which merges the
					// events inside one slice. Past the last flag, the next time is pushed beyond
					// the end of the final slice so that no later slice fires.
					if (++_eventFlagIndex >= flagCount) {
						// 次がない場合は、値取得エリア外の時刻にする
						_nextEventMillis = _totalTime + (_unitMillis * 2);
						break;
					}

					_nextEventMillis = _eventList.getEventFlagTimeAtIndex(_eventFlagIndex);
					if (_nowMillis < _nextEventMillis) break;
				}
			}

		}


		if (_pedalList != null) {
			// 範囲内の全パルスをカウントする
			final int pedalUnitMillis = _pedalList.getUnitTime();
			// Sums the pulses for every pedal index whose whole unit lies inside the slice.
			// Example: a slice from 1000 to 2000 ms with a 250 ms pedal unit sums indices 4 to 7.
			final int pedalLastIndex = (_nowMillis / pedalUnitMillis) - 1;

			for (int i = _millis / pedalUnitMillis; i <= pedalLastIndex; i++) {
				// The running total is never reset during a run, so distance grows over the whole
				// ride.
				_totalPedalCount += _pedalList.getPedalPulseCountAtIndex(i);
			}
		}


		return true;
	}


	/**
	 * 全体のRun処理<br>
	 */
	public void run() {

		// Drives every slice without reading any value, so only the side effects of next take
		// place, such as the pedal total and the event state.
		while (next()) {
			; // empty
		}

		finish();
	}


	/**
	 * 回転数データリストを取得する<br>
	 * nullが返されるときもある<br>
	 * 
	 * @return RevolutionDataList
	 */
	public RevolutionDataList getRevolutionDataList() {
		return _revList;
	}


	/**
	 * アドオンデータを取得する<br>
	 * 
	 * @return アドオンデータ
	 */
	public ExtendData getExtendData() {
		return _extendData;
	}


	/**
	 * 値を取得できる最大時間(ミリ秒)の値を取得する<br>
	 * 初期値はInteger.MAX_VALUE<br>
	 * 
	 * @return 値を取得できるミリ秒
	 */
	public int getLimitMillis() {
		return _limitMillis;
	}


	/**
	 * 値を取得できる最大時間(ミリ秒)の値をセットする<br>
	 * 
	 * @param limitMillis 範囲時間(ミリ秒)
	 */
	public void setLimitMillis(final int limitMillis) {
		_limitMillis = limitMillis;
	}


	/**
	 * 現在の時刻(ミリ秒)を返す<br>
	 * 
	 * @return 現在の時刻
	 */
	public int getNowMillis() {
		return _nowMillis;
	}


	/**
	 * 現在の時刻(秒)を返す<br>
	 * 
	 * @return nowMillisの秒単位の値
	 */
	public float getTimef() {
		return _ftime;
	}


	/**
	 * runnerの処理区切り間隔を取得する<br>
	 * 
	 * @return runnerの処理区切り間隔
	 */
	public int getUnitMillis() {
		return _unitMillis;
	}


	/**
	 * トルク(現在)を返す<br>
	 * 
	 * @return トルク(現在)
	 */
	public float getTorque() {

		// NaN marks a value the inputs cannot provide, and any comparison against it is false.
		if ((_gettableMask & MASK_TORQUE) == 0) return Float.NaN;

		if ((_createdMask & MASK_TORQUE) == 0) {

			// With a Power-type program torque always comes from the torque list, which setup
			// requires in that case. Otherwise the torque list sample at the slice start is used;
			// for example, _millis 2000 with a 500 ms unit reads index 4.
			if (!_isPowerFromProgram && _progAssistList != null) {
				// Program Assistantを優先
				_torque = _progAssistList.searchTorqueAtTime(_ftime);
			}
			else {
				final TorqueDataList torqueList = _torqueList;
				_torque = torqueList.getFloatTorqueAtIndex(_millis / torqueList.getUnitTime());
			}

			_createdMask |= MASK_TORQUE;
		}

		return _torque;
	}


	/**
	 * 回転数(現在)を返す<br>
	 * 
	 * @return 回転数(現在)
	 */
	public float getRevolution() {

		if ((_gettableMask & MASK_REVOLUTION) == 0) return Float.NaN;

		if ((_createdMask & MASK_REVOLUTION) == 0) {
			final RevolutionDataList revList = _revList;
			// Indexed by the slice start: _millis 3000 with a 1000 ms revolution unit reads index
			// 3.
			_rpm = revList.getRpmAtIndex(_millis / revList.getUnitTime());
			_createdMask |= MASK_REVOLUTION;
		}

		return _rpm;
	}


	/**
	 * リアルPower(現在)を返す<br>
	 * 
	 * @return リアルPower(現在)
	 */
	public float getPower() {

		if ((_gettableMask & MASK_REAL_POWER) == 0) return Float.NaN;

		if ((_createdMask & MASK_REAL_POWER) == 0) {
			float rpm = getRevolution();
			if (_isPowerFromProgram && rpm < 40) rpm = 40;			// プログラムからパワーを作る場合、rpm 40が最小値

			// getRevolution and getTorque each use their own cache, so asking for power does not
			// read the lists again within the slice.
			_realPower = CalcTool.createPowerWithKpRpm(getTorque(), rpm);

			_createdMask |= MASK_REAL_POWER;
		}

		return _realPower;
	}


	/**
	 * プログラムPower(現在)を返す<br>
	 * 
	 * @return プログラムPower(現在)
	 */
	public float getProgramPower() {

		if ((_gettableMask & MASK_PROG_POWER) == 0) return Float.NaN;

		if ((_createdMask & MASK_PROG_POWER) == 0) {
			// Looked up at the slice end in seconds, the same as the other assist-list reads.
			_progPower = _progAssistList.searchTorqueAtTime(_ftime);
			_createdMask |= MASK_PROG_POWER;
		}

		return _progPower;
	}


	/**
	 * 心拍数を算出する<br>
	 */
	private void createHeartRate() {

		// One decode fills both the value and the state, so getHeartRate and getHeartRateState
		// share it within a slice.
		if ((_createdMask & MASK_HEART_RATE) != 0) return;

		final HeartRateDataList heartList = _heartList;
		final short innerHeartRate = heartList.getInnerHeartRateAtIndex(_millis / heartList.getUnitTime());
		_heartRate = HeartRateDataList.convertHeartRateFromInnerHeartRate(innerHeartRate);
		_heartRateState = HeartRateDataList.convertHeartRateStateFromInnerHeartRate(innerHeartRate);

		_createdMask |= MASK_HEART_RATE;
	}


	/**
	 * 心拍数を返す<br>
	 * 
	 * @return 心拍数
	 */
	public float getHeartRate() {

		if ((_gettableMask & MASK_HEART_RATE) == 0) return Float.NaN;
		createHeartRate();

		return _heartRate;
	}


	/**
	 * 心拍数の状態を取得する<br>
	 * 
	 * @return 心拍数の状態
	 */
	public int getHeartRateState() {

		if ((_gettableMask & MASK_HEART_RATE) == 0) return 0;		// 状態なし
		createHeartRate();

		return _heartRateState;
	}


	/**
	 * イベントが存在するか否かを返す<br>
	 * 
	 * @return イベントが存在するか否か
	 */
	public boolean isEventExists() {
		// Not gated by the mask: without an event list this value stays false from begin onward.
		return _isEventExists;
	}


	/**
	 * 距離を算出する<br>
	 * 
	 * @return 距離(取得できない場合は0)
	 */
	public float getDistance() {

		if ((_gettableMask & MASK_DISTANCE) == 0) return 0;

		if ((_createdMask & MASK_DISTANCE) == 0) {
			// Multiplies the cumulative pulse count by the distance per rolling and divides by the
			// sensor count. Example: 40 pulses, 2.0 per rolling and 2 sensors give 40.
			_distance = ((_totalPedalCount * _pedalList.getDistancePerRolling()) / _pedalList.getSensorCount());
			_createdMask |= MASK_DISTANCE;
		}

		return _distance;
	}


	/**
	 * 最小時刻(ミリ秒)を算出する<br>
	 * 
	 * @param t1 時刻1(ミリ秒)
	 * @param t2 時刻2(ミリ秒)
	 * @return 最小時刻
	 */
	private int updateMinTime(final int t1, final int t2) {
		// When the two times are equal, t2 is returned.
		return (t2 <= t1) ? t2 : t1;
	}


	/**
	 * 終了処理<br>
	 * 解放が必要なものはないので空実装<br>
	 */
	public void finish() {
		; // empty
	}

}
