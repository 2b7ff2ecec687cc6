/*
 * Watches pedaling RPM during a run and warns when it stays below a threshold, ending the record
 * if it stays low too long. start() moves the controller from idle to startup, and setRpm() moves
 * it to drive once a non-lap sample reaches the threshold. In drive, the first low sample records
 * a base time, and later low samples or setTime() ticks go through _setTime(). That method
 * switches to warning after 2000 ms, sets the meter caption and repeats the warning sound, and
 * after 7000 ms finishes the record and stops. A lap returns drive or warning to startup and
 * clears the caption, and reset() returns to idle.
 */
package jp.co.altenor.bu01a;

import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.view.meter.MeterView;

//==============================
//ローリング警告コントローラクラス

public class RollingWarningController {

	//--------
	//private定数
	private static final byte PHASE_IDLE = 0;
	private static final byte PHASE_STARTUP = 1;
	private static final byte PHASE_DRIVE = 2;
	private static final byte PHASE_WARNING = 3;
	private static final byte PHASE_OVER = 4;
	/**
	 * These durations are measured from _baseMillis, the time RPM first fell below the threshold.
	 * The warning starts at 2000 ms, the sound repeats every 1000 ms after that, and the run fails
	 * at 7000 ms.
	 */
	private static final int WARNING_MILLIS = 2000;
	private static final int SOUND_MILLIS = 1000;
	private static final int FAILURE_MILLIS = 7000;

	//--------
	//privateインスタンス変数
	private RunBaseActivity _activity;

	//--------
	//privateインスタンス変数
	private int _thresholdRpm = 40;
	private byte _phase = PHASE_IDLE;
	/**
	 * A value of -1 means no low-RPM period is being timed.
	 */
	private int _baseMillis;
	/**
	 * Holds the elapsed duration at which the next warning sound is due.
	 */
	private int _soundMillis;

	//==============================
	//パブリックインスタンス初期化

	//コンストラクタ
	public RollingWarningController (RunBaseActivity activity) {

		_activity = activity;

		reset();

	}

	//==============================
	//パブリックインスタンスメソッド

	//--------
	//リセットする

	public void reset () {

		_phase = PHASE_IDLE;
		_baseMillis = -1;

	}

	//--------
	//しきい値RPMを設定する。

	public void setThresholdRpm (int thresholdRpm) {

		// Zero or negative thresholds are ignored, and the previous value stays.
		if (thresholdRpm <= 0) {
			return;
		}

		_thresholdRpm = thresholdRpm;

	}

	//--------
	//計測を開始する。
	//ローリング開始。

	public void start () {

		// Acts only from idle, so calling it again mid-run does not rewind to startup.
		if (_phase == PHASE_IDLE) {
			_phase = PHASE_STARTUP;
		}

	}

	//--------
	//時刻を設定する。
	//ローリング中警告。

	public void setTime (int millis, boolean lap) {

		// Time ticks alone cannot start a warning; setRpm must first record a low sample.
		if (_baseMillis < 0) {
			return;
		}

		if (lap) {

			switch (_phase) {

			case PHASE_DRIVE:
			case PHASE_WARNING:

				_phase = PHASE_STARTUP;
				_baseMillis = -1;

				_setMeterCaption(-1);

				break;

			}

			return;

		}

		_setTime(millis);

	}

	//--------
	//RPMを設定する。
	//ローリング開始・終了・警告。

	public void setRpm (int millis, int rpm, boolean lap) {

		switch (_phase) {

		case PHASE_STARTUP:

			// The controller stays in startup until a non-lap sample reaches the threshold, for
			// example 40 RPM with the default.
			if (lap || rpm < _thresholdRpm) {
				break;
			}

			_phase = PHASE_DRIVE;

			break;

		case PHASE_DRIVE:
		case PHASE_WARNING:

			if (lap) {

				_phase = PHASE_STARTUP;
				_baseMillis = -1;

				_setMeterCaption(-1);

				break;

			}

			if (rpm < _thresholdRpm) {

				// The first low sample only marks the base time; later low samples are measured
				// against it.
				if (_baseMillis < 0) {
					_baseMillis = millis;
				}
				else {
					_setTime(millis);
				}

			}
			else {

				// RPM back at or above the threshold cancels the warning, clears the caption and
				// stops timing.
				if (_phase == PHASE_WARNING) {

					_phase = PHASE_DRIVE;

					_setMeterCaption(-1);

				}

				_baseMillis = -1;

			}

			break;

		}

	}

	//==============================
	//privateインスタンスメソッド

	//--------
	//時刻を設定する

	private void _setTime (int millis) {

		// For example, with a base of 10000 and millis of 12500, the duration is 2500, which is at
		// least 2000. The phase becomes warning, and _soundMillis becomes 2500, so the
		// fall-through plays the sound at once.
		int duration = millis - _baseMillis;

		switch (_phase) {

		case PHASE_DRIVE:

			if (duration < WARNING_MILLIS) {
				break;
			}

			_phase = PHASE_WARNING;

			_soundMillis = duration;

			_setMeterCaption(R.string.hrControlRpmUpMessage);

			//そのまま警告処理へ

		case PHASE_WARNING:

			// Once the phase is over and the base is -1, setRpm and setTime no longer act, and
			// start() needs reset() first.
			if (duration >= FAILURE_MILLIS) {

				DataAggregater aggregater = _activity.getDataAggregater();
				if (aggregater != null) {
					aggregater.finishRecord(5);
				}

				_baseMillis = -1;
				_phase = PHASE_OVER;

				break;

			}

			if (duration >= _soundMillis) {

				_activity.getApp().getSoundManager()
						.playSoundWithIndex(AppDefine.SOUND_INDEX_WARNING);

				// A sound at 2500 ms schedules the next one at 3500 ms.
				_soundMillis = duration + SOUND_MILLIS;

			}

			break;

		}

	}

	//--------
	//メータのキャプションを設定する

	private void _setMeterCaption (int captionResId) {

		MeterView meterView = _activity.getMeterView();
		// If there is no meter view, the caption is not set.
		if (meterView == null) {
			return;
		}

		meterView.setCaption(captionResId);

	}

}
