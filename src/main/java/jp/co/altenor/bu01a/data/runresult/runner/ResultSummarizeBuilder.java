/*
 * Accumulates runner values tick by tick and, each time the runner's slice end crosses a window
 * boundary, publishes figures for that window: rpm, power, program power, torque, heart rate with
 * a combined state, work and an event flag. setup chooses by bit mask which figures to gather, and
 * begin sets the window length and clears the results. tick is meant to be called once per runner
 * slice after next returns true, and it calls summary whenever a boundary is reached. Each summary
 * replaces the previous window's figures rather than adding to them, then resets the temporary
 * sums.
 */
package jp.co.altenor.bu01a.data.runresult.runner;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;

/**
 * 
 * RunnerからRunのまとめデータを生成する機能<br>
 * <br>
 * setupで生成するデータの種類を指定する<br>
 *
 */
public class ResultSummarizeBuilder {

	/** 回転数(最大回転数、平均回転数) */
	public static final int DATA_TYPE_MASKS_ANY_RPM = 0x06;

	/** パワー */
	public static final int DATA_TYPE_MASKS_ANY_POWER = 0x38;

	/** 最大パワー */
	public static final int DATA_TYPE_MASKS_MAX_POWER = 0x30;

	/** イベント */
	public static final int DATA_TYPE_MASK_EVENT = 0x400;

	/** 仕事量(消費カロリー) */
	public static final int DATA_TYPE_MASKS_ANY_WORK = 0x80;



	/** パワーあるいは仕事量 */
	public static final int DATA_TYPE_MASKS_CONTAINS_POWER = DATA_TYPE_MASKS_ANY_POWER | DATA_TYPE_MASKS_ANY_WORK;


	/**
	 * 心拍数状態 無効 <br>
	 */
	private static final byte HEART_RATE_STATE_MASK_INVALID = 0x01;


	/**
	 * 心拍数状態 エラー <br>
	 */
	private static final byte HEART_RATE_STATE_MASK_ERROR = 0x02;


	/**
	 * 心拍数状態 センサー未接続時間あり <br>
	 */
	private static final byte HEART_RATE_STATE_MASK_SENSOR_DISCONNECT = 0x04;



	/** 生成するデータの種類を示すビットマスクの値(DATA_TYPE_MASK_XXX) */
	private int _dataTypeMask;

	private int _progIndex;
	private int _step;



	/** 最大回転数 */
	private float _maxRpm;

	/** 平均回転数 */
	private float _averageRpm;

	/** 最大パワー */
	private float _maxPower;

	/** 平均パワー */
	private float _averagePower;

	/** 最大パワー時刻 */
	private int _maxPowerTime;


	/** プログラムパワーの最大パワー */
	private float _progMaxPower;

	/** 平均心拍数 */
	private float _averageHeartRate;



	/** 心拍数状態 */
	private short _heartRateState;


	/** 仕事量 */
	private float _work;






	/** 最大トルク */
	private float _maxTorque;



	/** イベントあり */
	private boolean _isEventExists;



	/** 回転数の足し算 */
	private double _addedRpm;

	/** パワーの足し算 */
	private double _addedPower;

	/** 対象時間帯の最大回転数 */
	private float _tempMaxRpm;

	/** 対象時間帯の最大パワー */
	private float _tempMaxPower;

	/** 対象時間帯のプログラムパワーの最大パワー */
	private float _tempProgMaxPower;

	/** 心拍数の足し算 */
	private double _addedHeartRate;


	/** 対象時間帯の最大トルク */
	private float _tempMaxTorque;



	/** 算出データのカウント数 */
	private int _addCount;

	/** サマライズ時間の長さ(ミリ秒) */
	private int _summerizeTimeAdd;

	/** 次にサマライズを実行する時刻(ミリ秒) */
	private int _nextSummarizeTime;

	/** 対象時間帯の最大パワーの時刻(ミリ秒) */
	private int _tempMaxPowerTime;


	/** 心拍数状態の値 */
	private byte _heartRateStateMask;




	/** 対象時間帯のイベントフラグ */
	private boolean _isTempEventExists;





