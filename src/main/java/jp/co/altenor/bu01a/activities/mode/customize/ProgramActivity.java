/*
 * Edits the steps of the current program and shows them on a graph. onCreate sets the layout and
 * gives a new program its one Save button before the base setup, then builds the graph env.
 * createGraphEnv chooses a power or torque gauge set from the program type and installs one
 * assistant list in both the screen and the env. New steps, from addItem here or from
 * NewProgramActivity's initial list, all come from createStep, so they share the same defaults for
 * each program type. The run button leads to RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ProgramBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.view.bar.BottomBar;
import jp.co.altenor.bu01a.view.bar.BottomBarParameter;

// プログラム画面 保存したプログラムのステップ(時間とトルク、ワットカスタマイズではパワー)を修正して保存し、実行する
public class ProgramActivity extends ProgramBaseActivity {

	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the bottom bar and the views the base setup uses can be
		// found.
		setContentView(R.layout.activity_customize_program);

		// 新規作成のボトムバーは保存ボタン1つ 保存したプログラムの3ボタンは基底クラスが加える
		if (isNew()) {
			((BottomBar)findViewById(R.id.bottomBar)).reflectParameter(BottomBarParameter.create(this, new int[] { R.string.save }, -1));
		}

		// The flag tells the base setup whether it is preparing a new program.
		setup(isNew());

		getTopBar().setTitleText(getModeDelegate().getTitleStringId());

		setupGraphView(createGraphEnv(), null);
	}

	// 新規作成の画面ならtrue
	protected boolean isNew() {
		return false;
	}

	// グラフ環境を作成 プログラムを、トルク(kp、スタイル0)かパワー(スタイル3)の目盛りで表示する
	private GraphEnv createGraphEnv() {
		ModeDelegate modeDelegate = getModeDelegate();
		ProgramDataList programDataList = getProgramDataList();
		// A power program, which watt customize makes, shows a power gauge; every other type shows
		// a torque gauge.
		boolean isPower = (programDataList.getProgramType() == AppDefine.PROGRAM_TYPE_POWER);

		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createResultGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, programDataList),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(isPower ? (1 << 3) : (1 << 0)),
				0,
				null);

		// 編集のたびに作り直すアシスタントリスト
		setProgramAssistantList(ProgramAssistantList.create(programDataList));
		// The env gets the same assistant list the screen now holds, read back through the getter.
		graphEnv.setProgamAssistantList(getProgramAssistantList());

		// Only a border layer and one content layer are set up; the run screen adds event-flag and
		// cursor layers.
		graphEnv.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false)
		});

		return graphEnv;
	}


	// === 動作 ===

	// 追加ボタン 既定のステップを末尾に追加する
	@Override
	protected CheckResult addItem() {
		ProgramDataList programDataList = getProgramDataList();
		return programDataList.addProgramData(createStep(programDataList));
	}

	// 末尾に追加する既定のステップを作成 ワットカスタマイズのプログラムではパワーのステップ
	protected static ProgramData createStep(ProgramDataList programDataList) {
		// The index equals the current count, so the step goes at the end; a list of 3 steps gets
		// index 3.
		int index = programDataList.getCount();
		if (programDataList.getProgramType() == AppDefine.PROGRAM_TYPE_POWER) {
			// Power programs take the watt customize time and power defaults; all other types fall
			// through to the torque defaults.
			return SlantProgramData.create(programDataList, index, AppDefine.INIT_WATT_CUSTOMIZE_PROGRAM_TIME * 60, AppDefine.INIT_WATT_CUSTOMIZE_POWER, false);
		}
		return SlantProgramData.create(programDataList, index, AppDefine.INIT_CUSTOMIZE_PROGRAM_TIME * 60, AppDefine.INIT_CUSTOMIZE_TORQUE, false);
	}

	// 実行画面のクラスを取得
	@Override
	public Class getRunActivityClass() {
		return RunActivity.class;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.OVERRIDE_MODE_CUSTOMIZE;
	}

}
