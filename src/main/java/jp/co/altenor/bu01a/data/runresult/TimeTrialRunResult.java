/*
 * Holds the result of a time-trial run: the goal type and target, the alpha, power and torque
 * settings, and the totals taken from a runner (real time, total work and arrival distance). After
 * a run, reflectAfterRecord copies the settings from the Values collection and reflectRunnerResult
 * copies the totals from a TimeTrialResultRunner, which is the runner type _createRunner builds.
 * For totals, the runner's values can be replaced by the goal target when the stop state is 6, 7
 * or 8. createJSON and reflectJSON persist only the settings, writing revision 2 and still reading
 * revision 1. getTextValue and addExportString format these values, passing names they do not
 * handle to the superclass.
 */
package jp.co.altenor.bu01a.data.runresult;

import android.content.res.Resources;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.IndexConverter;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.runresult.runner.TimeTrialResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.lib.org.json.JSONObjectTool;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイムトライアル実行結果データ。
 */
public class TimeTrialRunResult extends RunResult {
    /**
     * Written into the local JSON by createJSON; reflectJSON accepts this value and revision 1 and
     * rejects any other.
     */
    private static final int REVISION = 2;

    //----
    // JSONキー
    //----

    protected static final String JSON_KEY_GOAL_TYPE   = "goalType";
    /**
     * In revision 2 the torque type is stored as a string from IndexConverter table 1, not as an
     * int; revision 1 data has no such key and loads as the alpha type.
     */
    protected static final String JSON_KEY_TORQUE_TYPE = "torqueType";
    protected static final String JSON_KEY_TARGET      = "target";
    protected static final String JSON_KEY_ALPHA       = "alpha";
    /**
     * Power and torque keys exist only in revision 2; revision 1 data loads both as 0.
     */
    protected static final String JSON_KEY_POWER       = "power";
    protected static final String JSON_KEY_TORQUE      = "torque";


    //----
    // 値
    //----

    /**
     * ゴールタイプ。
     */
    private int _goalType;

    /**
     * 目標値。
     */
    private float _target;

    /**
     * α値。
     */
    private float _alpha;

    /**
     * トルクタイプ。
     */
    private int _torqueType;

    /**
     * パワー値。
     */
    private float _power;

    /**
     * トルク値。
     */
    private float _torque;


    /**
     * 積算仕事量計算のために、走行結果の実時間を覚えておく。
     */
    private float _recordTime;

    /**
     * トータル仕事量。
     */
    private float _totalWork;

    /**
     * 到着距離。
     */
    private float _distance;


    /**
     * コンストラクタ。
     */
    protected TimeTrialRunResult() {
        // Fixes the mode for this result type; the constructor is protected, so instances are only
        // created from this package or subclasses.
        super(AppDefine.MODE_TIME_TRIAL);
    }


    /**
     * 値をテキストとして取得。
     * @param dataName 名前。
     * @return テキストを返す。未対応ならnullを返す。
     */
    @Override
    public String getTextValue(String dataName) {
        // Stays null for a null or unknown name so the superclass lookup below handles it.
        String ret = null;

        // Needed because a switch on a null String throws NullPointerException.
        if (dataName != null) {
            switch (dataName) {
            case "TotalWorkJ":
                ret = getTotalWorkJString();
                break;

            case "TotalWorkJPerSecond":
                ret = getTotalWorkJPerSecondString();
                break;

            case "ArrivalTime":
                ret = getMinuteSecondTimeString();
                break;

            case "ArrivalDistance":
                ret = getDistanceString();
                break;

            case "MaxTorque":
                ret = getMaxTorqueString();
                break;

            case "Alpha":
                ret = getAlphaString();
                break;
            }
        }

        if (ret == null) {
            // The superclass handles every name not matched above, and also any matched case whose
            // formatter returned null.
            ret = super.getTextValue(dataName);
        }

        return ret;
    }


    /**
     * 走行記録実時間。
     * @return 実時間を返す。(秒)
     */
    @Override
    public float getTime() {
        // Set only by reflectRunnerResult, so it is 0 until runner totals have been applied; it is
        // not restored by reflectJSON.
        return _recordTime;
    }

    /**
     * total work(仕事量累積値)を取得。
     * @return total workを返す。(J)
     */
    public float getTotalWork() {
        return _totalWork;
    }

    /**
     * total work(仕事量累積値)文字列を取得。
     * @return 整形文字列を返す。(J)
     */
    public String getTotalWorkJString() {
        return ValueTool.createStringFloat("%.1f", getTotalWork());
    }