	/**
	 * 回転数を生成するか否かを返す<br>
	 * 
	 * @return 回転数を生成するか否か
	 */
	public boolean isContainRpm() {return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_RPM) != 0);}

	/**
	 * パワーを生成するか否かを返す<br>
	 * 
	 * @return パワーを生成するか否か
	 */
	public boolean isContainPower() {return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_POWER) != 0);}

	/**
	 * 消費カロリーを生成するか否かを返す<br>
	 * 
	 * @return 消費カロリーを生成するか否か
	 */
	public boolean isContainCalorie() {return ((_dataTypeMask & DATA_TYPE_MASKS_ANY_WORK) != 0);}


	/**
	 * 生成するデータの種類を示すビットマスクの値を取得する<br>
	 * <br>
	 * 
	 */
	protected int getDataTypeMask() {
		return _dataTypeMask;
	}


	public int getProgramIndex() {
		return _progIndex;
	}
	public void setProgramIndex(final int progIndex) {
		_progIndex = progIndex;
	}



	public int getStep() {
		return _step;
	}



	public void setStep(final int step) {
		_step = step;
	}




	/**
	 * 最大回転数を取得する<br>
	 * <br>
	 * 
	 */
	public float getMaxRpm() {return _maxRpm;}

	/**
	 * 平均回転数を取得する<br>
	 * <br>
	 * 
	 */
	public float getAverageRpm() {return _averageRpm;}


	/**
	 * 最大パワーを取得する<br>
	 * <br>
	 * 
	 */
	public float getMaxPower() {return _maxPower;}

	/**
	 * 平均パワーを取得する<br>
	 * <br>
	 * 
	 */
	public float getAveragePower() {return _averagePower;}


	/**
	 * 最大パワー時刻(ミリ秒)を取得する<br>
	 *
	 */
	public int getMaxPowerTime() {return _maxPowerTime;}




	/**
	 * プログラムパワーの最大値を取得する<br>
	 * 
	 */
	public float getProgramMaxPower() {return _progMaxPower;}



	/**
	 * 平均心拍数を取得する<br>
	 * <br>
	 * 
	 */
	public float getAverageHeartRate() {return _averageHeartRate;}







	/**
	 * 心拍数状態を取得する<br>
	 * <br>
	 * 
	 */
	public short getHeartRateState() {return _heartRateState;}



	public float getWorkKJ(){return (_work / 1000);}


	public float getWorkJ(){return _work;}


	/**
	 * 最大トルクを取得する
	 */
	public float getMaxTorque() {return _maxTorque;}



	/**
	 * イベントが存在するか否かを取得する<br>
	 * <br>
	 * 
	 */
	public boolean isEventExists() {return _isEventExists;}






	/**
	 * サマライズデータ取得のセットアップ<br>
	 * <br>
	 * runnerによりtickを回している最中に、指定したデータ要素における<br>
	 * サマライズ時間帯内での値を生成する<br>
	 * <br>
	 * @param dataTypeMask 生成するデータの種類を示すビットマスクの値(DATA_TYPE_MASK_XXX)
	 */
	public void setup(
		final int	dataTypeMask
	) {
		_dataTypeMask = dataTypeMask;
	}



	private void resetSummary() {
		_addedRpm = 0;
		_addedPower = 0;
		_addedHeartRate = 0;
		_tempMaxRpm = 0;
		_tempMaxPower = 0;
		_tempProgMaxPower = 0;
		_tempMaxTorque = 0;
		_addCount = 0;
		_tempMaxPowerTime = 0;
		_heartRateStateMask = 0x00;
		_isTempEventExists = false;
	}




	/**
	 * サマライズの準備処理を行う<br>
	 * 
	 * @param runner runner
	 * @param unitSummarizeTime 単位時間(ミリ秒単位)
	 */
	public void begin(final ResultRunner runner, final int unitSummarizeTime) {

		// The first window closes when the runner's slice end reaches one window length; with a
		// unit of 60000, that is the tick whose slice ends at 60000 ms.
		_summerizeTimeAdd = unitSummarizeTime;
		_nextSummarizeTime = unitSummarizeTime;


		resetSummary();


		_maxRpm = 0;
		_maxPower = 0;
		_progMaxPower = 0;
		_maxTorque = 0;
		_work = 0;
		_maxPowerTime = 0;






		_isEventExists = false;



	}



	/**
	 * runnerの現在の値を加算し、サマライズ時刻に達していればサマライズを行う<br>
	 * <br>
	 * 戻り値：サマライズが実行されたか否か<br>
	 * 
	 * @param runner 1段階(1区切り時間内)に対する情報を持つrunner
	 * 
	 */
	public boolean tick(final ResultRunner runner) {

		final int nowTime = runner.getNowMillis();


		if ((_dataTypeMask & DATA_TYPE_MASKS_ANY_RPM) != 0) {

			final float rev = runner.getRevolution();

			// 最大回転数
			if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_MAX_RPM) != 0) {
				if (rev > _tempMaxRpm) _tempMaxRpm = rev;
			}

			// 平均回転数
			if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_AVERAGE_RPM) != 0) {
				_addedRpm += rev;
			}

		}


		// パワー
		if ((_dataTypeMask & (DATA_TYPE_MASKS_ANY_POWER | DATA_TYPE_MASKS_ANY_WORK)) != 0) {

			final float realPower = runner.getPower();

			// Power is summed whenever either power or work is requested, because work is derived
			// from this sum.
			_addedPower += realPower;

			// maxPower
			if ((_dataTypeMask & DATA_TYPE_MASKS_MAX_POWER) != 0) {
				if (realPower > _tempMaxPower) {
					_tempMaxPower = realPower;
					// nowTime is the slice end, so the recorded time marks the end of the peak
					// slice.
					_tempMaxPowerTime = nowTime;
				}
			}


		}


		// プログラムパワー
		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_PROGRAM_MAX_POWER) != 0) {

			float progPower = runner.getProgramPower();

			if (progPower > _tempProgMaxPower) _tempProgMaxPower = progPower;

		}





		// トルク
		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_MAX_TORQUE) != 0) {

			float torque = runner.getTorque();

			if (torque > _tempMaxTorque) _tempMaxTorque = torque;

		}






		// 心拍数
		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_AVERAGE_HEART_RATE) != 0) {

			// 心拍数データのエラー種類
			int type = runner.getHeartRateState();
			// States are OR-ed into a window mask so that one bad tick marks the whole window; a
			// valid state adds no bit.
			switch (type) {

				case AppDefine.HEART_RATE_STATE_ERROR:
					_heartRateStateMask |= HEART_RATE_STATE_MASK_ERROR;
					break;

				case AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT:
					_heartRateStateMask |= HEART_RATE_STATE_MASK_SENSOR_DISCONNECT;
					break;

				case AppDefine.HEART_RATE_STATE_INVALID:
					_heartRateStateMask |= HEART_RATE_STATE_MASK_INVALID;
					break;

			}

			// Added on every tick whatever the state, but the average is only published when the
			// window mask stays clear.
			_addedHeartRate += runner.getHeartRate();

		}


		// イベント
		if ((_dataTypeMask & DATA_TYPE_MASK_EVENT) != 0) {
			// Combined, so a window reports an event if any of its ticks had one.
			_isTempEventExists |= runner.isEventExists();
		}


		// Counts the ticks in the current window; every average divides by this count.
		_addCount++;





		// サマライズ時間間隔ごとにサマリを実行する(nowTimeがサマリ時刻以上になったら実行する)

		if (_summerizeTimeAdd <= 0) return false;

		boolean isExecuted = false;


		// Runs once for each boundary the slice end has reached, moving the next boundary forward
		// each time. When one slice crosses two boundaries, the second summary finds _addCount at
		// 0 and publishes nothing. Example: with a 1000 ms window and the next boundary at 1000, a
		// slice ending at 2500 moves the boundary to 2000 and then to 3000.
		while (true){

		if (nowTime >= _nextSummarizeTime) {

		} else{

			break;
		}

			_nextSummarizeTime += _summerizeTimeAdd;

			summary(runner);

			isExecuted = true;

		}


		return isExecuted;

	}





	/**
	 * サマライズ処理をする<br>
	 * <br>
	 * 
	 * @param runner 1区切り時間内の情報を持つrunner
	 * @return サマライズしたか否か(加算データがない場合はfalse)
	 */
	public boolean summary(final ResultRunner runner) {

		// If no ticks arrived since the last summary, every published figure stays unchanged.
		if (_addCount == 0) return false;

		// Max values are copied whether or not their bit is set; figures that were not requested
		// stay at 0.
		_maxRpm = _tempMaxRpm;
		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_AVERAGE_RPM) != 0) {
			_averageRpm = (float)(_addedRpm / _addCount);
		}

		_maxPower = _tempMaxPower;
		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_AVERAGE_POWER) != 0) {
			_averagePower = (float)(_addedPower / _addCount);
		}

		_maxPowerTime = _tempMaxPowerTime;

		_progMaxPower = _tempProgMaxPower;




		if ((_dataTypeMask & DATA_TYPE_MASKS_ANY_WORK) != 0) {
			// Work is this window's power sum times the slice length in seconds. Example: 60 ticks
			// of 200 with 1000 ms slices give 200*60*1000/1000 = 12000, which getWorkKJ reads as
			// 12.
			_work = (float)(_addedPower * runner.getUnitMillis() / 1000.0);
		}






		if ((_dataTypeMask & RunResultDefine.DATA_TYPE_MASK_AVERAGE_HEART_RATE) != 0) {

			// The average is refreshed only when no tick was flagged. Otherwise the previous
			// window's average stays and the state reports the problem: sensor disconnect takes
			// precedence over error, and error over invalid.
			if(_heartRateStateMask==0){

				_averageHeartRate = (float) (_addedHeartRate / _addCount);

				_heartRateState = AppDefine.HEART_RATE_STATE_VALID;							// 心拍異常なし

			} else if ((_heartRateStateMask & HEART_RATE_STATE_MASK_SENSOR_DISCONNECT) != 0) {

				_heartRateState = AppDefine.HEART_RATE_STATE_SENSOR_DISCONNECT;		// センサー未接続時間ありを優先して設定

			} else if ((_heartRateStateMask & HEART_RATE_STATE_MASK_ERROR) != 0) {

				_heartRateState = AppDefine.HEART_RATE_STATE_ERROR;					// 心拍エラー

			} else {

				_heartRateState = AppDefine.HEART_RATE_STATE_INVALID;				// 心拍無効

			}

		}






		_maxTorque =_tempMaxTorque;



		_isEventExists = _isTempEventExists;



		// Clears only the window sums and temporary values; the published figures stay until the
		// next summary.
		resetSummary();




		return true;

	}

}
