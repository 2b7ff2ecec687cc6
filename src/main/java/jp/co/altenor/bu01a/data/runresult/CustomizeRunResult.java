/*
 * Customised torque and watt run results share this base class, which wires CustomizeResultRunner
 * into the aggregation done by RunResult and owns the JSON section and export layout for those
 * modes. Subclasses choose the mode. This class keeps no fields of its own. createJSON starts the
 * mode's local JSON at revision 1 and hands it to the base createJSON. reflectJSON refuses any
 * other local revision before the base reads the shared fields.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.data.runresult.runner.CustomizeResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/**
 * カスタマイズ(トルク、ワット)実行結果データ。
 */
public abstract class CustomizeRunResult extends RunResult {
    /**
     * Revision written by createJSON. The mode part holds only the revision.
     */
    private static final int REVISION = 1;


    /**
     * コンストラクタ。
     * @param mode モード。
     */
    protected CustomizeRunResult(int mode) {
        super(mode);
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected Class getRunnerClass() {
        return CustomizeResultRunner.class;
    }

    /**
     * [RunResultImpl] エクスポートは回転数とパワーのセル。
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // The mask 3 is 0x01 | 0x02, so the runner gets both of the low two cell bits and not the
        // 0x04 bit.
        return new CustomizeResultRunner(exportBuilder, 3);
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
        // The revision is checked before the base reads anything, so a section from another
        // revision fails without touching any shared state.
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
        // The calls run in this order, so the machine cells come first, then max and average
        // power, max and average RPM, and the time of max power.
        addMechaExportString(builder);

        addMaxPowerExportString(builder);
        addAveragePowerExportString(builder);
        addMaxRpmExportString(builder);
        addAverageRpmExportString(builder);
        addMaxPowerTimeExportString(builder);

        return true;
    }
}
