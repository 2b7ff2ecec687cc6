/*
 * Run results that carry per-step graph data extend this class. It adds one thing to RunResult: a
 * graph data list, which it takes from the runner each time the runner's results are reflected in.
 */
package jp.co.altenor.bu01a.data.runresult;

import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.runresult.runner.TotalResultRunner;

/**
 * ステップ毎のグラフデータを持つ実行結果データ。
 */
public abstract class GraphDataRunResult extends RunResult {
    /**
     * グラフデータ。ランナーの集計後に設定される。
     */
    private ResultGraphDataList _graphDataList;


    /**
     * コンストラクタ。
     * @param mode モード。
     */
    protected GraphDataRunResult(int mode) {
        super(mode);
    }


    @Override
    public ResultGraphDataList getGraphDataList() {
        return _graphDataList;
    }


    /**
     * [RunResult] 各ランナーから集計データを刷り込む。
     * @param r 刷り込み元ランナーを指定。
     */
    @Override
    protected void reflectRunnerResult(TotalResultRunner r) {
        super.reflectRunnerResult(r);

        // This is read after the base has copied its totals. It can be null, because
        // TotalResultRunner.createGraphDataList returns null unless a subclass overrides it.
        _graphDataList = r.createGraphDataList();
    }
}
