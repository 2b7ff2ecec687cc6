/*
 * Runs the App's current customize program. onCreate builds a running graph env with border, two
 * content, event-flag and cursor layers, registers it, and then calls finishSetup, which hands the
 * recorded lists to the graph. getTorqueAtTime and getPowerAtTime return the same program value,
 * and isTorqueControlPower decides whether that value is applied as torque or as power. Recording
 * lasts the program's total time in milliseconds.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

// 実行画面 アプリケーションの現在のプログラムを、その合計時間だけ実行する
// トルクのプログラムはトルク、パワーのプログラム(ワットカスタマイズ)はパワーで自転車を制御する
public class RunActivity extends GraphRunBaseActivity {

	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before finishSetup, which finds R.id.runView in it.
		setContentView(R.layout.activity_customize_run);

		// モードデリゲートを取得
		ModeDelegate modeDelegate = getModeDelegate();

		// グラフ環境を作成
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, getProgramDataList()),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
				1,
				getValues());

		// レイヤーの環境を作成
		GraphLayerEnv[] layerEnvArray = {
				GraphLayerEnv.createBorderLayerEnv(1, 2, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				GraphLayerEnv.createEventFlagLayerEnv(4, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(5, graphEnv)
		};
		graphEnv.setupLayers(layerEnvArray);

		// 環境を登録
		setGraphEnv(graphEnv);

		// セットアップを終える
		finishSetup();

		getTopBar().setTitleText(getModeDelegate().getTitleStringId());
	}


	// === 動作 ===

	// プログラムデータリストを取得
	private ProgramDataList getProgramDataList() {
		// The App's current list is read on each call, so it is the program that the menu or
		// program screen set last.
		return getApp().getCurrentProgramDataList();
	}

	// 記録時間はプログラムの合計時間
	@Override
	protected int getRecordingTimeMillis() {
		// The total time is in seconds; a program totalling 600 s records for 600000 ms.
		return CalcTool.convertSecondToMillis(getProgramAssistantList().getTotalTime());
	}

	// パワーのプログラムはパワーで制御する
	@Override
	protected boolean isTorqueControlPower() {
		// True only for power programs; torque programs keep torque control.
		return getProgramDataList().getProgramType() == AppDefine.PROGRAM_TYPE_POWER;
	}

	// 時間でのトルク
	@Override
	public float getTorqueAtTime(int timeMillis) {
		return getProgramValueAtTime(timeMillis);
	}

	// 時間でのパワー
	@Override
	public float getPowerAtTime(int timeMillis) {
		return getProgramValueAtTime(timeMillis);
	}

	// 時間でのプログラムの値(トルクかパワー) プログラムの範囲外では0
	private float getProgramValueAtTime(int timeMillis) {
		// The base gives -1 for times outside the program, so the clamp turns that into 0; for
		// example, a time past the last step yields 0, not -1.
		return Math.max(0f, super.getTorqueAtTime(timeMillis));
	}

	// リザルトアクティビティを取得
	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	// モードの上書き
	@Override
	protected int getOverrideMode() {
		return AppDefine.OVERRIDE_MODE_CUSTOMIZE;
	}

}
