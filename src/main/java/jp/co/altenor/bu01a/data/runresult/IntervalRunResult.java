/*
 * The interval training run result adds one field to GraphDataRunResult: the load torque in kp. It
 * is copied from Values.getTorqueValueSet once a recording ends. It is saved under "torque" at
 * revision 1 and returned directly by getKpTorque. IntervalResultRunner does the aggregation and
 * the per-step graph data.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.runresult.runner.IntervalResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * インターバルトレーニング実行結果データ。
 */
public class IntervalRunResult extends GraphDataRunResult {
    private static final int REVISION = 1;

    private static final String JSON_KEY_TORQUE = "torque";

    /**
     * 負荷時のトルク(kp)。
     */
    private float _torque;


    /**
     * コンストラクタ。
     */
    protected IntervalRunResult() {
        super(AppDefine.MODE_INTERVAL);
    }


    @Override
    public float getKpTorque() {
        return _torque;
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return IntervalResultRunner.class;
    }

    /**
     * [RunResultImpl]
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // The builder is handed to the runner so that the run can also be exported when a builder
        // is given.
        return new IntervalResultRunner(exportBuilder);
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
            output.put(JSON_KEY_TORQUE, _torque);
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

        // The torque is parsed into a local, so a failed read, or a failed base reflect, keeps the
        // old value.
        float torque;
        try {
            torque = (float)localJSON.getDouble(JSON_KEY_TORQUE);
        }
        catch (JSONException ex) {
            return false;
        }

        // The field is set only after the shared fields load; when any step fails, reflectJSON
        // returns false and the object keeps its previous torque.
        if (!super.reflectJSON(jsonObject)) {
            return false;
        }

        _torque = torque;
        return true;
    }

    @Override
    public void reflectAfterRecord(RecordDataSet recordDataSet, Values values, HardwareInfo hardwareInfo) {
        super.reflectAfterRecord(recordDataSet, values, hardwareInfo);

        // The stored torque is the value in the mode's torque set when recording ends, and it is
        // copied after the base has finished.
        _torque = values.getTorqueValueSet().getValue();
    }


    /**
     * [RunResultImpl] エクスポート文字列を組み立てる。
     * @param builder エクスポートビルダを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    public boolean addExportString(ExportBuilder builder) {
        // The torque cell comes first, then the machine cells, then max and average power and RPM.
        // No max-power-time cell is written.
        addTorqueExportString(builder);
        addMechaExportString(builder);

        addMaxPowerExportString(builder);
        addAveragePowerExportString(builder);
        addMaxRpmExportString(builder);
        addAverageRpmExportString(builder);

        return true;
    }
}
