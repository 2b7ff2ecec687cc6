/*
 * The power analysis run result uses a fixed mode and has no fields of its own.
 * TorqueControlResultRunner aggregates the run without exporting it. createJSON and reflectJSON
 * add only the local revision, 1, to what the base RunResult stores. addExportString writes the
 * machine cells and then the power and RPM summaries.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.data.runresult.runner.TorqueControlResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/**
 * パワー分析実行結果データ。
 */
public class PowerAnalysisRunResult extends RunResult {
    /**
     * Revision written by createJSON. The mode part holds only the revision.
     */
    private static final int REVISION = 1;


    /**
     * コンストラクタ。
     */
    protected PowerAnalysisRunResult() {
        super(AppDefine.MODE_POWER_ANALYSIS);
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return TorqueControlResultRunner.class;
    }

    /**
     * [RunResultImpl]
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // The builder is discarded here, so aggregation runs but the runner never exports.
        return new TorqueControlResultRunner();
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
        // A null local section, or a revision other than 1, makes this return false without
        // calling the base reader.
        if (localJSON == null || getLocalRevisionFromLocalJSON(localJSON) != REVISION) {
            return false;
        }

        return super.reflectJSON(jsonObject);
    }


    /**
     * [RunResultImpl] エクスポート文字列を組み立てる。
     * @param builder エクスポートビルダを指定。
     * @return trueで成功。falseで失敗。
     */
    @Override
    public boolean addExportString(ExportBuilder builder) {
        // The cells are written in this order: machine first, then max power, average power, max
        // RPM and average RPM.
        addMechaExportString(builder);

        addMaxPowerExportString(builder);
        addAveragePowerExportString(builder);
        addMaxRpmExportString(builder);
        addAverageRpmExportString(builder);

        return true;
    }
}
