/*
 * Wingate test result screen: onCreate fills the result table from the wingateResultTable array,
 * then calls setupGraph, for which createGraphEnv supplies the environment. The graph has a time
 * axis from zero to the mode's maximum time and a single power gauge. It draws the result data
 * over the program and revolution lists the app holds for the current run.
 */
package jp.co.altenor.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.GraphResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.graph.datasource.result.WingateResultGraphDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * <p>Ｗingate Test モードのリザルト画面に相当するクラスです。
 */
public class ResultActivity extends GraphResultBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup layout.
		setContentView(R.layout.activity_wingate_result);
		
		// Setup data.
		setup(R.array.wingateResultTable, ResultCellData.createWithFontDimens(
				getResources(),
				-1, 
				4.0f,
				4.0f, 
				2.0f,
				-1,
				R.dimen.resultTextSizeB,
				-1));

		// Setup graph.
		setupGraph();
	}

	@Override
	protected GraphEnv createGraphEnv(ResultGraphDataList data) {
		// Setup gauge env.
		float maxTime;
		
		// The mode's maximum time bounds both ranges of the linear time gauge, so the whole run
		// fits on the horizontal axis.
		maxTime = getModeDelegate().getMaxTime();
		
		GraphEnv env;
		
		env = GraphEnv.create(
				GraphTheme.createResultGraphTheme(),
				GraphHorizontalEnv.create(
						this, 
						6,
						GraphGaugeEnv.createLinearGaugeEnv(
								0.0f, 
								maxTime, 
								0.0f, 
								maxTime,
								5.0f), 
						30.0f),
				new GraphGaugeEnvSet[] { 
						GraphGaugeTool.createPowerGaugeEnvSet(),
				}, 
				0, 
				null, 
				null, 
				null, 
				null);
		
		App app;
		
		app = getApp();
		
		// Both lists come from the app's current run; the program list is the one the menu screen
		// stored before starting the run.
		env.setProgamAssistantList(ProgramAssistantList.create(app.getCurrentProgramDataList()));
		env.setRevolutionDataList(app.getCurrentRevolutionDataList());

		env.setDataSource(WingateResultGraphDataSource.create(this, data));

		// Layers get ids 1 and 2: the border layer, then a content layer that draws from the data
		// source set above.
		env.setupLayers(new GraphLayerEnv[] {
				// 境界線レイヤー。
				GraphLayerEnv.createBorderLayerEnv(1, 1, env),

				// コンテンツレイヤー。
				GraphLayerEnv.createContentLayerEnv(2, env, false),
		});
		
		return env;
	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}
}
