/*
 * Sets the resistance for a heart rate controlled ride through three phases, stepped by elapsed
 * time. setup restarts warm-up, in which power rises in ten-second steps over five minutes toward
 * a target power taken from gender, age and target heart rate. Reaching the target heart rate
 * switches to feedback control, which corrects power every twenty seconds from the heart rate's
 * level and trend. If warm-up times out, penalty control starts at the target power and adds more
 * every ten seconds until the target heart rate is reached. Every power change passes through
 * setPower's clamp.
 */
package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.aggregater.DataAggregater;

/**
 * 心拍数コントロールモードのトルクコントローラ。
 */
public class HRControlTorqueController {

    /**
     * 心拍数コントロールでワットの更新を行う間隔。
     * ミリ秒。
     */
    private static final int HEART_RATE_CONTROL_PITCH_MILLIS = 20 * 1000;

    /**
     * 心拍数コントロール開始時に現在のワットに掛ける割合。
     * %。
     */
    private static final int HEART_RATE_CONTROL_WATT_MULTIPLIER_PERCENT = 80;

    /**
     * ペナルティコントロール時に付加するワットの割合。
     * セグメント毎の付加値。
     * 倍率。
     */
    private static final float PENALTY_CONTROL_SEGMENT_WATT_MULTIPLIER = 0.025f;

    /**
     * ペナルティコントロール時の付加を行う間隔。
     */
    private static final int PENALTY_CONTROL_SEGMENT_TIME = 10 * 1000;

    /**
     * ウォーミングアップ時のセグメントタイム。
     */
    private static final int WARMING_UP_SEGMENT_TIME = 10 * 1000;

    /**
     * ウォーミングアップの時間。
     */
    private static final int WARMING_UP_TIME = 5 * 60 * 1000;

    /**
     * ウォーミングアップフェーズ。
     */
    private static final int PHASE_WARMING_UP = 1;

    /**
     * 心拍数コントロールフェーズ。
     */
    private static final int PHASE_HEART_RATE_CONTROL = 2;
    
    /**
     * ペナルティーコントロールフェーズ。
     */
    private static final int PHASE_PENALTY_CONTROL = 3;

    /**
     * 目標心拍数。
     */
    private int _targetHeartRate;

    /**
     * ワットの最大値。
     */
    private float _maxPower;
    
    /**
     * 設定年齢。
     */
    private int _old;

    /**
     * 設定性別。
     */
    private int _gender;

    /**
     * 現在のワット。
     */
    private float _power = -1.0f;

    // MARK: For Normal Control
    
    /**
     * 目標心拍数に対する目標パワー。
     */
    private float _targetPower;
    
    /**
     * コントロールフェーズ。
     */
    private int _phase;
    
    /**
     * 次に処理を行う時間。
     * ウォーミングアップ・心拍数コントロール・ペナルティコントロールで使う。
     */
    private int _nextTime;

    /**
     * ウォーミングアップの単位目標心拍数あたりのワット。
     * 毎ウォーミングアップ開始時に初期化される。
     * 倍率。
     */
    private float _multiplier;
    
    // MARK: For Heart Rate Control

    /**
     * 直近の心拍数。
     * ループ内で上書きしていく。
     */
    private float _heartRate;

    /**
     * コンストラクタ。
     */
    public HRControlTorqueController() {
    }

    /**
     * 設定変更を行う。
     * @param gender 性別。
     * @param old 年齢。
     * @param targetHeartRate 目標心拍数。
     * @param maxPower ワットの最大値。
     */
    public void setup(int gender, int old, int targetHeartRate, int maxPower) {
        // Any gender other than 0 or 1 is treated as 0, and age is clamped to 0..80 before it
        // feeds the warm-up multiplier.
        if (gender != 0 && gender != 1) {
            gender = 0;
        }
        
        if (old <= 0) {
            old = 0;
        } else if (old > 80) {
            old = 80;
        }

        _gender = gender;
        _old = old;
        _targetHeartRate = targetHeartRate;
        _maxPower = maxPower;

        // Each setup restarts warm-up with zero power, so setup must run before calculatePower.
        // Before that, _phase is 0, no branch runs and the initial -1 is returned.
        initWarmingUp();
    }

