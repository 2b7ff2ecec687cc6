/*
 * Shared constants and a few static helpers for a training app that drives an exercise-bike style
 * device: ranges and start values for the training and test modes, numeric IDs for modes, file
 * categories, models, sounds and heart-rate states, and file-name parts. Every member is static,
 * and the class holds no instance state. The helper methods turn a file category number into a
 * mode, a program type or a yes/no answer, and they rely on the category and mode IDs declared
 * here. Changing an ID value or adding a category means checking every switch below, because each
 * case list is written out by hand.
 */
package jp.co.altenor.bu01a;

import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

public class AppDefine
{
//////////////////////////////////////////////////////////////////////
//
// 制御
//
//////////////////////////////////////////////////////////////////////
																					// AppDefine root
	static public final boolean IS_DEVELOPMENT_MODE = false;						// 開発用
	/**
	 * Debug switches are final constants, so turning one on means a rebuild; code guarded by a
	 * false constant is still compiled.
	 */
	static public final boolean IS_ERROR_DEBUGGING = false;							// エラールーチンのデバッグ
	static public final boolean IS_TABLE_DISPLAY_DEBUGGING_ENABLED = false;			// テーブル表示のデバッグ
	static public final boolean IS_PHYSICAL_FITNESS_ERROR_DEBUGGING_ENABLED = false;// 体力測定モードエラールーチンのデバッグ
	static public final boolean IS_HARDWARE_REQUIRED = true;						// ハードウェアを必須とする
	static public final boolean IS_TABLET_FILE_MODE = true;							// タブレットファイルシステムを使う


																					// AppDefine AppData
	static public final int RECORD_UNIT_TIME = 100;									//レコードするデータの単位時間（ms）
	/**
	 * Heart rate is recorded ten times more coarsely than the general record unit: 1000 ms against
	 * 100 ms, so one heart-rate sample covers ten regular records.
	 */
	static public final int HEART_RATE_RECORD_UNIT_TIME = 1000;						//心拍値をレコードするデータの単位時間（ms）


																					// AppDefine Torque
	static public final float MIN_TORQUE = 0.0f;									//トルクの下限値（Nm）
	static public final float INIT_TORQUE = 1.0f;									//トルクの初期値（Nm）
	static public final int INIT_RPM_THRESHOLD = 40;								//回転数しきい値の初期値（rpm）
	static public final int MIN_RPM_THRESHOLD = 0;									//回転数しきい値の下限値（rpm）
	static public final int MAX_RPM_THRESHOLD = 100;								//回転数しきい値の上限値（rpm）
	/**
	 * The initial minimum rpm equals the lower bound (40), so a fresh setting already sits at the
	 * bottom of its range and can only be raised.
	 */
	static public final int INIT_MINIMUM_RPM = 40;									//最低回転数の初期値（rpm）
	static public final int MIN_MINIMUM_RPM = 40;									//最低回転数の下限値（rpm）
	static public final int MAX_MINIMUM_RPM = 300;									//最低回転数の上限値（rpm）


																					// AppDefine System
	static public final boolean IS_POWER_MANAGEMENT_ENABLED = true;					//パワーマネジメントの使用
	/**
	 * Sleep delay runs from 300 to 1800 seconds, which is 5 to 30 minutes; the initial value
	 * equals the lower bound.
	 */
	static public final int INIT_SLEEP_SECONDS = 300;								//スリープまでの時間の初期値（s）
	static public final int MIN_SLEEP_SECONDS = 300;								//スリープまでの時間の下限値（s）
	static public final int MAX_SLEEP_SECONDS = 1800;								//スリープまでの時間の上限値（s）

																					// AppDefine Bluetooth
	static public final int MODEL_POSEIDON = 2;
	static public final int MODEL_FUZIN_RAIZIN = 0;
	static public final int MODEL_FUZIN_RAIZIN_PRO = 1;

																					// AppDefine User
	static public final int MIN_OLD = 13;											//年齢の下限値（歳）
	static public final int INIT_OLD = 40;											//年齢の初期値（歳）
	static public final int MAX_OLD = 80;											//年齢の上限値（歳）
	static public final int INIT_HANDLE_POSITION = 0;								//ハンドルの位置の初期値（mm）
	static public final int INIT_HANDLE_HEIGHT = 0;									//ハンドルの高さの初期値（mm）
	static public final int INIT_SEAT_POSITION = 0;									//サドルの位置の初期値（mm）
	static public final int INIT_SEAT_HEIGHT = 0;									//サドルの高さの初期値（mm）
	static public final float INIT_SEAT_ANGLE = 0.0f;								//サドルの角度の初期値（度）
	static public final int MIN_HANDLE_POSITION = 0;								//ハンドルの位置の下限値（mm）
	static public final int MIN_HANDLE_HEIGHT = 0;									//ハンドルの高さの下限値（mm）
	static public final int MIN_SEAT_POSITION = 0;									//サドルの位置の下限値（mm）
	static public final int MIN_SEAT_HEIGHT = 0;									//サドルの高さの下限値（mm）
	/**
	 * Seat angle is the only seat setting that can go negative: it is a float from -10 to +10
	 * degrees, starting at 0.
	 */
	static public final float MIN_SEAT_ANGLE = -10.0f;								//サドルの角度の下限値（度）
	static public final int MAX_HANDLE_POSITION = 999;								//ハンドルの位置の上限値（mm）
	static public final int MAX_HANDLE_HEIGHT = 999;								//ハンドルの高さの上限値（mm）
	static public final int MAX_SEAT_POSITION = 999;								//サドルの位置の上限値（mm）
	static public final int MAX_SEAT_HEIGHT = 999;									//サドルの高さの上限値（mm）
	static public final float MAX_SEAT_ANGLE = 10.0f;								//サドルの角度の上限値（度）