    /**
     * total work/second を取得。
     * @return 1秒平均の仕事量を返す。(J/s)
     */
    public float getTotalWorkJPerSecond() {
        // Guards against division by zero when no time is recorded, returning 0; e.g. 1200 J over
        // 60 s gives 20.0 J/s.
        return getTime() != 0.0f ? _totalWork / getTime() : 0.0f;
    }

    /**
     * total work/second 文字列を取得。
     * @return 1秒平均の仕事量を返す。(J/s)
     */
    public String getTotalWorkJPerSecondString() {
        return ValueTool.createStringFloat("%.1f", getTotalWorkJPerSecond());
    }

    /**
     * α値を取得。
     * @return α値を取得。
     */
    public float getAlpha() {
        return _alpha;
    }

    /**
     * α値文字列を取得。
     * @return 整形文字列を返す。
     */
    public String getAlphaString() {
        // Formatted with the "%.3f" pattern, three decimals, unlike the one-decimal work values.
        return ValueTool.createStringFloat("%.3f", getAlpha());
    }

    /**
     * トルク値を取得。
     * @return トルク値を返す。 (kp)
     */
    @Override
    public float getKpTorque() {
        // Returns the stored torque setting whatever the torque type is; it stays 0 for data
        // loaded from revision 1.
        return _torque;
    }

    /**
     * パワー値を取得。
     * @return パワー値を返す。(W)
     */
    public float getPower() {
        return _power;
    }

    /**
     * パワー値文字列を取得。
     * @return 整形文字列を返す。(W)
     */
    public String getPowerString() {
        return ValueTool.createStringFloat("%.0f", getPower());
    }

    /**
     * 到着距離。
     * @return 到着距離を返す。(m)
     */
    @Override
    public float getDistance() {
        return _distance;
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return TotalResultRunner.class;
    }

    /**
     * [RunResultImpl]
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // reflectRunnerResult casts its runner to TimeTrialResultRunner, so this must keep
        // creating that type or the cast fails.
        return new TimeTrialResultRunner(exportBuilder, 3);
    }


    /**
     * [RunResultImpl] JSONオブジェクトを作成。
     * @return JSONを返す。失敗時はnullを返す。
     */
    @Override
    public JSONObject createJSON() {
        // createLocalJSON builds the local part tagged with REVISION; a null here aborts the whole
        // export.
        JSONObject output = createLocalJSON(REVISION);
        if (output == null) {
            return null;
        }

        //----
        // ゴールタイプ
        //----

        IndexConverter converter = IndexConverter.getDefault();

        // The goal type is written as a string from IndexConverter table 0. Every put is checked
        // and any failure returns null, so a partly filled object is never returned.
        if (!JSONObjectTool.put(output, JSON_KEY_GOAL_TYPE, converter.getString(0, _goalType))) {
            return null;
        }

        //----
        // トルクタイプ
        //----

        if (!JSONObjectTool.put(output, JSON_KEY_TORQUE_TYPE, converter.getString(1, _torqueType))) {
            return null;
        }

        // Target, alpha, power and torque are stored as numbers; runner totals such as total work
        // and distance are not written here.
        if (!JSONObjectTool.put(output, JSON_KEY_TARGET, _target)) {
            return null;
        }
        if (!JSONObjectTool.put(output, JSON_KEY_ALPHA, _alpha)) {
            return null;
        }
        if (!JSONObjectTool.put(output, JSON_KEY_POWER, _power)) {
            return null;
        }
        if (!JSONObjectTool.put(output, JSON_KEY_TORQUE, _torque)) {
            return null;
        }

        // The base createJSON(output) wraps the local object into the full result JSON.
        JSONObject createdJSON = createJSON(output);
        if (createdJSON == null) {
            return null;
        }

        return createdJSON;
    }

