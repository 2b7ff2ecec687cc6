/*
 * Holds the result of a Wingate run: the run time, load weight and watt torque. These are set from
 * Values after a run, or restored from JSON. The kp torque is not stored but computed on demand
 * from weight and watt torque through CalcTool, and the Nm torque is derived from it. Both feed
 * the export line. createProgramDataList rebuilds a flat program from the same three settings plus
 * the base torque limit, and isProgramDataListCreatable reports that this is possible.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.program.list.FlatProgramDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.WingateResultRunner;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ウィンゲート実行結果データ。
 */
public class WingateRunResult extends GraphDataRunResult {
    /**
     * Written by createJSON; reflectJSON reads the keys without checking the revision.
     */
    private static final int REVISION = 1;


    //----
    // JSONキー
    //----

    private static final String JSON_KEY_TIME         = "time";
    private static final String JSON_KEY_WEIGHT       = "weight";
    private static final String JSON_KEY_WATT_TORQUE  = "wattTorque";


    //----
    // 値
    //----

    /**
     * 走行時間(s)。
     */
    private int _time;

    /**
     * 負荷(kp)。
     */
    private float _weight;

    /**
     * ワットトルク。
     */
    private float _wattTorque;



    /**
     * コンストラクタ。
     */
    public WingateRunResult() {
        super(AppDefine.MODE_WINGATE);
    }


    /**
     * トルク値を取得。
     * @return トルク値を返す。 (kp)
     */
    @Override
    public float getKpTorque() {
        // Recomputed on every call from weight and watt torque, so it follows any change to either
        // field.
        return CalcTool.createKpWithWeightWattTorque(_weight, _wattTorque);
    }

    /**
     * トルク値を取得。
     * @return トルク値を返す。(Nm)
     */
    public float getNmTorque() {
        // Derived from the kp value, so it depends on the same two fields.
        return CalcTool.convertKpToNm(getKpTorque());
    }

    /**
     * 走行記録実時間。
     * @return 実時間を返す。(秒)
     */
    @Override
    public float getTime() {
        // This is the configured run time, an int widened to float, not a time measured by the
        // runner.
        return _time;
    }

    /**
     * 負荷(kp)を取得。
     * @return 重さを返す。(kp)
     */
    @Override
    public float getWeight() {
        return _weight;
    }

    /**
     * ワットトルクを取得。
     * @return 負荷を返す。(kp*s/m)
     */
    public float getWattTorque() {
        return _wattTorque;
    }


    /**
     * 走行結果からプログラムデータリストを作成。
     * @return プログラムデータリストを返す。
     */
    @Override
    public ProgramDataList createProgramDataList() {
        // Built from the stored settings and the base torque limit, not from the recorded graph
        // data.
        return FlatProgramDataList.createWingateProgramDataList(_time, _weight, _wattTorque, getTorqueLimit());
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return WingateResultRunner.class;
    }

    /**
     * [RunResultImpl]
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // The runner class reported by getRunnerClass must match the class created here.
        return new WingateResultRunner(exportBuilder, 7);
    }


    /**
     * JSONオブジェクトを作成。
     * @return JSONを返す。失敗時はnullを返す。
     */
    @Override
    public JSONObject createJSON() {
        JSONObject output = createLocalJSON(REVISION);
        if (output == null) {
            return null;
        }

        try {
            // org.json rejects NaN or infinite numbers with JSONException, which makes this method
            // return null.
            output.put(JSON_KEY_TIME,        _time);
            output.put(JSON_KEY_WEIGHT,      _weight);
            output.put(JSON_KEY_WATT_TORQUE, _wattTorque);
        }
        catch (JSONException ex) {
            return null;
        }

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
        JSONObject localJSON = getLocalJSON(jsonObject);
        if (localJSON == null) {
            return false;
        }

        int   time;
        float weight;
        float wattTorque;

        try {
            // All three keys are required; a missing or non-numeric value throws JSONException and
            // the load fails.
            time         = localJSON.getInt(JSON_KEY_TIME);
            weight       = (float)localJSON.getDouble(JSON_KEY_WEIGHT);
            wattTorque   = (float)localJSON.getDouble(JSON_KEY_WATT_TORQUE);
        }
        catch (JSONException ex) {
            return false;
        }

        // The superclass part is read only after these keys parse, and the fields are assigned
        // only when both succeed, so a failed load leaves this class's fields unchanged.
        if (!super.reflectJSON(jsonObject)) {
            return false;
        }

        _time        = time;
        _weight      = weight;
        _wattTorque  = wattTorque;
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
        super.reflectAfterRecord(recordDataSet, values, hardwareInfo);

        // The settings are copied from Values after the superclass has taken its own part.
        _time       = values.getTimeValueSet().getValue();
        _weight     = values.getWeightValueSet().getValue();
        _wattTorque = values.getWattTorqueValueSet().getValue();
    }


    /**
     * [RunResultImpl] エクスポート文字列を組み立てる。
     * @param builder エクスポートビルダを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    public boolean addExportString(ExportBuilder builder) {
        // 負荷
        addWeightExportString(builder);

        // ワットトルクｋｐｎｍ
        builder.beginLine();
            // One line shows the watt torque, then the kp torque and the Nm torque, each with one
            // decimal and followed by its unit.
            builder.appendText(R.string.wattTorque_title);
            builder.appendText(ValueTool.createStringFloat("%.1f", getWattTorque()));
            builder.appendText(R.string.wattTorque);
            builder.appendText(ValueTool.createStringFloat("%.1f", getKpTorque()));
            builder.appendText(R.string.kp);
            builder.appendText(ValueTool.createStringFloat("%.1f", getNmTorque()));
            builder.appendText(R.string.nm);
        builder.endLine();

        // 走行時間
        addSecondTimeExportString(builder);

        // ミケーシ角度表示
        addMechaExportString(builder);

        // 最大パワー、平均パワー、最高回転、最大パワー時点時間
        addMaxPowerExportString(builder);
        // The summary lines are exported in this order: max power, average power, max rpm, then
        // the time of max power.
        addAveragePowerExportString(builder);
        addMaxRpmExportString(builder);
        addMaxPowerTimeExportString(builder);

        // Always reports success; none of the steps above can fail this method.
        return true;
    }


    /**
     * [RunResultImpl]
     */
    @Override
    public boolean isProgramDataListCreatable() {
        // Always true, because createProgramDataList needs only the stored settings.
        return true;
    }
}