																					// AppDefine WattControl
	static public final float MIN_WATT_TORQUE = 1.0f;								//ワット制御のトルクの下限値（Nm）
	/**
	 * Torque for watt control is allowed from 1.0 to 22.6 Nm and starts at 7.5; at the slider
	 * multiplier of 10 these become slider positions 10, 226 and 75.
	 */
	static public final float MAX_WATT_TORQUE = 22.6f;								//ワット制御のトルクの上限値（Nm）
	static public final float INIT_WATT_TORQUE = 7.5f;								//ワット制御のトルクの初期値（Nm）
	/**
	 * 2400 seconds is a 40-minute session; torque control and heart-rate control use the same
	 * initial time.
	 */
	static public final int INIT_WATT_CONTROL_TIME = 2400;							//ワット制御のトレーニング時間の初期値（s）
	/**
	 * The three button steps are 100, 10 and 1 W, so one press of each changes the target by two
	 * orders of magnitude less than the one before.
	 */
	static public final int MIN_WATT_CONTROL_ADD_BUTTON_BIG = 100;					//ワット制御の＋－１００ボタンの意味を定義（W）
	static public final int MIN_WATT_CONTROL_ADD_BUTTON_MID = 10;					//ワット制御の＋－１０ボタンの意味を定義（W）
	static public final int MIN_WATT_CONTROL_ADD_BUTTON_SMALL = 1;					//ワット制御の＋－１ボタンの意味を定義（W）


																					// AppDefine TorqueControl
	static public final int INIT_TORQUE_CONTROL_TIME = 2400;						//トルク制御のトレーニング時間の初期値（s）

																					// AppDefine TimeTrial
	static public final float INIT_TIMETRIAL_WORK = 100.0f;							//タイムトライアルの仕事のトレーニンングの目標の初期値（kJ）
	static public final int INIT_TIMETRIAL_DISTANCE = 1000;							//タイムトライアルの走行距離の目標の初期値（m）
	static public final int INIT_TIMETRIAL_TIME = 600;								//タイムトライアルのトレーニング時間の初期値（s）
	/**
	 * At SLIDER_MULTIPLIER_ALPHA of 1000, the alpha range 0.001 to 9.999 maps to slider positions
	 * 1 to 9999, and the initial 0.042 sits at 42.
	 */
	static public final float INIT_TIMETRIAL_ALPHA = 0.042f;						//タイムトライアルのα値の初期値（W/rpm<sup>2</sup>）
	static public final float MIN_TIMETRIAL_WORK = 1.0f;							//タイムトライアルの仕事のトレーニンングの目標の下限値（kJ）
	static public final int MIN_TIMETRIAL_DISTANCE = 30;							//タイムトライアルの走行距離の目標の下限値（m）
	static public final float MIN_TIMETRIAL_ALPHA = 0.001f;							//タイムトライアルのα値の下限値（W/rpm<sup>2</sup>）
	static public final float MAX_TIMETRIAL_WORK = 10000.0f;						//タイムトライアルの仕事のトレーニンングの目標の上限値（kJ）
	static public final int MAX_TIMETRIAL_DISTANCE = 100000;						//タイムトライアルの走行距離の目標の上限値（m）
	static public final float MAX_TIMETRIAL_ALPHA = 9.999f;							//タイムトライアルのα値の上限値（W/rpm<sup>2</sup>）
	/**
	 * A multiplier of 1 leaves work values unscaled on the slider, so the 1 to 10000 kJ range maps
	 * directly to positions 1 to 10000.
	 */
	static public final int SLIDER_MULTIPLIER_WORK = 1;								//タイムトライアルの仕事のスライダーの倍値
	static public final int SLIDER_MULTIPLIER_ALPHA = 1000;							//タイムトライアルのα値のスライダーの倍値

																					// AppDefine Wingate
	static public final int INIT_WINGATE_TIME = 30;									//ウインゲートテストのトレーニング時間の初期値（s）
	static public final int MIN_WINGATE_TIME = 5;									//ウインゲートテストのトレーニング時間の下限値（s）
	static public final int MAX_WINGATE_TIME = 90;									//ウインゲートテストのトレーニング時間の上限値（s）

																					// AppDefine Intermittent
	static public final int INIT_INTERMITTENT_TEST_TIME = 10;						//インターミッテントテストのテスト時間の初期値
	static public final int INIT_INTERMITTENT_COUNT = 10;							//インターミッテントテストの回数の初期値（回）
	static public final int INIT_INTERMITTENT_INTERVAL_TIME = 30;					//インターミッテントテストのインターバル時間の初期値（秒）
	static public final int MIN_INTERMITTENT_COUNT = 1;								//インターミッテントテストの回数の下限値（回）
	static public final int MIN_INTERMITTENT_INTERVAL_TIME = 5;						//インターミッテントテストのインターバル時間の下限値（秒）
	static public final int MAX_INTERMITTENT_TEST_TIME = 120;						//インターミッテントテストのテスト時間の上限値
	static public final int MAX_INTERMITTENT_COUNT = 30;							//インターミッテントテストの回数の上限値（回）
	static public final int MAX_INTERMITTENT_INTERVAL_TIME = 600;					//インターミッテントテストのインターバル時間の上限値（秒）

																					// AppDefine Customize
	static public final float MIN_WEIGHT = 30.0f;									//体重の下限値（kg）
	static public final float INIT_WEIGHT = 60.0f;									//体重の初期値（kg）
	static public final float MAX_WEIGHT = 140.0f;									//体重の上限値（kg）
	/**
	 * Data type indices run 0 to 5; each DATA_TYPE_MASK_* value below is 1 shifted left by the
	 * matching index. For example, TORQUE is index 1 and mask 0x2, and HEART_RATE is index 5 and
	 * mask 0x20.
	 */
	static public final int DATA_TYPE_PROGRAM = 0;									//データ種別＝プログラム
	static public final int DATA_TYPE_TORQUE = 1;									//データ種別＝トルク
	static public final int DATA_TYPE_REVOLUTION = 2;								//データ種別＝回転数
	static public final int DATA_TYPE_CALORIE = 3;									//データ種別＝カロリー
	static public final int DATA_TYPE_PEDAL = 4;									//データ種別＝ペダル回転数
	static public final int DATA_TYPE_HEART_RATE = 5;								//データ種別＝心拍数
	/**
	 * Masks are single bits and can be OR-ed together: torque plus revolution gives 0x2 | 0x4 =
	 * 0x6. A value is tested by AND-ing it with a mask, and DATA_TYPE_MASK_NIL (0) turns every
	 * type off.
	 */
	static public final int DATA_TYPE_MASK_PROGRAM = 0x1;							//プログラム転送を有効
	static public final int DATA_TYPE_MASK_TORQUE = 0x2;							//トルクを有効
	static public final int DATA_TYPE_MASK_REVOLUTION = 0x4;						//回転数を有効
	static public final int DATA_TYPE_MASK_CALORIE = 0x8;							//カロリーを有効
	static public final int DATA_TYPE_MASK_PEDAL = 0x10;							//１分間のペダル回転数を有効
	static public final int DATA_TYPE_MASK_HEART_RATE = 0x20;						//心拍数を有効
	static public final int DATA_TYPE_MASK_NIL = 0x0;								//すべて無効