    /**
     * 目標心拍数を設定する。
     * @param targetHeartRate 目標心拍数。
     */
    public void setTargetHeartRate(int targetHeartRate) {
        _targetHeartRate = targetHeartRate;

        // Only warm-up caches a value derived from the target. The other phases read
        // _targetHeartRate directly on their next step.
        switch (_phase) {
        case PHASE_WARMING_UP:
            targetHeartRateChangedOnWarmingUp();
            break;

        case PHASE_HEART_RATE_CONTROL:
            // 何も行わない。
            break;

        case PHASE_PENALTY_CONTROL:
            // 何も行なわない。
            break;
        }
    }

    /**
     * ワットの値を計算する。
     * @param dataAggregater 現在データ。と各値の集計。
     * @param time 経過時間。
     * @return 制御進行に伴うワットの値。
     */
    public float calculatePower(DataAggregater dataAggregater, int time) {
        switch (_phase) {
        case PHASE_WARMING_UP:
            doWarmingUp(dataAggregater, time);
            break;

        case PHASE_HEART_RATE_CONTROL:
            doHeartRateControl(dataAggregater, time);
            break;

        case PHASE_PENALTY_CONTROL:
            doPenaltyControl(dataAggregater, time);
            break;
        }

        return _power;
    }

    /**
     * ウォーミングアップを初期化する。
     * 性別と年齢から倍率を求め、目標パワーを計算してパワーを0にする。
     */
    private void initWarmingUp() {
        _phase = PHASE_WARMING_UP;
        _nextTime = WARMING_UP_SEGMENT_TIME;
        // The multiplier is a gender-specific linear function of age, divided by 75 percent of the
        // maximum heart rate for that age. Multiplying it by the target heart rate gives the
        // warm-up target power.
        _multiplier = (_gender != 1) ?
            (-1.17f * _old + 171.15f) :
            (-0.85f * _old + 108.63f);
        _multiplier /= CalcTool.createHRmax(_old) * 0.75f;
        targetHeartRateChangedOnWarmingUp();
        setPower(0);
    }

    /**
     * ウォーミングアップ中の目標心拍数変更をする。
     */
    private void targetHeartRateChangedOnWarmingUp() {
        _targetPower = _targetHeartRate * _multiplier;
    }

    /**
     * ウォーミングアップを行う。
     * 目標心拍数に達したら心拍数コントロールへ、時間切れならペナルティコントロールへ移る。
     * 5分間でセグメント毎に目標パワーまでワットを上げていく。
     * @param dataAggregater 現在データ。
     * @param time 経過時間。
     */
    private void doWarmingUp(DataAggregater dataAggregater, int time) {
        // The timeout is checked before the heart rate, so at five minutes penalty control starts
        // even if the target was reached. The immediate doPenaltyControl call then applies the
        // penalty power and can switch to heart rate control in the same step.
        if (time >= WARMING_UP_TIME) {
            // タイムアップしたら。
            initPenaltyControl();
            doPenaltyControl(dataAggregater, time);
            return;
        }

        float heartRate;

        heartRate = dataAggregater.getHeartRate();
        if (heartRate >= _targetHeartRate) {
            // 目標心拍数に達したら。
            initHeartRateControl(dataAggregater, time);
            return;
        }

        if (time < _nextTime) {
            // セグメントタイムに達していなければなにもしない。
            return;
        }

        int segment;

        // Power becomes the share of the target power reached by whole segments. Example: with a
        // target power of 100 at time 34000, segment 3 gives 100 * 30000 / 300000 = 10 watts, and
        // the next step is due at 40000.
        segment = time / WARMING_UP_SEGMENT_TIME;
        log(String.format("segment %d", segment));
        setPower(_targetPower * (segment * WARMING_UP_SEGMENT_TIME) / (float)WARMING_UP_TIME);

        // 次のセグメントタイム計算。
        _nextTime = WARMING_UP_SEGMENT_TIME * (segment + 1);
    }
    