    /**
     * [RunResultImpl] JSONから値を設定。
     * @param jsonObject 読み込み元JSONを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    protected boolean reflectJSON(JSONObject jsonObject) {
        // getLocalJSON pulls this class's local part out of the full JSON; without it nothing is
        // read.
        JSONObject localJSON = getLocalJSON(jsonObject);
        if (localJSON == null) {
            return false;
        }

        int goalType;
        int torqueType;
        float target;
        float alpha;
        float power;
        float torque;

        // The revision decides which keys are read; target and alpha are read the same way for
        // both revisions.
        int localRevision = getLocalRevisionFromLocalJSON(localJSON);
        try {
            target = (float)localJSON.getDouble(JSON_KEY_TARGET);
            alpha  = (float)localJSON.getDouble(JSON_KEY_ALPHA);

            switch (localRevision) {
            case 1:
                // Revision 1 stored the goal type as a raw int, so it is range-checked against 0
                // to GOAL_TYPE_COUNT minus 1.
                goalType = localJSON.getInt(JSON_KEY_GOAL_TYPE);

                if (!((goalType >= 0) && (goalType < AppDefine.GOAL_TYPE_COUNT))) {
                    return false;
                }

                // Revision 1 had no torque type, power or torque, so they default to the alpha
                // type and zero.
                torqueType = AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA;
                power  = 0.0f;
                torque = 0.0f;
                break;

            case REVISION:
                // Revision 2 maps the stored strings back to indices; a negative index for either
                // one rejects the whole load.
                goalType   = getStringIndex(0, localJSON, JSON_KEY_GOAL_TYPE);
                torqueType = getStringIndex(1, localJSON, JSON_KEY_TORQUE_TYPE);

                if (!((goalType >= 0) && (torqueType >= 0))) {
                    return false;
                }

                power  = (float)localJSON.getDouble(JSON_KEY_POWER);
                torque = (float)localJSON.getDouble(JSON_KEY_TORQUE);
                break;

            default:
                MethodLog.d("reflectJSON() リビジョン%dに未対応", localRevision);
                // Any other revision is logged and rejected.
                return false;
            }
        }
        catch (JSONException ex) {
            return false;
        }

        // The superclass part is read only after this class's keys parse, and the fields below are
        // assigned only when both succeed, so a failed load leaves this class's fields unchanged.
        if (!super.reflectJSON(jsonObject)) {
            return false;
        }

        _goalType   = goalType;
        _target     = target;
        _alpha      = alpha;
        _torqueType = torqueType;
        _power      = power;
        _torque     = torque;
        return true;
    }

    /**
     * [RunResultImpl] 記録ボードから名データをセットする、走行後初回呼び出し。
     * @param recordDataSet 記録データセット。
     * @param values 値コレクション。
     * @param hardwareInfo ハードウェア情報。
     *  ランの種類によっては未使用になる可能性に注意。
     */
    @Override
    public void reflectAfterRecord(RecordDataSet recordDataSet, Values values, HardwareInfo hardwareInfo) {
        // The superclass settings are taken first, then this mode's settings.
        super.reflectAfterRecord(recordDataSet, values, hardwareInfo);

        _goalType = values.getGoalTypeValueSet().getValue();
        _alpha    = values.getAlphaValueSet().getValue();

        // ゴールタイプ 0:仕事量 1:距離 2:時間
        switch (_goalType) {
        // The target is read from the value set that matches the goal type; for any other goal
        // type _target keeps its previous value.
        case AppDefine.GOAL_TYPE_WORK:
            _target = values.getWorkValueSet().getValue();
            break;

        case AppDefine.GOAL_TYPE_DISTANCE:
            _target = values.getDistanceValueSet().getValue();
            break;

        case AppDefine.GOAL_TYPE_TIME:
            _target = values.getTimeValueSet().getValue();
            break;
        }

        // All three are copied whatever the torque type is; addExportString later shows only the
        // one that the type selects.
        _torqueType = values.getTimeTrialTorqueTypeValueSet().getValue();
        _power      = values.getPowerValueSet().getValue();
        _torque     = values.getTorqueValueSet().getValue();
    }


    /**
     * [RunResult] 各ランナーから集計データを刷り込む。
     * @param r 刷り込み元ランナーを指定。
     */
    @Override
    protected void reflectRunnerResult(TotalResultRunner r) {
        super.reflectRunnerResult(r);

        // This cast assumes the runner came from _createRunner; any other TotalResultRunner
        // subclass would throw ClassCastException.
        TimeTrialResultRunner ttr = (TimeTrialResultRunner)r;
        // The runner's total time is converted by CalcTool into the seconds that getTime reports.
        _recordTime = CalcTool.convertMillisToSecond(ttr.getTotalTime());

        // The runner's summed work is divided by 1000; e.g. 250000 becomes 250.0, the J value
        // getTotalWork reports.
        _totalWork  = r.getSummarizeWork() / 1000.0f;
        _distance   = r.getDistance();

        // For stop states 6, 7 and 8, a work or distance goal reports exactly its target. For
        // example, a 5000 J goal reports 5000 even if the runner summed 5012. Time goals and other
        // stop states keep the measured totals.
        switch (getStopState().getStopState()) {
        case 6:
        case 7:
        case 8:
            switch (_goalType) {
            case AppDefine.GOAL_TYPE_WORK:
                _totalWork = _target;
                break;

            case AppDefine.GOAL_TYPE_DISTANCE:
                _distance = _target;
                break;
            }

            break;
        }
    }