	/**
	 * This program time is in minutes, while most other training times in this class are in
	 * seconds; 10.0 here means ten minutes.
	 */
	static public final float INIT_CUSTOMIZE_PROGRAM_TIME = 10.0f;				//カスタマイズモードの最初に表示するトレーニング時間（分）
	static public final float INIT_CUSTOMIZE_TORQUE = 1.0f;						//カスタマイズモードの最初に表示するトルク値
	static public final float INIT_INTERVAL_INTERVAL_TORQUE = 0.5f;				//インターバルモードのデフォルトのトルク
	static public final float INIT_WATT_CUSTOMIZE_POWER = 100.0f;				//ワットカスタマイズモードの最初に表示するパワー値（W）
	static public final float INIT_WATT_CUSTOMIZE_PROGRAM_TIME = 10.0f;				//ワットカスタマイズモードの最初に表示するトレーニング時間

																					// AppDefine Modify
	static public final int SLIDER_MULTIPLIER_TORQUE = 10;							//トルクのスライダーの倍値（Nm→）
	static public final int SLIDER_MULTIPLIER_POWER = 10;							//パワーのスライダーの倍値（W→）
	static public final int SLIDER_MULTIPLIER_WATT_TORQUE = 10;						//ワット制御画面でのトルクのスライダーの倍値（Nm→）
	static public final int SLIDER_MULTIPLIER_WEIGHT = 10;							//体重のスライダーの倍値（kg→）

																					// AppDefine Customize, Interval
	static public final int INIT_INTERVAL_COUNT = 8;								//インターバルデータの回数の初期値（回）
	static public final int INIT_INTERVAL_TIME = 20;								//インターバルデータの時間の初期値（秒）
	static public final int MIN_INTERVAL_COUNT = 2;									//インターバルデータの回数の下限値（回）
	static public final int MIN_INTERVAL_TIME = 1;									//インターバルデータの時間の下限値（秒）
	static public final int MAX_INTERVAL_COUNT = 100;								//インターバルデータの回数の上限値（回）
	static public final int MAX_INTERVAL_TIME = 3600;								//インターバルデータの時間の上限値（秒）

																					// AppDefine Customize, Interval, Power
	static public final float MIN_INTERVAL_INTERVAL_TORQUE = 0.0f;					//インターバルデータのインターバル時間のトルクの下限値（Nm）
	/**
	 * Torque during the rest part of an interval may be 0 up to 13 Nm; the default from
	 * INIT_INTERVAL_INTERVAL_TORQUE (0.5) lies inside this range.
	 */
	static public final float MAX_INTERVAL_INTERVAL_TORQUE = 13.0f;					//インターバルデータのインターバル時間のトルクの上限値（Nm）


																					// AppDefine Customize, Interval, Interval
	static public final int INIT_INTERVAL_INTERVAL_TIME = 20;						//インターバルデータのインターバル時間の初期値（秒）
	static public final int MIN_INTERVAL_INTERVAL_TIME = 1;							//インターバルデータのインターバル時間の下限値（秒）
	static public final int MAX_INTERVAL_INTERVAL_TIME = 3600;						//インターバルデータのインターバル時間の上限値（秒）


																					// AppDefine Settings, GyroControl
	static public final String DEFAULT_THAT_NAME = "0000";							//無効なテストＩＤの名前

																					// AppDefine PowerAnalysis
	static public final int INIT_POWER_ANALYSIS_TIME = 60;							//パワー分析テスト時間の初期値（秒）
	static public final int MIN_POWER_ANALYSIS_TIME = 5;							//パワー分析テスト時間の下限値（秒）
	static public final int MAX_POWER_ANALYSIS_TIME = 300;							//パワー分析テスト時間の上限値（秒）
	static public final int INIT_POWER_ANALYSIS_GRAPH_SCALE = 3;					//パワーグラフの目盛りの初期値（数値＝区間）
	static public final int MAX_POWER_ANALYSIS_GRAPH_SCALE = 5;						//パワーグラフの目盛りの上限値（数値＝区間）
	static public final float INIT_POWER_ANALYSIS_TORQUE = 1.0f;					//パワー分析の抵抗値の初期値（N）
	static public final float MIN_POWER_ANALYSIS_TORQUE = 0.1f;						//パワー分析の抵抗値の下限値（N）

																					// AppDefine PowerAnalysis, Graph
	static public float MAX_TORQUE_FINISHER_FINISHING_TIME  = 10.0f;			//フィニッシングタイムの上限値
	static public float MIN_TORQUE_FINISHER_FINISHING_TIME  = 3.0f;			//フィニッシングタイムの下限値
	static public float INIT_TORQUE_FINISHER_FINISHING_TIME  = 5.0f;				//フィニッシングタイムの初期値
	/**
	 * Rising and finishing torque values are bounded to 0.0 to 1.0 and both start at the midpoint
	 * 0.5.
	 */
	static public final float MAX_TORQUE_FINISHER_RISING_TORQUE  = 1.0f;			//ライジングトルク値の上限値
	static public final float MIN_TORQUE_FINISHER_RISING_TORQUE  = 0.0f;			//ライジングトルク値の下限値
	static public final float INIT_TORQUE_FINISHER_RISING_TORQUE  = 0.5f;			//ライジングトルク値の初期値
	static public final float MAX_TORQUE_FINISHER_FINISHING_TORQUE  = 1.0f;			//フィニッシングトルク値の上限値
	static public final float MIN_TORQUE_FINISHER_FINISHING_TORQUE  = 0.0f;			//フィニッシングトルク値の下限値
	static public final float INIT_TORQUE_FINISHER_FINISHING_TORQUE  = 0.5f;		//フィニッシングトルク値の初期値

