/*
 * Fills the result table from customizeResultTable through the base setup, then sets up the graph
 * and the title. createGraphEnv ignores its ResultGraphDataList argument and draws from the App's
 * current data instead: the program list and the recorded revolution and torque lists. The screen
 * therefore shows the run the App currently holds.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.GraphResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

// リザルト画面 結果の表と、プログラムと記録のグラフ
public class ResultActivity extends GraphResultBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be in place before setup, which looks up resultTable in it.
		setContentView(R.layout.activity_customize_result);

		// セットアップ
		setup(R.array.customizeResultTable, ResultCellData.createWithFontDimens(
				getResources(), -1,
				4.f, 4.f, 2.f, -1,
				R.dimen.resultTextSizeB, -1
		));

		// グラフの設定
		setupGraph();

		getTopBar().setTitleText(getModeDelegate().getTitleStringId());
	}

	// グラフ環境を作成 段階ごとのリザルトは無く、実行したプログラムと記録したリストを描く
	@Override
	protected GraphEnv createGraphEnv(ResultGraphDataList data) {
		App app = getApp();
		ModeDelegate modeDelegate = getModeDelegate();

		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createResultGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, app.getCurrentProgramDataList()),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
				1,
				null);

		// A new assistant list is made here from the current program, separate from the one the
		// run screen used.
		graphEnv.setProgamAssistantList(ProgramAssistantList.create(app.getCurrentProgramDataList()));
		// Only the revolution and torque lists are given; calorie, heart rate and event-flag lists
		// are not drawn on this graph.
		graphEnv.setRevolutionDataList(app.getCurrentRevolutionDataList());
		graphEnv.setTorqueDataList(app.getCurrentTorqueDataList());

		// Border and two content layers, the second with the true flag; the run screen's
		// event-flag and cursor layers are left out.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 2, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true)
		});

		return graphEnv;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.OVERRIDE_MODE_CUSTOMIZE;
	}

}