    /**
     * [RunResultImpl] エクスポート文字列を組み立てる。
     * @param builder エクスポートビルダを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    public boolean addExportString(ExportBuilder builder) {
        //----
        // トルク値
        //----

        int titleId = -1;
        String torque = null;
        int unitId = -1;

        // Picks the title, value and unit for the torque setting from the torque type. Alpha has
        // no unit, so unitId stays -1. An unknown type is logged, torque stays null and the line
        // is left out.
        switch (_torqueType) {
        default:
            MethodLog.e("タイプ%dのコードが記述されていない", _torqueType);
            break;

        case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:
            titleId = R.string.power_title;
            torque  = getPowerString();
            unitId  = R.string.power;
            break;

        case AppDefine.TIMETRIAL_TORQUE_TYPE_TORQUE:
            titleId = R.string.torque_title;
            torque  = getKpTorqueString();
            unitId  = R.string.kp;
            break;

        case AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA:
            titleId = R.string.alpha_exp;
            torque = getAlphaString();
            break;
        }

        // An id of -1 means there is no resource, so an empty string is used instead.
        if (torque != null) {
            Resources resources = builder.getResources();
            String title = "";
            String unit  = "";
            if (titleId >= 0) {
                title = resources.getString(titleId);
            }
            if (unitId >= 0) {
                unit = resources.getString(unitId);
            }
            builder.appendText3Line(title, torque, unit);
        }


        //----
        // ゴールタイプ
        //----

        titleId = -1;
        String goal = null;
        unitId  = -1;

        // The goal line shows the target with one decimal and a unit chosen by goal type; an
        // unknown goal type is logged and the line is left out.
        switch (_goalType) {
        default:
            MethodLog.e("ゴールタイプ(%d)に未対応", _goalType);
            break;

        case AppDefine.GOAL_TYPE_WORK:
            titleId = R.string.goal_0;
            goal    = ValueTool.createStringFloat("%.1f", _target);
            unitId  = R.string.work;
            break;

        case AppDefine.GOAL_TYPE_DISTANCE:
            titleId = R.string.goal_1;
            goal = ValueTool.createStringFloat("%.1f", _target);
            unitId  = R.string.meter;
            break;

        case AppDefine.GOAL_TYPE_TIME:
            titleId = R.string.goal_2;
            goal = ValueTool.createStringFloat("%.1f", _target);
            unitId  = R.string.second;
            break;
        }

        if (goal != null) {
            Resources resources = builder.getResources();
            String unit  = null;
            if (unitId  >= 0) {
                unit  = resources.getString(unitId);
            }

            // The title joins the common goal title and the per-type title as "title:type".
            String title = String.format("%s:%s",
                    resources.getString(R.string.goal_title),
                    resources.getString(titleId)
            );

            builder.appendParameter1Line(title, goal, unit);
        }

        //----
        // ここから共通
        //----


        // ミケーシ角度表示
        addMechaExportString(builder);

        // トータル仕事量
        builder.appendParameter1Line(R.string.totalWork_title, getTotalWorkJString(), R.string.totalWorkJ);


        // 1s平均仕事量
        builder.appendParameter1Line(R.string.totalWorkPerSecond_title, getTotalWorkJPerSecondString(), R.string.totalWorkPerSecond);

        // 最高回転AVE回転
        addMaxRpmExportString(builder);
        // The common lines below are exported for every torque and goal type, in this order.
        addAverageRpmExportString(builder);

        // 最大パワー
        builder.appendParameter1Line(R.string.maxLoad_title, getMaxPowerString(), R.string.power);

        // 到着時間
        builder.appendParameter1Line(R.string.arrivalTime_title, getMinuteSecondTimeString());

        // 到着距離
        builder.appendParameter1Line(R.string.arrivalDistance_title, getDistanceString(), R.string.meter);

        // Always reports success; none of the steps above can fail this method.
        return true;
    }
}