	/**
	 * Goal types are 0, 1 and 2. GOAL_TYPE_COUNT is 3, so a loop with index < GOAL_TYPE_COUNT
	 * visits every valid type.
	 */
	static public final int GOAL_TYPE_WORK								= 0;		//目標タイプ＝仕事
	static public final int GOAL_TYPE_DISTANCE							= 1;		//目標タイプ＝距離
	static public final int GOAL_TYPE_TIME								= 2;		//目標タイプ＝時間
	static public final int GOAL_TYPE_COUNT								= 3;		//目標タイプの数
	/**
	 * The invalid goal type reuses the count (3), one past the last valid type, so any check for
	 * index < GOAL_TYPE_COUNT rejects it.
	 */
	static public final int GOAL_TYPE_INVALID							= GOAL_TYPE_COUNT;		//無効な目標タイプな値

	/**
	 * The heart-rate control toast stays visible for 5000 ms, that is 5 seconds.
	 */
	static public final int HR_CONTROL_MESSAGE_APPEAR_TIME = 5000;				// 心拍コントロールのトーストの表示時間

	/**
	 * Heart-rate states use 0 for valid and negative numbers for problems: -1 invalid, -2 error,
	 * -3 sensor disconnected.
	 */
	static public final int HEART_RATE_STATE_VALID = 0;
	static public final int HEART_RATE_STATE_ERROR = -2;
	static public final int HEART_RATE_STATE_SENSOR_DISCONNECT = -3;
	static public final int INVALID_HEART_RATE = -1;
	/**
	 * The invalid state shares the value -1 with INVALID_HEART_RATE, so a heart-rate field that
	 * holds -1 reads the same as this state.
	 */
	static public final int HEART_RATE_STATE_INVALID = INVALID_HEART_RATE;
	/**
	 * Buffer size of 20 entries for heart-rate calculation.
	 */
	static public final int HEART_RATE_CALCLATOR_BUFFER_SIZE = 20;

	/**
	 * Both heart-rate timing values are floats in milliseconds: 60000 is one minute and 15000 is
	 * fifteen seconds.
	 */
	static public final float INIT_PHYSICAL_FITNESS_HATE_RATE_TIME = 60000.0f;
	static public final float INIT_PHYSICAL_FITNESS_HATE_RATE_MAX_OVERTIME = 15000.0f;
	static public final int MAX_RECORDING_TIME = 10800;

	/**
	 * Sound indices run 0 to 5 without gaps, so each one can serve directly as an array index.
	 */
	static public final int SOUND_INDEX_COUNTDOWN = 0;
	static public final int SOUND_INDEX_COUNTDOWN_FINAL = 1;
	static public final int SOUND_INDEX_WHISTLE = 2;
	static public final int SOUND_INDEX_PITCH = 3;
	static public final int SOUND_INDEX_FINAL_WHISTLE = 4;
	static public final int SOUND_INDEX_WARNING = 5;
	/**
	 * The sound count is taken from the last index plus one, giving 6. A new sound added after
	 * WARNING needs this expression moved to the new last index.
	 */
	static public final int SOUND_RESOURCE_COUNT = SOUND_INDEX_WARNING + 1;

	/**
	 * The countdown wait is 4000 ms, which is four seconds, and the starting wait is 500 ms.
	 */
	static public final float COUNTDOWN_WAIT_TIME = 4000.0f;
	static public final float COUNTDOWN_STARING_WAIT_TIME = 500.0f;
	static public final float COUNTDOWN_TORQUE = 10.0f;

	/**
	 * Language codes are checked against this two-entry array; "ja" is also the default when no
	 * entry matches.
	 */
	static public final String COUNTRY_CODE[] = { "ja", "en" };					// 言語を判断するときの国名コード
	static public final String DEFAULT_COUNTRY_CODE = "ja";						// デフォルトの国名コード

	//*****************************************************************************
	//
	// 独自定義アプリ領域
	//
	//*****************************************************************************

	// 定数.モード一覧
	static public final int MODE_TORQUE_CONTROL = 0;	// トルクコントロール
	static public final int MODE_WATT_CONTROL = 1;		// ワットコントロール
	static public final int MODE_HR_CONTROL = 2;		// 心拍コントロール
	static public final int MODE_CUSTOMIZE = 3;			// カスタマイズ
	static public final int MODE_POWER_TEST = 4;		// パワーテスト

	static public final int MODE_NIL = 255;				// 無効なモード

	static public final int MODE_WINGATE = 5;			// ウインゲート
	static public final int MODE_TIME_TRIAL = 6;		// タイムトライアル
	static public final int MODE_INTERMITTENT = 7;		// 間欠テスト
	static public final int MODE_POWER_ANALYSIS = 8;	// パワー分析
	static public final int MODE_INTERVAL = 9;			// インターバル

	static public final int MODE_WATT_CUSTOMIZE = 10;	// ワットカスタマイズ

	static public final int MODE_PHYSICAL_FITNESS = 11;	// 体力測定モード
	static public final int MODE_STEP_PHYSICAL_FITNESS = 12;		// 階段昇降能力

	/**
	 * MODE_SIZE is the last mode plus one, which is 13, so arrays indexed by mode need 13 slots. A
	 * new mode after MODE_STEP_PHYSICAL_FITNESS needs this expression updated.
	 */
	static public final int MODE_SIZE = (1 + MODE_STEP_PHYSICAL_FITNESS);	// モード＝モードの数