    /**
     * 心拍数コントロールを初期化する。
     * 直近の心拍数を保持した後、パワーを落とした状態でスタートする。
     * @param dataAggregater 現在データ。
     * @param time 経過時間。
     */
    private void initHeartRateControl(DataAggregater dataAggregater, int time) {
        _phase = PHASE_HEART_RATE_CONTROL;
        log("heartRate");
        _heartRate = dataAggregater.getHeartRate();
        
        // 次の確認時間。
        _nextTime = time + HEART_RATE_CONTROL_PITCH_MILLIS;
        
        // On entry, power drops to 80 percent of its current value; for example 50 watts become
        // 40.
        setPower(_power * (float)HEART_RATE_CONTROL_WATT_MULTIPLIER_PERCENT / 100.0f);
    }


    /**
     * 心拍数コントロールを行う。
     * 定期的に目標心拍数との差からパワーを修正する。
     * @param dataAggregater 入力クラス。
     * @param time 経過時間。
     */
    private void doHeartRateControl(DataAggregater dataAggregater, int time) {
        // The loop catches up when several twenty-second checks have passed since the last call.
        // Each pass reads the same current heart rate, so after the first pass the trend term is
        // zero.
        while (time >= _nextTime) {
            // 次の心拍数で確認すべきポイントに到達。
            // 微分っぽく処理。
            float deltaRate = _heartRate;
            _heartRate = dataAggregater.getHeartRate();
            // deltaRate equals (new - target) + (new - old): how far the rate is above target plus
            // how much it rose since the last check. Example: old 125, new 130 and target 128 give
            // 2 + 5 = 7, so power drops by 7 watts; a rate below target and falling raises power.
            deltaRate = _heartRate * 2 - deltaRate - _targetHeartRate;
            setPower(_power - deltaRate);

            // 次の時間に更新。
            _nextTime += HEART_RATE_CONTROL_PITCH_MILLIS;
        }
    }

    /**
     * ペナルティーコントロールを初期化する。
     * パワーを目標パワーにした状態でスタートする。
     */
    private void initPenaltyControl() {
        _phase = PHASE_PENALTY_CONTROL;
        log("penalty");
        // _nextTime is pinned to the end of warm-up and is not advanced, so every call from then
        // on recomputes the penalty power from elapsed time.
        _nextTime = WARMING_UP_TIME;
        setPower(_targetPower);
    }
    
    /**
     * ペナルティーコントロールを行う。
     * 目標心拍数に達するまで、経過時間に応じて負荷を付加する。
     * @param dataAggregater 入力クラス。
     * @param time 経過時間。
     */
    private void doPenaltyControl(DataAggregater dataAggregater, int time) {
        if (time >= _nextTime) {
            // ペナルティのタイミングに達していたら。
            int penaltySegment;

            // Each full ten seconds past warm-up adds 2.5 percent of the target power; at 330000
            // ms, segment 3 gives the target power * 1.075.
            penaltySegment = (time - WARMING_UP_TIME) / PENALTY_CONTROL_SEGMENT_TIME;
            setPower(_targetPower + _targetPower * PENALTY_CONTROL_SEGMENT_WATT_MULTIPLIER * penaltySegment);
        }

        // チェックをする。
        if (dataAggregater.getHeartRate() >= _targetHeartRate) {
            // 目標心拍数に達したら。
            initHeartRateControl(dataAggregater, time);
        }
    }

    /**
     * 現在設定値を設定する。
     * 最大値もしくは最小値でクランプする。
     * @param power 設定値。
     */
    private void setPower(float power) {
        // A large downward correction therefore stops at 0, and a large upward one stops at
        // _maxPower.
        if (power < 0) {
            power = 0;
        } else if (power > _maxPower) {
            power = _maxPower;
        }
        if (_power != power) {
            log(String.format("power %f", power));
        }
        _power = power;
    }

    /**
     * ログ出力用。
     * 現在は何も出力しない。
     * @param str 出力文字列。
     */
    private void log(String str) {
    }

}
