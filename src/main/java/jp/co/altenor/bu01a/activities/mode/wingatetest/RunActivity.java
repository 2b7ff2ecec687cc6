/*
 * Wingate test running screen: onCreate builds a graph environment from the mode delegate's time
 * format, running gauge and cell unit, with the default calorie-less gauge sets and the current
 * values. It gives the environment five layers and hands it to the base class, then calls
 * finishSetup and sets up the info editor with the Wingate test values. getResultActivityClass
 * names ResultActivity as the result screen for the base class.
 */
package jp.co.altenor.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * <p>Ｗingate Test モードの走行画面に相当するクラスです。
 */
public class RunActivity extends GraphRunBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup layout.
		setContentView(R.layout.activity_wingate_run);

		// Setup graph.
		if (true) {
			GraphEnv env;
			
			{
				ModeDelegate mode;

				mode = getModeDelegate();
				
				env = GraphEnv.create(
						GraphTheme.createRunningGraphTheme(),
						GraphHorizontalEnv.create(
								this, 
								mode.getTimeFormat(), 
								GraphGaugeEnv.createRunningGaugeEnv(mode, null), 
								mode.getGraphCellUnit()),
						GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(), 
						1, 
						getValues());
			}
			
			// Setup Layers.
			env.setupLayers(new GraphLayerEnv[] {
					// 境界線レイヤー。
					GraphLayerEnv.createBorderLayerEnv(1, 1, env),

					// コンテクストレイヤー。
					GraphLayerEnv.createContentLayerEnv(2, env, false),

					// コンテクストレイヤー。
					GraphLayerEnv.createContentLayerEnv(3, env, true),

					// イベントフラグレイヤー。
					GraphLayerEnv.createEventFlagLayerEnv(4, env),

					// カーソルレイヤー。
					GraphLayerEnv.createCursorLayerEnv(5, env),
			});

			setGraphEnv(env);
		}
		
		// セットアップ完了。
		finishSetup();
		
		// Setup info editor.
		getRunView().getRunEditor().getInfoEditor().setup(
				ValueCenter.getDefault().getWingateTestValues(),
				getProgramAssistantList());
		}

	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}
}