	/**
	 * These override constants are aliases with the same values as MODE_CUSTOMIZE (3) and
	 * MODE_PHYSICAL_FITNESS (11), not new modes.
	 */
	static public final int OVERRIDE_MODE_CUSTOMIZE = MODE_CUSTOMIZE;	// トレーニングモード＝カスタマイズ
	static public final int OVERRIDE_MODE_PHYSICAL_FITNESS = MODE_PHYSICAL_FITNESS;	// トレーニングモード＝体力測定

	// 定数.モード名
	static public final String MODE_NAME_TORQUE_CONTROL = "TorqueControl";		// トルクコントロール
	static public final String MODE_NAME_WATT_CONTROL = "WattControl";			// ワットコントロール
	static public final String MODE_NAME_HR_CONTROL = "HRControl";				// 心拍コントロール
	static public final String MODE_NAME_CUSTOMIZE = "Customize";				// カスタマイズ
	static public final String MODE_NAME_POWER_TEST = "PowerTest";				// パワーテスト
	static public final String MODE_NAME_WINGATE = "Wingate";					// ウインゲート
	static public final String MODE_NAME_TIME_TRIAL = "Timetrial";				// タイムトライアル
	static public final String MODE_NAME_INTERMITTENT = "Intermittent";			// 間欠テスト
	static public final String MODE_NAME_POWER_ANALYSIS = "PowerAnalysis";		// パワー分析
	static public final String MODE_NAME_INTERVAL = "Interval";					// インターバル
	static public final String MODE_NAME_WATT_CUSTOMIZE = "WattCustomize";		// ワットカスタマイズ

	static public final String MODE_NAME_PHYSICAL_FITNESS = "PhysicalFitness";		// 体力測定モード
	static public final String MODE_NAME_STEP_PHYSICAL_FITNESS = "StepPhysicalFitness";		// 階段昇降能力

	// 定数.ファイルカテゴリ一覧
	static public final int FILE_CATEGORY_NIL = -1;								// 無効値
	/**
	 * FILE_CATEGORY_START shares 0 with FILE_CATEGORY_PROGRAM_CUSTOMIZE. Program categories take 0
	 * to 6 and data categories take 7 to 16.
	 */
	static public final int FILE_CATEGORY_START = 0;							// 開始
	static public final int FILE_CATEGORY_PROGRAM_CUSTOMIZE = 0;				// カスタマイズ
	static public final int FILE_CATEGORY_PROGRAM_POWER_TEST = 1;				// パワーテスト
	static public final int FILE_CATEGORY_PROGRAM_INTERVAL = 2;					// インターバル
	static public final int FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST = 3;	// 間欠テスト
	static public final int FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE = 4;   // ワットカスタマイズ
	static public final int FILE_CATEGORY_PROGRAM_WINGATE = 5;					// ウイングゲート
	static public final int FILE_CATEGORY_PROGRAM_POWER_ANALYSIS = 6;		// パワー分析
	static public final int FILE_CATEGORY_DATA_CUSTOMIZE = 7;				// カスタマイズ（データテーブル）
	/**
	 * Data category values are not declared in numeric order: interval is 8, intermittent 9, time
	 * trial 10, Wingate 11, power test 12, power analysis 13 and watt customize 14. Any new value
	 * must avoid these.
	 */
	static public final int FILE_CATEGORY_DATA_TIMETRIAL_TEST = 10;		// タイムトライアルテスト（データファイル）
	static public final int FILE_CATEGORY_DATA_INTERVAL = 8;				// インターバル（データファイル）
	static public final int FILE_CATEGORY_DATA_INTERMITTENT_TEST = 9;	// 間欠テスト（データテーブル）
	static public final int FILE_CATEGORY_DATA_POWER_TEST = 12;			// パワーテスト（データファイル）
	static public final int FILE_CATEGORY_DATA_POWER_ANALYSIS = 13;	// パワー分析
	static public final int FILE_CATEGORY_DATA_WINGATE_TEST = 11;				// ウインゲートテスト（データファイル）
	static public final int FILE_CATEGORY_DATA_WATT_CUSTOMIZE = 14;				// ワットカスタマイズ（データファイル）

	static public final int FILE_CATEGORY_DATA_PHYSICAL_FITNESS = 15;	// 体力測定結果

	static public final int FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS = 16;	// 階段昇降出力能力測定

	/**
	 * FILE_CATEGORY_END is inclusive and equals the step physical fitness category (16). A new
	 * last category must raise it, or isFileCategory will reject the new one.
	 */
	static public final int FILE_CATEGORY_END = 16;								// 終了

	/**
	 * Preferences (17) is just past FILE_CATEGORY_END, so isFileCategory returns false for it
	 * while isFileCategoryResult returns true.
	 */
	static public final int FILE_CATEGORY_PREFERENCES = 17;						// Preferences

	// 定数.レベル選択
	// 定数.レベル選択.体力レベル
	static public final int INIT_PHYSICAL_FITNESS_LEVEL = 0;						// 体力測定のレベルの初期値
	static public final int MIN_PHYSICAL_FITNESS_LEVEL = 0;						// 体力測定のレベルの下限値
	static public final int MAX_PHYSICAL_FITNESS_LEVEL = 2;						// 体力測定のレベルの上限値
	/**
	 * The level numbers do not follow strength order: NORMAL is 0, LOW is 1 and HIGH is 2. Levels
	 * must be compared by identity, not by size, and the 0 to 2 range holds all three.
	 */
	static public final int PHYSICAL_FITNESS_LEVEL_LOW = 1;						// 体力測定のレベルの低
	static public final int PHYSICAL_FITNESS_LEVEL_NORMAL = 0;					// 体力測定のレベルの中
	static public final int PHYSICAL_FITNESS_LEVEL_HIGH = 2;						// 体力測定のレベルの高

	/**
	 * The list and both program kinds share a maximum of 100 entries.
	 */
	static public final int MAX_PROGRAM_DATA_COUNT = 100;						// リスト.リストのデータの最大値
	static public final int MAX_CUSTOMIZE_TORQUE_PROGRAM_DATA_COUNT = 100;		// カスタマイズ.トルクプログラムのデータの最大数
	static public final int MAX_CUSTOMIZE_POWER_PROGRAM_DATA_COUNT = 100;		// カスタマイズ.パワープログラムのデータの最大数

