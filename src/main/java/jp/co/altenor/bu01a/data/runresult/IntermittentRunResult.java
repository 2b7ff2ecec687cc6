/*
 * The intermittent test's run result adds the rider's weight and a watt-torque value to the shared
 * fields of GraphDataRunResult. reflectAfterRecord copies both from the mode's Values once a
 * recording ends. createJSON and reflectJSON store both under the "weight" and "wattTorque" keys
 * at revision 1. The kp torque is not stored; getKpTorque derives it from the two.
 * IntermittentResultRunner does the aggregation and the per-step graph data.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.runresult.runner.IntermittentResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 間欠テスト実行結果データ。
 */
public class IntermittentRunResult extends GraphDataRunResult {
    private static final int REVISION = 1;

    private static final String JSON_KEY_WEIGHT       = "weight";
    private static final String JSON_KEY_WATT_TORQUE  = "wattTorque";

    /**
     * 体重(kg)。
     */
    private float _weight;

    /**
     * ワットトルク。
     */
    private float _wattTorque;


    /**
     * コンストラクタ。
     */
    protected IntermittentRunResult() {
        super(AppDefine.MODE_INTERMITTENT);
    }


    /**
     * トルク値を取得。
     * @return トルク値を返す。 (kp)
     */
    @Override
    public float getKpTorque() {
        // The torque is worked out from the stored weight and watt-torque each time it is asked
        // for, so it always follows the latest values loaded or recorded.
        return CalcTool.createKpWithWeightWattTorque(_weight, _wattTorque);
    }

    @Override
    public float getWeight() {
        return _weight;
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return IntermittentResultRunner.class;
    }

    /**
     * [RunResultImpl] 集計マスクは既定値。
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // A cell-set mask of 0 is passed, so none of the 0x01, 0x02 or 0x04 bits are set.
        return new IntermittentResultRunner(exportBuilder, 0);
    }


    /**
     * [RunResultImpl] JSONオブジェクトを作成。
     * @return JSONを返す。失敗時はnullを返す。
     */
    @Override
    public JSONObject createJSON() {
        JSONObject output = createLocalJSON(REVISION);
        if (output == null) {
            return null;
        }

        try {
            output.put(JSON_KEY_WEIGHT,      _weight);
            output.put(JSON_KEY_WATT_TORQUE, _wattTorque);
        }
        catch (JSONException ex) {
            return null;
        }

        return createJSON(output);
    }

    /**
     * [RunResultImpl] JSONから値を設定。
     * @param jsonObject 読み込み元JSONを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    protected boolean reflectJSON(JSONObject jsonObject) {
        JSONObject localJSON = getLocalJSON(jsonObject);
        if (localJSON == null || getLocalRevisionFromLocalJSON(localJSON) != REVISION) {
            return false;
        }

        // Both values are parsed into locals first. A missing key or a failure in the base reader
        // then leaves the current weight and watt-torque as they were.
        float weight;
        float wattTorque;
        try {
            weight     = (float)localJSON.getDouble(JSON_KEY_WEIGHT);
            wattTorque = (float)localJSON.getDouble(JSON_KEY_WATT_TORQUE);
        }
        catch (JSONException ex) {
            return false;
        }

        // The base is only called once both keys have parsed, so the fields are assigned only when
        // the whole object loaded.
        if (!super.reflectJSON(jsonObject)) {
            return false;
        }

        _weight     = weight;
        _wattTorque = wattTorque;
        return true;
    }

    @Override
    public void reflectAfterRecord(RecordDataSet recordDataSet, Values values, HardwareInfo hardwareInfo) {
        super.reflectAfterRecord(recordDataSet, values, hardwareInfo);

        // The two values are copied after the base has reflected the record, from the same Values
        // instance that was passed in.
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
        // Weight and torque cells come before the machine cells, which makes this export differ
        // from the other modes. No max-power-time cell is written.
        addWeightExportString(builder);
        addTorqueExportString(builder);
        addMechaExportString(builder);

        addMaxPowerExportString(builder);
        addAveragePowerExportString(builder);
        addMaxRpmExportString(builder);
        addAverageRpmExportString(builder);

        return true;
    }
}
