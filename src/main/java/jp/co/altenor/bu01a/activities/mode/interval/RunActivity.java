/*
 * Runs an interval program and lets the user change Torque and IntervalTorque while it runs.
 * onCreate builds the graph layers and makes both info editor cells clickable. A click starts the
 * matching input, and onFinish routes the finished input by tag to updateTorqueValue. That method
 * writes the new value to the value set and the editor. Then, unless the run is stopping or has
 * stopped, it rewrites the torque of the remaining program data entries of the matching parity and
 * tells the graph.
 */
package jp.co.altenor.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.view.runeditor.info.InfoEditor;

// 実行画面
public class RunActivity extends IntervalGraphRunBaseActivity implements InfoEditor.OnCellClickListener {

	// 情報エディタ
	private InfoEditor _infoEditor;


	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interval_run);

		// ユーザ入力バーの設定
		setupBars();

		// アプリケーション構造体を取得
		getApp();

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
				GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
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

		// 情報エディタを取得しセットアップ
		_infoEditor = getRunView().getRunEditor().getInfoEditor();

		// Torqueのセルのクリックを捕捉
		_infoEditor.setOnCellClickListener(this);

		// Torqueのセルのクリックを可能にする
		_infoEditor.setCellClickable("Torque", true);
		// These keys must match the ones handled in onCellClick and passed to updateTorqueValue.
		_infoEditor.setCellClickable("IntervalTorque", true);
	}


	// === 動作 ===

	// リザルトアクティビティを取得
	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	// 指定のインデックスのプログラムデータに対応するカウントダウン用のトルクを取得する
	// インターバルの場合、プログラムデータごとのトルク値で開始
	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index) {
		// The countdown starts at the torque of the program data at that index, which
		// updateTorqueValue may have changed during the run.
		return getProgramDataList().getProgramDataAtIndex(index).getKPTorque();
	}

	// 情報エディタセルがクリックされた
	@Override
	public void onCellClick(InfoEditor infoEditor, String key) {
		// 関連する入力を開始
		switch (key) {
		// Each key opens its own input on its own value set; the result comes back through
		// onFinish.
		case "Torque":
			InputHelper.startInputTorque(this, getValues().getTorqueValueSet());
			break;
		case "IntervalTorque":
			InputHelper.startInputIntervalTorque(this, getValues().getIntervalTorqueValueSet());
			break;
		}
	}

	// 入力が終了した
	@Override
	public boolean onFinish(InputController inputController, boolean isCanceled) {
		// Torque and interval torque inputs are consumed here and return true; any other tag is
		// left to the base class.
		switch (inputController.getIntTag()) {
		case ActivityDefine.INPUT_TAG_INTERVAL_TORQUE:
			// IntervalTorque passes true, which makes it start from odd indices; Torque passes
			// false and starts from even ones.
			updateTorqueValue(inputController, isCanceled, "IntervalTorque", true);
			break;

		case ActivityDefine.INPUT_TAG_TORQUE:
			updateTorqueValue(inputController, isCanceled, "Torque", false);
			break;

		default:
			return super.onFinish(inputController, isCanceled);
		}

		return true;
	}

	// インターバルの場合、実行中にトルクのプログラムデータが変化する場合がある
	// このメソッドでトルクの変動に対応する
	// Torqueは偶数ステップ、IntervalTorqueは奇数ステップのプログラムデータに適用する
	private void updateTorqueValue(InputController inputController, boolean isCanceled, String key, boolean isEvenCurrentStep) {
		// 対象ステップの偶数・奇数フラグ
		boolean isCurrentStepEven = isEvenCurrentStep;

		// キャンセルされていたり変化がなければ何もしない
		if (isCanceled || !inputController.isValueChanged()) return;

		// 出力値セットを取得
		FloatValueSet valueSet = getValues().getValueSetWithHashKey(key).getFloatValueSet();

		// 値を取得し値セットを変更
		float value = inputController.getFloatValueAtIndex(0);

		// Reached only for a confirmed, changed value; the value set and the editor change even
		// after the run has stopped, but the program data update below is skipped once the stop
		// state is 0 or more.
		valueSet.setValue(value);

		// 情報エディタ内の表示を変更
		_infoEditor.tellChangeValue(key);

		// アグリゲータを取得
		DataAggregater aggregater = getDataAggregater();

		// 中止の途中だったり、中止した後なら何もしない
		if (aggregater.getStopState() >= 0) return;

		// プログラムデータ
		ProgramAssistantList programAssistant = getProgramAssistantList();

		// 現在の経過時間から現在のステップを割り出す 記録前は対象の最初のステップから
		int recordingTime = aggregater.getRecordingTime(), currentIndex = isEvenCurrentStep ? 1 : 0;

		// A negative recording time means recording has not begun, so the first target index is
		// kept: 1 for IntervalTorque, 0 for Torque.
		if (recordingTime >= 0) {
			// Recording time is converted from milliseconds to seconds to find the step in
			// progress; a negative index ends the method without changing program data.
			currentIndex = programAssistant.searchFloorIndexAtTime(CalcTool.convertMillisToSecond(recordingTime));
			if (currentIndex < 0) return;

			// 中間の場合は現在の時間とステップが一致している
			if (!aggregater.isIntermediateWaiting()) {
				// 中間でない場合、偶数か奇数かを反転させたフラグ
				isCurrentStepEven = !isCurrentStepEven;

				// 現在のステップを更新
				++currentIndex;

				// 現在のステップと対象の偶数・奇数が異なる場合はステップをずらす
				if (((currentIndex & 1) == 0) != isCurrentStepEven) {
					// Outside an intermediate wait, the start moves past the current step to the
					// next index of the target parity: for Torque at floor index 2 it becomes 3
					// and then 4, and for IntervalTorque at floor index 3 it becomes 4 and then 5.
					// During the wait, the floor index is used unchanged.
					++currentIndex;
				}
			}
		}

		// プログラムデータを取得
		ProgramDataList programDataList = programAssistant.getProgramDataList();

		// 範囲からプログラムデータの変更があったかを受け取るフラグ
		boolean isProgramDataListUpdate = false;

		// 終了時間
		int stepCount = programDataList.getCount();

		// 範囲から値を変更 1つおきのステップが対象
		for (int index = currentIndex; index < stepCount; index += 2) {
			// setKPTorque reports whether the entry changed; every second entry from currentIndex
			// to the end is set.
			if (programDataList.getProgramDataAtIndex(index).setKPTorque(value)) {
				isProgramDataListUpdate = true;
			}
		}

		// プログラムデータの更新があった場合はグラフに伝える
		if (isProgramDataListUpdate) {
			// The graph is told only when at least one entry changed.
			getGraphView().tellUpdateProgramDataList();
		}
	}

	// モードの上書き
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERVAL;
	}

}