	// 定数.パワーテスト
	static public final int MIN_POWER_TEST_PROGRAM_DEFAULT_RPM = 100;					// パワーテスト.プログラムデフォルト回転数の下限値
	static public final int MAX_POWER_TEST_PROGRAM_DEFAULT_RPM = 200;					// パワーテスト.プログラムデフォルト回転数の上限値
	static public final int MIN_POWER_TEST_RPM = 0;										// パワーテスト.回転数の下限値
	static public final int MAX_POWER_TEST_RPM = 300;									// パワーテスト.回転数の上限値
	static public final int MIN_POWER_TEST_UNIT_TIME = 1;								// パワーテスト.単位時間の下限値
	/**
	 * A power test unit time may be anything from 1 to 3600, which is up to an hour if the unit is
	 * seconds.
	 */
	static public final int MAX_POWER_TEST_UNIT_TIME = 3600;							// パワーテスト.単位時間の上限値
	static public final int MAX_POWER_TEST_TORQUE_PROGRAM_DATA_COUNT = 100;				// パワーテスト.トルクプログラムのデータの最大数

	// 定数.カロリー
	static public final int INVALID_CALORIE = -1;										// 無効カロリー
	static public final int MIN_CALORIE = 1;											// 最小カロリー
	static public final int MAX_CALORIE = 999;											// 最大カロリー
	static public final int INIT_CALORIE = 200;											// カロリーの初期値

	/**
	 * MODEL_INVALID (-1) is not among the values isModel accepts.
	 */
	static public final int MODEL_INVALID = -1;											// 無効な型式


	// 定数.アセット
	static public final String POWER_TEST_DEFAULT_DATA_LIST_ASSET_PATH = "data/PowerTest/Program/default/list.json";			// デフォルト＝初期値

	// 定数.外部データの名称
	static public final String LIST_EXTENSION = "txt";									// リスト.リストファイルの拡張子（TabText）
	static public final String LIST_FILE_NAME = "list";									// リスト.リストファイル名称
	static public final String BINARY_FILE_EXTENSION = "dat";							// バイナリーファイル.拡張子名（BinaryData）
	static public final String JSON_FILE_EXTENSION = "json";							// プログラムファイル.拡張子名（JSON Data）

	// 定数.パス関連
	static public final String APK_NAME = "bu01";
	/**
	 * The path header reuses APK_NAME, so changing APK_NAME also changes where files are looked
	 * up.
	 */
	static public final String PATH_HEADER = APK_NAME;									// パスのヘッダー部分
	static public final String EXPORT_PATH_HEADER = "OC_LABO";	        				// エクスポートする場合のヘッダー部分

	// 定数.パス関連.ファイル名
	static public final String PREFERENCES_FILE_NAME = "Prefs";							// 共通設定用データファイル名

	static public final String SUPER_THAT_NAME = "OCL084";

	/**
	 * Times for step physical fitness are floats in milliseconds: the minimum pedal rate must be
	 * held for 30000 ms, and step switch lighting is sampled over 60000 ms.
	 */
	static public final float INIT_STEP_PHYSICAL_FITNESS_MIN_PEDALS = 40.0f;						// 階段昇降能力出力測定.最小ペダル回転数
	static public final float INIT_STEP_PHYSICAL_FITNESS_MIN_PEDALS_TIME = 30000.0f;			// 階段昇降能力.最小ペダル回転数に達している時間（ms）
	static public final float INIT_STEP_PHYSICAL_FITNESS_STEP_SAMPLING_TIME = 60000.0f;		// ステップペダルセンサスイッチの点灯時間のサンプリング時間（ms）

	// 定数.属性.表示
	static public final int EVENT_FLAG_BMP_HEIGHT = 38;		// イベントフラグの高さ
	static public final int EVENT_FLAG_BMP_WIDTH = 28;		// イベントフラグの幅
	static public final int EVENT_FLAG_BMP_BASE_OFFSET_X = 3;		// イベントフラグのセンター
	static public final int EVENT_FLAG_BMP_BASE_OFFSET_Y = 0;		// イベントフラグのボトム
	static public final int MAX_EVENT_FLAG_COUNT = 40;		// イベントフラグの最大数

	// 定数.ＴＩＭＥＦＯＲＭＡＴ
	static public final int TIME_FORMAT_SECOND = 0;		// 秒
	static public final int TIME_FORMAT_MINUTE_1 = 1;	// 分１桁
	static public final int TIME_FORMAT_PROGRAM = 2;	// プログラム
	static public final int TIME_FORMAT_INTER_RESULT = 3;	// 間欠テスト
	static public final int TIME_FORMAT_POWER_TEST_RESULT = 4;	// パワーテスト

	public static final int TIME_FORMAT_MINUTE_SECOND = 5;	// 分秒形式で表示　例：0:00
	public static final int TIME_FORMAT_WINGATE_RESULT = 6;	// ウインゲートテスト
	public static final int TIME_FORMAT_HEART_RATE = 7;	// 心拍

	// 定数.タイムトライアルのトルク表現形式
	static public final int TIMETRIAL_TORQUE_TYPE_POWER = 0;
	static public final int TIMETRIAL_TORQUE_TYPE_TORQUE = 1;
	static public final int TIMETRIAL_TORQUE_TYPE_ALPHA = 2;
	static public final int TIMETRIAL_TORQUE_TYPE_COUNT = 3;

	// 定数.インターミッテントテストの結果列数
	static public final int INTER_RESULT_COLUMN_COUNT_PER_CELL = 5;

	// 定数.ウインゲートテストの結果列数
	static public final int WINGATE_RESULT_COLUMN_COUNT_PER_CELL = 6;

	// 定数.ウインゲートテストの結果データ
	static public final int WINGATE_RESULT_DATA_UNIT_MILLIS = 5000;
	static public final int WINGATE_TEST_RESULT_GRAPH_STEP_TIME = 5;
	static public final int WINGATE_TEST_RESULT_GRAPH_CELL_STEPS = 6;

