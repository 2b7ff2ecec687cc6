/*
 * Holds the schedule for one exercise session as a table of phases. Each phase holds one or more
 * rows, and each row carries load values, an optional heart-rate band, a duration in seconds and
 * the index of the following phase. The constructor stores program type, sex, age and level and
 * fills the table once through getStepDataList, using a ramp table in the physical-fitness mode
 * and per-sex, per-age tables otherwise. A cursor of phase, row and load index is then moved by
 * setNext and read by getTime, getWT and getNext. The heart-rate result stored by getWT(float)
 * during one phase decides, at the next setNext, which row of a multi-row phase runs, so
 * classification must come before advancing.
 */
package jp.co.altenor.bu01a.activities.mode.physical_fitness;

import android.util.Log;

import jp.co.altenor.bu01a.AppDefine;

/**
 * After construction only the cursor fields _step, _pos and _nextPos change; getStepDataList is
 * public and calling it again rebuilds the rows but leaves the cursor where it was.
 */
public class StepDataList {
	
	/**
	 * Duration in seconds given to the FITNESS_STEP_COUNTDOWN row in every table, whose next index
	 * is FITNESS_STEP_STEP1.
	 */
	public final static int STEP_COUNTDOWN_TIME = 	5;		// 準備カウントダウン時間５秒
	/**
	 * Duration in seconds given to the FITNESS_STEP_BEFORE row in every table; that row's next
	 * index is FITNESS_STEP_COUNTDOWN.
	 */
	public final static int STEP_WAIT_TIME = 		55;

	// ============================================================================== //
	/**
	 *	STEP項目定義
	 */
	final static public int FITNESS_STEP_BEFORE		= 0;	// 運動開始前
	/**
	 * These phase values double as indices into the eight-slot outer table, so BEFORE through EXIT
	 * (0 to 7) each own one slot and the order of the values is the order setNext() walks.
	 */
	final static public int FITNESS_STEP_COUNTDOWN	= 1;	// 5秒カウントダウン
	final static public int FITNESS_STEP_STEP1		= 2;	// ステップ１
	final static public int FITNESS_STEP_STEP2		= 3;	// ステップ２
	/**
	 * In the sex/age tables STEP1 to STEP3 each last 180 seconds; STEP3 is the only phase that can
	 * hold three rows, and the heart-rate result taken during STEP2 selects among them.
	 */
	final static public int FITNESS_STEP_STEP3		= 4;	// ステップ３
	/**
	 * Both cool-down rows are the same in every table: AFTER1 lasts 15 seconds and AFTER2 45
	 * seconds, each with a single zero load and no band.
	 */
	final static public int FITNESS_STEP_AFTER1		= 5;	// 運動終了後１（クールダウン１）
	final static public int FITNESS_STEP_AFTER2		= 6;	// 運動終了後２（クールダウン２）
	/**
	 * The EXIT row is assigned for every program type and age, lasts 50 seconds and names EXIT2 as
	 * its next phase.
	 */
	final static public int FITNESS_STEP_EXIT		= 7;	// 運動を終了します
	/**
	 * Equals 8, one past the last slot of the eight-entry table, so it never indexes a row; it
	 * only appears as the next value of the EXIT row, and setNext() stops advancing at EXIT.
	 */
	final static public int FITNESS_STEP_EXIT2		= 8;	// 運動プログラム終了

	// ============================================================================== //
	public class StepData {
		
		/**
		 * Rows without a band hold one value, read at index 0; banded rows hold three, indexed by
		 * the 0, 1 or 2 that getStepAtHr returns.
		 */
		private int[]	_steps;		// ステップデータ
		/**
		 * Together with _hrMax, a value of zero in both marks a row with no band; with a band, a
		 * rate equal to either bound counts as inside it.
		 */
		private int		_hrMin;		// 心拍データ最小値
		private int		_hrMax;		// 心拍データ最大値
		/**
		 * Read by getTime and the step-time getters; it is 0 for STEP2 and STEP3 in the
		 * physical-fitness mode, so those phases add nothing to getStepTime().
		 */
		private int		_second;	// 秒データ
		/**
		 * Returned by StepDataList.getNext; setNext() does not read it and always moves to the
		 * phase index plus one.
		 */
		private int		_next;		// 次のデータ
		
