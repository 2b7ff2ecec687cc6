/*
 * Holds the result of a torque-control run, whose only value beyond the base RunResult is a
 * calorie total taken from the runner. The calorie total is exposed through the "Calorie" text
 * name as whole kcal. createJSON always returns null, so this mode produces no JSON form.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.runresult.runner.TorqueControlResultRunner;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.altenor.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/**
 * トルクコントロール実行結果データ。
 */
public class TorqueControlRunResult extends RunResult {
    /**
     * カロリー(cal)。
     */
    private float _calorie;


    /**
     * コンストラクタ。
     */
    protected TorqueControlRunResult() {
        super(AppDefine.MODE_TORQUE_CONTROL);
    }


    /**
     * 値をテキストとして取得。
     * @param dataName 名前。
     * @return テキストを返す。未対応ならnullを返す。
     */
    @Override
    public String getTextValue(String dataName) {
        String ret = null;

        // Only "Calorie" is handled here; every other name goes to the superclass.
        switch (dataName) {
        case "Calorie":
            ret = getKiloCalorieString();
            break;
        }

        if (ret == null) {
            ret = super.getTextValue(dataName);
        }

        return ret;
    }


    /**
     * kcal文字列を取得。
     * @return 整形文字列を返す。kcal
     */
    public String getKiloCalorieString() {
        // Formatted with "%.0f", so whole kcal with no decimals.
        return ValueTool.createStringFloat("%.0f", getKiloCalorie());
    }

    /**
     * kcalを取得。
     * @return kcalを返す。kcal
     */
    public float getKiloCalorie() {
        // The stored value is in cal and is divided by 1000; e.g. 250000 cal gives 250.0 kcal.
        return _calorie / 1000.0f;
    }


    /**
     * [RunResultImpl]
     */
    @Override
    protected TotalResultRunner _createRunner(ExportBuilder exportBuilder) {
        // This class's reflectRunnerResult does not cast its runner, so only base
        // TotalResultRunner methods are relied on.
        return new TorqueControlResultRunner();
    }


    /**
     * [RunResult] 各ランナーから集計データを刷り込む。
     * @param r 刷り込み元ランナーを指定。
     */
    @Override
    protected void reflectRunnerResult(TotalResultRunner r) {
        // Base totals are applied first, then the calorie is taken through the base getCalorie
        // helper.
        super.reflectRunnerResult(r);

        // カロリー。
        _calorie = getCalorie(r);
    }


    /**
     * [RunResultImpl] JSONオブジェクトを作成。
     * @return 常にnullを返す。
     */
    @Override
    public JSONObject createJSON() {
        // No JSON is produced for this mode.
        return null;
    }
}