	// 定数.グラフの目盛り
	static public final int MAX_GRAPH_H_SCALE = 2;		// 横
	static public final int INIT_GRAPH_H_SCALE = 0;
	static public final int MAX_GRAPH_V_SCALE = 2;		// 縦
	static public final int INIT_GRAPH_V_SCALE = 0;

	// 定数.心拍コントロール
	static public final int HR_CONTROL_TYPE_FREE = 0;		// 無段階
	static public final int HR_CONTROL_TYPE_DIET = 1;		// ダイエット
	static public final int HR_CONTROL_TYPE_STRENGTH = 2;	// 筋力
	static public final int HR_CONTROL_TYPE_KARVONEN = 3;	// カルボネン法
	static public final int HR_CONTROL_TYPE_SIZE = 4;		// 心拍コントロールのタイプ数
	static public final int INIT_HR_CONTROL_TIME = 2400;	// 心拍コントロールのトレーニング時間の初期値（s）

	/**
	 * Resting heart rate runs 50 to 220 and starts at 70.
	 */
	static public final int MIN_HR_CONTROL_RESTING_HEART_RATE = 50;	// 安静時心拍数.下限値
	static public final int MAX_HR_CONTROL_RESTING_HEART_RATE = 220;	// 安静時心拍数.上限値
	static public final int INIT_HR_CONTROL_RESTING_HEART_RATE = 70;	// 安静時心拍数.初期値

	// 定数.心拍コントロール・無段階
	static public final int MIN_HEART_RATE = 75;	// 心拍数.下限値
	static public final int MAX_HEART_RATE = 220;	// 心拍数.上限値
	static public final int INIT_TARGET_HEART_RATE = 100;	// 目標心拍数.初期値
	static public final int INIT_MAX_HEART_RATE = 150;		// 最大心拍数の初期値
	// 定数.心拍コントロール・ダイエット
	static public final int MIN_HR_CONTROL_DIET_INTENSITY = 40;	// ダイエット強度.下限値
	static public final int MAX_HR_CONTROL_DIET_INTENSITY = 65;	// ダイエット強度.上限値
	static public final int INIT_HR_CONTROL_DIET_INTENSITY = 60;	// ダイエット強度.初期値
	// 定数.心拍コントロール・筋力
	static public final int MIN_HR_CONTROL_STRENGTH_INTENSITY = 70;	// 筋力強度.下限値
	static public final int MAX_HR_CONTROL_STRENGTH_INTENSITY = 80;	// 筋力強度.上限値
	static public final int INIT_HR_CONTROL_STRENGTH_INTENSITY = 75;	// 筋力強度.初期値

	// 定数.心拍コントロール・カルボネン
	static public final int MIN_HR_CONTROL_KARVONEN_INTENSITY = 40;	// カルボネン強度.下限値
	static public final int MAX_HR_CONTROL_KARVONEN_INTENSITY = 90;	// カルボネン強度.上限値
	static public final int INIT_HR_CONTROL_KARVONEN_INTENSITY = 70;	// カルボネン強度.初期値

																				// Mode HR Control, PhysicalFitness
	static public final int MIN_HR_CONTROL_PROPER_RPM_RANGE = 0;	// 適正rpmの範囲の下限値（rpm）
	static public final int MAX_HR_CONTROL_PROPER_RPM_RANGE = 10;	// 適正rpmの範囲の上限値（rpm）
	static public final int INIT_HR_CONTROL_PROPER_RPM_RANGE = 5;	// 適正rpmの範囲の初期値（rpm）


	static public final int MIN_HR_CONTROL_PROPER_RPM = 40;	// 適正rpmの下限値（rpm）
	static public final int MAX_HR_CONTROL_PROPER_RPM = 240;	// 適正rpmの上限値（rpm）
	static public final int INIT_HR_CONTROL_PROPER_RPM = 60;	// 適正rpmの初期値（rpm）


	// 定数.体力測定
	static public final int INIT_PHYSICAL_FITNESS_MINTIME = 30000;				// 体力測定.測定時間の下限の初期値
	static public final int INIT_PHYSICAL_FITNESS_MAXTIME = 30;					// 体力測定.測定時間の上限の初期値
	static public final float INIT_PHYSICAL_FITNESS_HR100 = 100.0f;				// 体力測定.心拍数100の値の初期値

	static public final float INIT_PHYSICAL_FITNESS_HR150 = 150.0f;				// 体力測定.心拍数150の値の初期値

	/**
	 * Physical fitness requires a 40-rpm minimum pedal rate, held for 60000 ms (one minute).
	 */
	static public final float INIT_PHYSICAL_FITNESS_MIN_PEDALS = 40.0f;				// 体力測定.最小ペダル回転数
	static public final float INIT_PHYSICAL_FITNESS_MIN_PEDALS_TIME = 60000.0f;	// 体力測定.最小ペダル回転数の継続時間（ms）

