package jp.co.altenor.bu01a.activities.base.result;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;

/**
 * Result screen with a graph (R.id.graphView) below the table. The subclass builds the graph's
 * environment from the current run result's graph data.
 */
public abstract class GraphResultBaseActivity extends ResultBaseActivity
{
    //==================================================
    // 独自メソッド
    //==================================================

    // 現在の結果のグラフデータからグラフを準備します。グラフにボタンはありません。
    protected void setupGraph()
    {
        RunResult runResult = getApp().getCurrentRunResult();
        ResultGraphDataList data = ( runResult != null ) ? runResult.getGraphDataList() : null;

        GraphView graphView = (GraphView) findViewById( R.id.graphView );
        graphView.setup( createGraphEnv( data ), null, null, null, null, null, null, null );
    }

    // グラフの環境を作ります。
    protected abstract GraphEnv createGraphEnv( ResultGraphDataList data );
}