		/**
		 * Keeps the passed array reference itself; every caller in this class passes a fresh
		 * literal, so each row owns its array.
		 */
		public StepData(int[] steps, int hrMin, int hrMax, int sec, int next) {
			_steps = steps;
			_hrMin = hrMin;
			_hrMax = hrMax;
			_second = sec;
			_next = next;
		}
		
		/**
		 * In the shown tables this is 1 for unbanded rows and 3 for banded ones.
		 */
		public int getCount() {
			return _steps.length;
		}
		
		// 心拍数から負荷データのindexを求める（0:範囲未満または範囲なし, 1:範囲内, 2:範囲超過）
		public int getStepAtHr(float hr) {
			// Both bounds zero yields 0 whatever the rate, which is why single-value rows always
			// read index 0. Otherwise, with band 98 to 122: 90 gives 0, 98 and 122 give 1, 110
			// gives 1, and 122.5 gives 2, because the float rate is compared directly against the
			// int bounds.
			int ret = 0;
			if ((_hrMin != 0 || _hrMax != 0) && !(hr < _hrMin)) {
				if (hr > _hrMax) {
					ret = 2;
				} else {
					ret = 1;
				}
			}
			return ret;
		}
		
		/**
		 * The index must be below getCount(); callers pass 0, a stored _nextPos, or a fresh
		 * getStepAtHr result, which fits the three-value banded rows.
		 */
		public int getWT(int index) {
			return _steps[index];
		}

		/**
		 * Seconds this row lasts, taken straight from the constructor argument.
		 */
		public int getTime() {
			return _second;
		}

		public int getNext() {
			return _next;
		}

	}	// end of StepData
	
	/**
	 * Outer index is the phase constant (eight slots), inner index the row; slots stay null for
	 * ages that match no table branch, apart from EXIT, which is always set.
	 */
	private StepData[][]	_stepDataList;
	/**
	 * Rows are indexed by _level (0 to 2) and columns by _sex (0 or 1); it is only assigned in the
	 * physical-fitness mode and stays null otherwise.
	 */
	private int[][]			_rampWtData;

	/**
	 * In the sex/age tables 0 selects the first table and any other value the second; in the
	 * physical-fitness mode it is a column index, so only 0 or 1 fit.
	 */
	private int		_sex = 0;

	/**
	 * Used as a switch key: 10 to 18 match exact cases, then 19 to 29, 30 to 39, 40 to 49 and 50
	 * upward are ranges; a value below 10 leaves every phase slot but EXIT null.
	 */
	private int		_old = 0;		// 運動プログラム年代

	/**
	 * Only read in the physical-fitness mode, as the row of _rampWtData, so it must be 0, 1 or 2
	 * there.
	 */
	private int		_level = 0;		// 運動強度
	/**
	 * Current phase index; setNext() keeps it within 0 to 7.
	 */
	private int		_step = 0;		// STEP項目

	/**
	 * Row within the current phase; it stays 0 unless that phase holds several rows.
	 */
	private int		_pos = 0;		// ステップデータ下位index座標
	/**
	 * Load index last computed by getWT(float); getWT() reuses it, and setNext carries it over as
	 * the row choice for a multi-row phase.
	 */
	private int		_nextPos = 0;	// ステップNXTデータ下位index座標
	/**
	 * Compared only with AppDefine.MODE_PHYSICAL_FITNESS; any other value takes the sex/age
	 * tables.
	 */
	private int		_progType;		// 運動方式