	/**
	 * Maps a file category to its training mode; the program and data categories of the same mode
	 * give the same answer. Time trial, physical fitness and step physical fitness have only data
	 * categories. No category maps to torque, watt or heart-rate control, so those modes are never
	 * returned. For example, 7 gives MODE_CUSTOMIZE (3), while 17 logs an error and gives MODE_NIL
	 * (255).
	 */
	static public int getModeWithFileCategory(int category) {
		// The start value and the default branch both give MODE_NIL, so any category the switch
		// does not list ends up there.
		int mode = MODE_NIL;
		switch (category) {
		case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
		case FILE_CATEGORY_DATA_CUSTOMIZE:
			mode = MODE_CUSTOMIZE;
			break;
			
		case FILE_CATEGORY_PROGRAM_POWER_TEST:
		case FILE_CATEGORY_DATA_POWER_TEST:
			mode = MODE_POWER_TEST;
			break;
			
		case FILE_CATEGORY_PROGRAM_INTERVAL:
		case FILE_CATEGORY_DATA_INTERVAL:
			mode = MODE_INTERVAL;
			break;
			
		case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
		case FILE_CATEGORY_DATA_INTERMITTENT_TEST:
			mode = MODE_INTERMITTENT;
			break;
			
		case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
		case FILE_CATEGORY_DATA_WATT_CUSTOMIZE:
			mode = MODE_WATT_CUSTOMIZE;
			break;
			
		case FILE_CATEGORY_PROGRAM_WINGATE:
		case FILE_CATEGORY_DATA_WINGATE_TEST:
			mode = MODE_WINGATE;
			break;
			
		case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
		case FILE_CATEGORY_DATA_POWER_ANALYSIS:
			mode = MODE_POWER_ANALYSIS;
			break;
			
		case FILE_CATEGORY_DATA_TIMETRIAL_TEST:
			mode = MODE_TIME_TRIAL;
			break;
			
		case FILE_CATEGORY_DATA_PHYSICAL_FITNESS:
			mode = MODE_PHYSICAL_FITNESS;
			break;
			
		case FILE_CATEGORY_DATA_STEP_PHYSICAL_FITNESS:
			mode = MODE_STEP_PHYSICAL_FITNESS;
			break;
			
		default:
			// The rejected category number goes into the error log, then MODE_NIL is returned
			// rather than an exception thrown, so callers must check for 255.
			MethodLog.e(StringTool.format("カテゴリ(%d)が不当または未対応", category));
			mode = MODE_NIL;
			break;
		}
		return mode;
	}
	
	/**
	 * PROGRAM_TYPE_NIL (-1) sits outside the two real types, 0 and 1.
	 */
	static public final int PROGRAM_TYPE_NIL = -1;		// 無効なプログラムタイプ
	static public final int PROGRAM_TYPE_TORQUE = 0;	// トルクプログラム
	static public final int PROGRAM_TYPE_POWER = 1;		// パワープログラム

	/**
	 * Only program categories (0 to 6) have a program type. Watt customize (4) gives
	 * PROGRAM_TYPE_POWER and the other six give PROGRAM_TYPE_TORQUE. A data category such as 8
	 * logs an error and returns PROGRAM_TYPE_NIL (-1).
	 */
	static public int getProgramTypeWithFileCategory(int category) {
		int type = PROGRAM_TYPE_NIL;
		switch (category) {
		case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
		case FILE_CATEGORY_PROGRAM_POWER_TEST:
		case FILE_CATEGORY_PROGRAM_INTERVAL:
		case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
		case FILE_CATEGORY_PROGRAM_WINGATE:
		case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
			type = PROGRAM_TYPE_TORQUE;
			break;
		case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
			type = PROGRAM_TYPE_POWER;
			break;
		default:
			MethodLog.e(StringTool.format("不当なファイルカテゴリ(%d)", category));
			type = PROGRAM_TYPE_NIL;
			break;
		}
		return type;
	}
	/**
	 * Simply negates isFileCategoryProgram, so anything outside 0 to 6 counts as a result: valid
	 * data categories, but also -1, 17 and any other number. Callers needing a real category
	 * should also call isFileCategory.
	 */
	static public boolean isFileCategoryResult(int category) {
		return false == isFileCategoryProgram(category);
	}
	/**
	 * True only for the power test (1), interval (2) and intermittent (3) program categories;
	 * every data category returns false.
	 */
	static public boolean hasProgramCategoryInterval(int category) {
		return (	(	FILE_CATEGORY_PROGRAM_POWER_TEST == category)
				||	(	FILE_CATEGORY_PROGRAM_INTERVAL == category)
				||	(	FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST == category)  );
	}
	/**
	 * Checks the inclusive range START to END, 0 to 16, so NIL (-1) and PREFERENCES (17) both
	 * fail.
	 */
	static public boolean isFileCategory(int category) {
		return (category >= FILE_CATEGORY_START && category <= FILE_CATEGORY_END);
	}
	/**
	 * Lists all seven program categories, 0 to 6, case by case rather than as a range. A new
	 * program category must be added here and in the two mapping methods above, or it will be
	 * treated as a result.
	 */
	static public boolean isFileCategoryProgram(int category) {
		boolean is = false;
		switch (category) {
		case FILE_CATEGORY_PROGRAM_CUSTOMIZE:
		case FILE_CATEGORY_PROGRAM_POWER_TEST:
		case FILE_CATEGORY_PROGRAM_INTERVAL:
		case FILE_CATEGORY_PROGRAM_INTERMITTENT_TEST:
		case FILE_CATEGORY_PROGRAM_WINGATE:
		case FILE_CATEGORY_PROGRAM_POWER_ANALYSIS:
		case FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE:
			is = true;
			break;
		default:
			break;
		}
		return is;
	}
	/**
	 * Only the disconnected (-3) and invalid (-1) states count as fatal. The error state (-2) and
	 * the valid state (0) return false.
	 */
	static public boolean isHeartRateStateFatal(int state) {
		return (	(HEART_RATE_STATE_SENSOR_DISCONNECT == state)
				||	(HEART_RATE_STATE_INVALID == state)		);
	}
	/**
	 * True only for the three declared model IDs, 0, 1 and 2; MODEL_INVALID and any other number
	 * return false.
	 */
	static public boolean isModel(int model){
		return ((MODEL_POSEIDON == model)
				|| (MODEL_FUZIN_RAIZIN == model)
				|| (MODEL_FUZIN_RAIZIN_PRO == model));
	}
	// 定数.メーター角度インデックス
	static public final int METER_DEGREE_INDEX_MIN = 0;		// トルクメーター
	static public final int METER_DEGREE_INDEX_MAX = 2;		// トルクメーター
	static public final int METER_DEGREE_INDEX_INIT = 0;		// トルクメーター

	/**
	 * Used as a ratio: applied to a 10 Nm torque it gives 6 Nm.
	 */
	static public final float POWER_TEST_MIDDLE_POWER_TRAINING_TORQUE_RATIO = 0.6f;			// 中出力トレーニングのトルク

	// 定数.
	static public final int MAX_FILE_INFO_COUNT = 0x03e8;		// ファイル情報の最大数
}
