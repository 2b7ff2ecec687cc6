/*
 * Runs the heart rate control workout screen. onCreate builds the graph, fills the heart rate
 * editor from stored values, and works out the proper cadence band and the metronome interval.
 * startWarmingup creates or resets the HRControlTorqueController with the stored gender, age and
 * target heart rate and the hardware's maximum power. During a ride, powerControl plays the
 * metronome, asks the controller for power by time and scales it down at low cadence.
 * onChangeRevolution shows a caption once cadence has stayed on one side of the band for five
 * seconds, and editor callbacks store target changes and pass them to the controller.
 */
package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import android.content.res.Resources;
import android.os.Bundle;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.SoundManager;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.HRControlValues;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.view.meter.MeterView;
import jp.co.altenor.bu01a.view.runeditor.heartrate.HeartRateEditor;

public final class RunActivity extends GraphRunBaseActivity
    implements
        MeterView.OnPushSoundSwitchListener,
        HeartRateEditor.OnChangeTargetHeartRateListener, HeartRateEditor.OnShouldStartChangeMaxHeartRateListener,
        InputController.OnFinishListener
{
    
    /**
     * 目標心拍数編集ビュー。
     */
    private HeartRateEditor _heartRateEditor;

    /**
     * 回転数が範囲外の時にメーターに表示するメッセージ。
     * メータービューキャプションとして表示する。
     */
    private String[] _meterMessageArray;
    /**
     * Index into _meterMessageArray of the caption now shown; 1 is the null entry. Comparing
     * against it avoids rewriting a caption that has not changed.
     */
    private int _meterViewCaptionIndex;

    /**
     * メータービュー。
     */
    private MeterView _meterView;

    /**
     * 回転数が外区分となった時間。
     */
    private int _outrangeStartTime;

    /**
     * 外区分の回転数。
     * 正当な範囲の回転数よりも小さければ負、大きければ正。
     * 範囲内なら0。
     */
    private int _outrangeRpmSign;

    /**
     * サウンドマネージャ。
     */
    private SoundManager _soundManager;

    /**
     * 適正回転数の最小値。
     */
    private float _properRpmMin;

    /**
     * 適正回転数の最大値。
     */
    private float _properRpmMax;

    /**
     * 音スイッチ設定。
     */
    private boolean _isSoundOn;

    /**
     * サウンドを鳴らす時間間隔。
     * ミリ秒。
     * 無効値は負数。
     */
    private int _soundPitch;

    /**
     * 次のサウンドを鳴らす時間。
     */
    private int _nextSoundTime;

    /**
     * トルクコントローラ。
     */
    private HRControlTorqueController _torqueController;

    /**
     * ライフサイクルコールバック。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_control_run);

        Values values;
        App app;
        Resources resources;
        ModeDelegate modeDelegate;
        GraphEnv graphEnv;
        int factor;

        values = getValues();
        app = getApp();
        _soundManager = app.getSoundManager();
        app.setCurrentProgramDataList(null);

        resources = getResources();

        // Indexed by _outrangeRpmSign + 1: sign -1 picks the first message, 0 the null caption and
        // 1 the last.
        _meterMessageArray = new String[] {
            resources.getString(R.string.hrControlRpmUpMessage),
            null,
            resources.getString(R.string.hrControlRpmDownMessage)
        };

        modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_HR_CONTROL);
        graphEnv = GraphEnv.create(
            GraphTheme.createRunningGraphTheme(),
            GraphHorizontalEnv.create(
                this,
                modeDelegate.getTimeFormat(),
                GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
                modeDelegate.getGraphCellUnit()),
            GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
            1,
            values);
        graphEnv.setupLayers(new GraphLayerEnv[] {
                GraphLayerEnv.createBorderLayerEnv(1, 2, graphEnv),
                GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
                GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
                GraphLayerEnv.createCursorLayerEnv(4, graphEnv), });
        setGraphEnv(graphEnv);
        
        finishSetup();

        // 各View項目の初期値をセットする。
        _heartRateEditor = getRunView().getRunEditor().getHeartRateEditor();
        _meterView = getMeterView();

        // 最大心拍数を設定する。
        setMaxHeartRate();

        // 計算対象となる適正回転数の設定を行う。
        _properRpmMax = values.getProperRpmValueSet().getValue();
        // The band is centred on the proper rpm value, with the range value on each side; for
        // example 60 and 10 give 50 to 70.
        float properRpmRegion;
        properRpmRegion = values.getProperRpmRangeValueSet().getValue();
        _properRpmMin = _properRpmMax - properRpmRegion;
        _properRpmMax += properRpmRegion;
        _meterView.setRpmRange(_properRpmMin, _properRpmMax);

        // 音設定の初期化を行う。
        _isSoundOn = values.getSoundSwitchValueSet().getValue();
        // The metronome interval is one beat per revolution at the proper rpm, in milliseconds: 60
        // rpm gives 60000 / 60 = 1000. A non-positive rpm gives -1, which turns the sound timing
        // off in powerControl.
        _soundPitch = values.getProperRpmValueSet().getValue();
        _soundPitch = (_soundPitch > 0) ?
            (60 * 1000 / _soundPitch) :
            -1;

        // 運動強度をセットする。
        // 決まった値のみになるようにセットし直す。
        factor = -1;
        // factor stays -1 for types without an intensity, so the base intensity set below is -1 in
        // that case.
        if (HRControlValues.isIntensityEnabled(
                values.getHRControlTypeValueSet().getValue())) {
            factor = values.getIntensityValueSet().getValue();
            _heartRateEditor.setIntensity(factor);
        }

        // ベースとなる運動強度をセットする。
        _heartRateEditor.setBaseIntensity(factor);

        // 目標心拍数の最大最小値のセットを行う。
        _heartRateEditor.setOnChangeTargetHeartRateListener(this);
        _heartRateEditor.setOnShouldStartChangeMaxHeartRateListener(this);
        IntValueSet valueSet = values.getTargetHeartRateValueSet();
        _heartRateEditor.setTargetHeartRateMinMax(valueSet.getMin(), valueSet.getMax());
        _heartRateEditor.setTargetHeartRate(valueSet.getValue());

        // メータービューの音スイッチを入れる。
        _meterView.setSoundSwitchOn(_isSoundOn);
        _meterView.setOnPushSoundSwitchListener(this);
    }

    /*
     * GraphRunBaseActivityの実装
     */


    /**
     * 現在ワットを計算する。
     * @param dataAggregater 中間データ計算クラス。
     * @param time 経過時間。
     * @return ワット。
     */
    @Override
    public float powerControl(DataAggregater dataAggregater, int time) {
        float power;

        // The sound switch only mutes playback. The schedule still advances, so switching the
        // sound back on resumes in step.
        if (dataAggregater.isRecording() && _soundPitch >= 0) {
            // 音を鳴らす設定になっていれば音を鳴らす。
            if (time > _nextSoundTime) {
                if (_isSoundOn) {
                    _soundManager.playSoundWithIndex(AppDefine.SOUND_INDEX_PITCH);
                }

                // 音を鳴らす期限を増やす。
                while (true) {
                    // Advances by whole intervals until past the current time, so beats missed
                    // during a long gap between calls are skipped, not played in a burst.
                    _nextSoundTime += _soundPitch;
                    if (_nextSoundTime > time) {
                        break;
                    }
                }
            }
        }

        // 経過時間からワットを求める。
        power = getPowerAtTime(time);

        // ローラーとの関係からワット計算。
        float rpm;
        rpm = dataAggregater.getRpm();
        // Zero cadence gives zero power. Below 40 rpm, the code finds the coefficient that would
        // give the controller's power at 40 rpm and applies it at the actual rpm.
        if (rpm == 0) {
            power = 0;
        } else if (rpm < 40.0f) {
            float kp;
            kp = CalcTool.createKpWithPowerRpm(power, 40.0f);
            power = CalcTool.createPowerWithKpRpm(kp, rpm);
        }

        return power;
    }

    /**
     * 指定の経過時間でのワットを計算する。
     * @param time 経過時間。
     * @return ワット。
     */
    @Override
    public float getPowerAtTime(int time) {
        // Returns 0 until startWarmingup has created the controller. Each call also steps the
        // controller's state forward.
        return (_torqueController == null)
            ? 0 :
            _torqueController.calculatePower(getDataAggregater(), time);
    }

    /**
     * Running初期化。
     */
    @Override
    protected void startWarmingup() {
        super.startWarmingup();

        // メーターメッセージの保持を初期化する。
        _outrangeRpmSign = 0;
        // Sign 0 with index 1 means in range with no caption, which matches the null caption set
        // here.
        _meterViewCaptionIndex = 1;
        _meterView.setCaption(null);

        // 最大心拍数の変更を不可にする。
        // 記録終了時に再び可能にする。
        _heartRateEditor.setMaxHeartRateChangeEnabled(false);

        // 音鳴らし期限をリセットする。
        _nextSoundTime = 0;

        // トルクコントローラを初期化。
        Values values;

        values = getValues();
        // The controller is created once and reused; setup returns it to warm-up with zero power
        // for each new run.
        if (_torqueController == null) {
            _torqueController = new HRControlTorqueController();
        }
        _torqueController.setup(
            values.getGenderValueSet().getValue(),
            values.getOldValueSet().getValue(),
            values.getTargetHeartRateValueSet().getValue(),
            getApp().getHardwareManager().getHardwareInfo().getMaxPower());
    }

    @Override
    protected void finishRecord(int time, int finishCause) {
        super.finishRecord(time, finishCause);

        // Clearing the caption and re-enabling maximum heart rate changes undo what startWarmingup
        // set for the run.
        _meterView.setCaption(null);

        // 最大心拍数の変更を可能にする。
        _heartRateEditor.setMaxHeartRateChangeEnabled(true);
    }

    /**
     * 目標心拍数を設定する。
     * @param value 目標心拍数。bpm。
     * @return 実際にセットされた目標心拍数。
     */
    private int setTargetHeartRate(int value) {
        Values values;
        IntValueSet valueSet;

        values = getValues();
        valueSet = values.getTargetHeartRateValueSet();
        // The value adjusted by the stored set, not the requested one, is shown, passed to the
        // controller and returned to the editor.
        value = valueSet.setAdjustedValue(value);
        _heartRateEditor.setTargetHeartRate(value);

        if (_torqueController != null) {
            _torqueController.setTargetHeartRate(value);
        }

        // 運動強度を再計算する。
        if (HRControlValues.isIntensityEnabled(values.getHRControlTypeValueSet().getValue())) {
            // Intensity is recomputed with the new target treated as the current heart rate, so
            // the editor shows the percentage that target represents.
            _heartRateEditor.setIntensity(HRControlCalcTool.createIntensity(
                values.getHRControlTypeValueSet().getValue(),
                values.getOldValueSet().getValue(),
                value,
                values.getRestingHeartRateValueSet().getValue()));
        }

        return value;
    }

    /**
     * メーターのキャプションを設定する。
     * 変更要求がある場合のみ実行する。
     */
    private void setMeterViewCaption() {
        int index;

        // Sign -1, 0 and 1 map to index 0, 1 and 2; the caption is written only when the index
        // changes.
        index = _outrangeRpmSign + 1;
        if (index != _meterViewCaptionIndex) {
            _meterViewCaptionIndex = index;
            _meterView.setCaption(_meterMessageArray[index]);
        }
    }

    /*
     * implements HeartRateEditor.OnChangeTargetHeartRateListener
     */

    @Override
    public int onChangeTargetHeartRate(HeartRateEditor heartRateEditor, int heartRate) {
        return setTargetHeartRate(heartRate);
    }

    @Override
    public void onShouldStartChangeMaxHeartRate(HeartRateEditor heartRateEditor) {
        // The editor is refreshed from the stored set in onFinish when this input closes.
        InputHelper.startInputMaxHeartRate(this, getValues().getMaxHeartRateValueSet());
    }

    /**
     * ---------------------------------------------
     *     MeterViewOnPushSoundSwitch
     * ---------------------------------------------
     */

    @Override
    public void onPushSoundSwitchListener(MeterView meterView, boolean soundOn) {
        // 音設定の更新を行う。
        // メモリ設定を記録する。
        _isSoundOn = soundOn;
        // The field is what powerControl checks; the stored set keeps the choice in Values.
        getValues().getSoundSwitchValueSet().setValue(soundOn);
    }

    /**
     * Activity通知。
     * @param dataAggregater 中間データ計算クラス。
     */
    @Override
    public void onChangeRevolution(DataAggregater dataAggregater, int time, float instantRPM, float averageRPM, boolean limit) {
        super.onChangeRevolution(dataAggregater, time, instantRPM, averageRPM, limit);

        if (!dataAggregater.isRecording()) {
            // 記録状態でなければ気にしない。
            return;
        }

        int outrange;

        // Each revolution is checked against the band. Leaving the band, or crossing to its other
        // side, records the start time and sign without a caption. The caption appears only after
        // the same side has held for _MESSAGE_INTERVAL, and returning to the band clears it at
        // once.
        if (instantRPM < _properRpmMin) {
            // 適正回転数よりも小さい。
            outrange = -1;
        } else if (instantRPM > _properRpmMax) {
            // 適正回転数よりも大きい。
            outrange = 1;
        } else {
            // 適正回転数の範囲内。
            if (_outrangeRpmSign != 0) {
                _outrangeRpmSign = 0;
                setMeterViewCaption();
            }
            return;
        }

        if (outrange != _outrangeRpmSign) {
            // 範囲外になった。
            _outrangeRpmSign = outrange;
            _outrangeStartTime = time;
            return;
        }

        // 一定時間経っていたらメッセージ表示をする。
        if ((time - _outrangeStartTime) >= _MESSAGE_INTERVAL) {
            // Example: cadence first goes below the band at 10000, so the up message appears on
            // the first revolution at or after 15000. Later calls leave it alone, because
            // setMeterViewCaption writes only on change.
            setMeterViewCaption();
        }
    }

    /**
     * 最大心拍数を設定する。
     */
    private void setMaxHeartRate() {
        IntValueSet maxHeartRate;
        Values values;

        values = getValues();
        maxHeartRate = values.getMaxHeartRateValueSet();
        // An invalid stored maximum is shown as INVALID_HEART_RATE instead of the set's value.
        _heartRateEditor.setMaxHeartRate(
            maxHeartRate.isInvalid() ? AppDefine.INVALID_HEART_RATE : maxHeartRate.getValue());
    }

    /**
     * 入力コンポーネントの終了通知。
     */
    @Override
    public boolean onFinish(InputController input, boolean isCanceled) {
        boolean result;

        result = super.onFinish(input, isCanceled);

        // Only the maximum heart rate input needs handling here; the editor is refreshed whether
        // or not that input was cancelled.
        switch (input.getIntTag()) {
        case ActivityDefine.INPUT_TAG_MAX_HEART_RATE:
            // 最大心拍数の入力。
            setMaxHeartRate();
            break;
        }

        return result;
    }
    
    @Override protected boolean isTorqueControlPower() {
        return true;
    }

    // abstract implementation
    @Override protected int getOverrideMode() {
        return AppDefine.MODE_HR_CONTROL;
    }

    /**
     * RPM中の詳細表示時間間隔。
     * ミリ秒。
     * 5秒。
     */
    private static final int _MESSAGE_INTERVAL = 5000;

}