	// ============================================================================== //
	/**
	 * コンストラクタ
	 */
	public StepDataList(int progType, int sex, int old, int level) {

		// The arguments are stored before the table is built because getStepDataList reads all
		// four of them.
		_progType = progType;
		_sex = sex;
		_old = old;
		_level = level;
		// The cursor starts at phase BEFORE, row 0, load index 0.
		_step = 0;
		_pos = 0;
		_nextPos = 0;
		
		// The outer array must exist before getStepDataList runs, since that method only writes
		// into slots and never allocates the outer array.
		_stepDataList = new StepData[8][];

		getStepDataList();
	}
	
	// ============================================================================== //
	public void getStepDataList() {
		
		// The physical-fitness mode takes its loads from the ramp table instead of the age tables
		// and returns early.
		if (_progType == AppDefine.MODE_PHYSICAL_FITNESS) {
			
			// Picked as _rampWtData[_level][_sex]; for example level 1 and sex 1 give 5, level 2
			// and sex 0 give 25.
			_rampWtData = new int[][] { {15,10}, {8,5}, {25,15} };
			
			_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
			_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
			// STEP1 gets the ramp value times 30 and a duration of 60*30 = 1800 seconds; with
			// level 0 and sex 0 the load is 15*30 = 450. STEP2 and STEP3 get the plain ramp value
			// and zero seconds.
			_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ _rampWtData[_level][_sex]*30 }, 0, 0, 60*30, FITNESS_STEP_STEP2)};
			_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ _rampWtData[_level][_sex] }, 0, 0, 0, FITNESS_STEP_STEP3)};
			_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ _rampWtData[_level][_sex] }, 0, 0, 0, FITNESS_STEP_AFTER1)};
			_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
			_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
			// EXIT is assigned here because the return below skips the shared EXIT assignment at
			// the end of the method.
			_stepDataList[FITNESS_STEP_EXIT]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 50, FITNESS_STEP_EXIT2)};

			return;
		}
		
		// プログラム
		if (_sex == 0) {
			// 男性
			switch (_old) {
			// For ages 10 to 18 every phase has a single unbanded row, so getWT(float) always
			// resolves to index 0 and only the three STEP loads vary, here 25, 50 and 75.
			case 10:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 11:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 12:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 13:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 14:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 125 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 15:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 150 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 16:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 150 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 17:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 150 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 18:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 150 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			default:
				// Ages from 19 up are handled here by range. Any age that is neither an exact case
				// nor caught by one of these ranges leaves BEFORE through AFTER2 null.
				if (_old >= 19 && _old <= 29) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					// STEP2 is banded: with band 98 to 122, a rate of 130 gives index 2 and load
					// 60, and that stored 2 later picks the third STEP3 row.
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 125, 80, 60 }, 98, 122, 180, FITNESS_STEP_STEP3),
						};
					// The STEP3 rows are ordered to match the STEP2 result 0, 1 or 2. Each row has
					// its own band, so getWT(float) during STEP3 picks a load within the chosen
					// row; for example row 2 with band 126 to 133 and rate 128 gives 85.
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 210, 160, 135 }, 117, 137, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 150, 125,  90 }, 115, 139, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 100,  85,  70 }, 126, 133, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 30 && _old <= 39) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 120, 75, 55 }, 93, 117, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 175, 150, 125 }, 115, 132, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 140, 115,  80 }, 108, 132, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  90,  75,  60 }, 122, 132, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 40 && _old <= 49) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 115, 70, 50 }, 81, 103, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 160, 140, 120 }, 113, 130, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 130, 100,  80 }, 106, 130, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  85,  70,  55 }, 115, 135, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 50) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{  75, 50, 40 }, 80, 100, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 130, 130, 85 }, 100, 124, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 120,  90, 60 }, 100, 124, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  70,  50, 45 }, 107, 127, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				}
			}	// end of switch
		
		} else {
			// 女性
			switch (_old) {
			// The second table follows the same layout as the first, with lighter STEP loads for
			// ages 10 to 18, here 20, 40 and 60.
			case 10:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 20 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 40 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 60 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 11:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 20 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 40 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 60 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 12:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 13:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 14:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 15:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 16:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 17:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			case 18:
				_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
				_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
				_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 50 }, 0, 0, 180, FITNESS_STEP_STEP2)};
				_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{new StepData(new int[]{ 75 }, 0, 0, 180, FITNESS_STEP_STEP3)};
				_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{new StepData(new int[]{ 100 }, 0, 0, 180, FITNESS_STEP_AFTER1)};
				_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
				_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				break;
			default:
				// As in the first table, ages from 19 up use a banded STEP2 and a three-row STEP3,
				// with lower loads and bands.
				if (_old >= 19 && _old <= 29) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{  85, 65, 45 }, 91, 113, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 125, 105, 95 }, 120, 133, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{ 100,  85, 75 }, 115, 133, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  65,  55, 50 }, 125, 133, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 30 && _old <= 39) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 80, 60, 40 }, 91, 113, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 115, 95, 85 }, 117, 130, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  90, 75, 65 }, 112, 130, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  60, 50, 45 }, 122, 130, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 40 && _old <= 49) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 75, 55, 35 }, 88, 112, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 110, 90, 80 }, 114, 127, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  85, 70, 60 }, 109, 127, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  55, 45, 40 }, 109, 127, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				} else if (_old >= 50) {
					_stepDataList[FITNESS_STEP_BEFORE]		= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN)};
					_stepDataList[FITNESS_STEP_COUNTDOWN]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1)};
					_stepDataList[FITNESS_STEP_STEP1]	= new StepData[]{new StepData(new int[]{ 25 }, 0, 0, 180, FITNESS_STEP_STEP2)};
					_stepDataList[FITNESS_STEP_STEP2]	= new StepData[]{
							new StepData(new int[]{ 55, 45, 35 }, 87, 117, 180, FITNESS_STEP_STEP3),
						};
					_stepDataList[FITNESS_STEP_STEP3]	= new StepData[]{
							new StepData(new int[]{ 100, 70, 60 }, 110, 120, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  65, 55, 50 }, 104, 120, 180, FITNESS_STEP_AFTER1),
							new StepData(new int[]{  45, 45, 40 }, 117, 120, 180, FITNESS_STEP_AFTER1),
						};
					_stepDataList[FITNESS_STEP_AFTER1]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 15, FITNESS_STEP_AFTER2)};
					_stepDataList[FITNESS_STEP_AFTER2]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 45, FITNESS_STEP_EXIT)};
				}
			}	// end of switch
		}	// end of if
		// Runs for every sex and age in the table modes, so EXIT is set even when the age matched
		// no branch.
		_stepDataList[FITNESS_STEP_EXIT]	= new StepData[]{new StepData(new int[]{ 0 }, 0, 0, 50, FITNESS_STEP_EXIT2)};
	}
	
	// ============================================================================== //
	public int getDataCount() {
		// This is always 8, the outer array length, whether or not slots are null.
		return _stepDataList.length;
	}

	// ============================================================================== //
	public int getTime() {
		// Reads the row chosen by _step and _pos, so after setNext it reflects the row picked for
		// a multi-row phase.
		return _stepDataList[_step][_pos].getTime();
	}

	// ============================================================================== //
	public int getWT() {
		// Logs the cursor and reads load index _nextPos without classifying again. For example,
		// after STEP2 classified 1 in the first table at ages 19 to 29 and setNext moved on, this
		// returns index 1 of STEP3 row 1, which is 125.
		Log.d("", "step:"+_step+" pos:"+_pos+" nextpos:"+_nextPos);
		return _stepDataList[_step][_pos].getWT(_nextPos);
	}
	
	// ============================================================================== //
	public int getWT(float hr) {
		// Classifies the rate against the current row's band and stores the result before reading
		// the load. The stored value persists, so the next setNext uses it as the row of a
		// multi-row phase.
		_nextPos = _stepDataList[_step][_pos].getStepAtHr(hr);
		return _stepDataList[_step][_pos].getWT(_nextPos);
	}
	
	// ============================================================================== //
	public int getStep() {
		// Current phase index, which callers can compare with the FITNESS_STEP constants.
		return _step;
	}

	// ============================================================================== //
	public void setNext() {
		// Advances only while a slot follows, so _step stops at EXIT (7). A multi-row next phase
		// takes the row given by _nextPos; a single-row one resets _nextPos to 0, so getWT() reads
		// index 0 there. For example, _nextPos 2 from STEP2 puts STEP3 at row 2.
		if (_stepDataList.length > (_step+1)) {
			_step += 1;
			_pos = 0;
			if (_stepDataList[_step].length > 1)
				_pos = _nextPos;
			else
				_nextPos = 0;
		}
	}
	
	// ============================================================================== //
	public void setNext(final int step) {
		// Jumps straight to the given phase with the same row rule as setNext(); the step must be
		// a slot index from 0 to 7 whose entry is not null.
		_step = step;
		_pos = 0;
		if (_stepDataList[step].length > 1)
			_pos = _nextPos;
		else
			_nextPos = 0;
	}

	// ============================================================================== //
	public int getNext() {
		// Reads the following-phase constant of the current row; from the EXIT row this is EXIT2,
		// which has no slot.
		return _stepDataList[_step][_pos].getNext();
	}
	
	// ============================================================================== //
	public int getSex() {
		return _sex;
	}
	
	// ============================================================================== //
	public StepData[] getStepDataAtIndex(final int index) {
		// Returns the stored inner array itself, so a change through it changes the table.
		return _stepDataList[index];
	}

	// ============================================================================== //
	/**
	 * 運動時間計算
	 */
	public int getStepTime() {
		// Sums the durations of row 0 of STEP1 to STEP3: 180*3 = 540 seconds in the sex/age
		// tables, and 1800+0+0 = 1800 in the physical-fitness mode. Null slots add nothing.
		int time = 0;
		if (_stepDataList[FITNESS_STEP_STEP1] != null)
			time += _stepDataList[FITNESS_STEP_STEP1][0].getTime();

		if (_stepDataList[FITNESS_STEP_STEP2] != null)
			time += _stepDataList[FITNESS_STEP_STEP2][0].getTime();
		
		if (_stepDataList[FITNESS_STEP_STEP3] != null)
			time += _stepDataList[FITNESS_STEP_STEP3][0].getTime();
		
		return time;
	}
	
	// ============================================================================== //
	public int getNextStepTime() {
		// Uses row 0 of the next phase whichever row will be chosen; in the shown tables all rows
		// of a phase have the same duration.
		int nextStep = _step + 1;
		if (_stepDataList[nextStep] != null)
			return _stepDataList[nextStep][0].getTime();
		else
			return 0;
	}

	// ============================================================================== //
	public int getStepTime(final int step) {
		// Same lookup as getNextStepTime but for an explicit phase, returning 0 when that slot is
		// null.
		if (_stepDataList[step] != null)
			return _stepDataList[step][0].getTime();
		else
			return 0;
	}

	// ============================================================================== //
	/**
	 * 運動負荷計算
	 */
	public int getStepTorque() {
		// Returns the first load of STEP1 row 0, for example 20 for the second table at age 10, or
		// 25*30 = 750 in the physical-fitness mode at level 2 and sex 0; it returns 0 when STEP1
		// is null.
		if (_stepDataList[FITNESS_STEP_STEP1] != null)
			return _stepDataList[FITNESS_STEP_STEP1][0].getWT(0);
		
		return 0;
	}

}	// end of StepDataList
