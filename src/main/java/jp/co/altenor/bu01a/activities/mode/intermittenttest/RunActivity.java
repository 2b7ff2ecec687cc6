/*
 * Runs an intermittent program while the graph shows a per-step result table next to the live
 * curves. onCreate builds the graph environment with a step result layer for max power and max
 * rpm, and keeps that layer in _stepResultLayerEnv. createHardwareDataAggregater turns the layer's
 * data types into a bit mask, attaches an IntermittentDelegate and installs
 * RunningGraphDataSource. When the delegate updates a step, it calls stepUpdate, which tells the
 * graph view which program data range changed. RunningGraphDataSource turns the delegate's step
 * data into table text: one count column plus one column per data type, with two rows per step.
 */
package jp.co.altenor.bu01a.activities.mode.intermittenttest;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.activities.base.run.IntervalGraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.aggregater.delegate.IntermittentDelegate;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphStepResultLayerEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.view.runeditor.info.InfoEditor;

public class RunActivity extends IntervalGraphRunBaseActivity implements IntermittentDelegate.IntermittentStepDataUpdateListener {

	// グラフの各段階ごとのリザルトの環境設定
	private GraphStepResultLayerEnv _stepResultLayerEnv;


	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intermittent_run);

		// アプリケーション構造体を取得
		getApp();

		// 値コレクションを取得
		Values values = getValues();

		// モードデリゲートを取得
		ModeDelegate modeDelegate = getModeDelegate();

		// グラフ環境を作成
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(
						this,
						modeDelegate.getTimeFormat(),
						GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, getProgramDataList(), true),
						modeDelegate.getGraphCellUnit()),
				GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
				1,
				values);

		// レイヤーの環境を作成
		_stepResultLayerEnv = GraphLayerEnv.createStepResultLayerEnv(4, graphEnv, RunResultDefine.DATA_TYPE_MAX_POWER, RunResultDefine.DATA_TYPE_MAX_RPM);

		// _stepResultLayerEnv was just built with max power and max rpm as its data types, which
		// decide both the table columns and the aggregator mask; this array places it between the
		// content layers and the event flag layer.
		GraphLayerEnv[] layerEnvArray = {
				GraphLayerEnv.createBorderLayerEnv(1, 2, graphEnv),
				GraphLayerEnv.createContentLayerEnv(2, graphEnv, false),
				GraphLayerEnv.createContentLayerEnv(3, graphEnv, true),
				_stepResultLayerEnv,
				GraphLayerEnv.createEventFlagLayerEnv(5, graphEnv),
				GraphLayerEnv.createCursorLayerEnv(6, graphEnv)
		};
		graphEnv.setupLayers(layerEnvArray);

		// 環境を登録
		setGraphEnv(graphEnv);

		// セットアップを終える
		finishSetup();

		// 左部分の幅を段階ごとのリザルト用に変更
		GraphView graphView = getGraphView();
		graphView.setLeftPartWidth(getResources().getDimensionPixelSize(R.dimen.graphVMeterWidthOnStepResult));

		// 情報エディタのセットアップ
		InfoEditor infoEditor = getRunView().getRunEditor().getInfoEditor();

		// The info editor reads from the shared values and the program assistant list.
		infoEditor.setup(values, getProgramAssistantList());
	}

	// データアグリゲータを作成 各段階ごとのリザルトに対応
	@Override
	protected DataAggregater createHardwareDataAggregater() {
		// Relies on _stepResultLayerEnv already being assigned in onCreate, since it is read
		// straight away below.
		DataAggregater aggregater = super.createHardwareDataAggregater();

		int mask = 0, dataType;

		// データの種類ごとにマスクを設定
		for (int count = _stepResultLayerEnv.getDataTypeCount(), index = 0; index < count; ++index) {
			dataType = _stepResultLayerEnv.getDataTypeAtIndex(index);

			// Each data type sets its own bit: a type value of 3 sets bit 8, so two types give a
			// mask with two bits set.
			mask |= (1 << dataType);
		}

		// 各段階ごとのリザルトデリゲートを作成
		IntermittentDelegate intermittentDelegate = new IntermittentDelegate(this, getProgramAssistantList(), getRevolutionDataList(), mask);

		// The delegate gets this activity as its step update listener, and the same delegate and
		// layer are handed to the graph data source, so the table shows the step data the
		// aggregator collects.
		aggregater.setDelegate(intermittentDelegate);

		// グラフデータソースをセット
		getGraphEnv().setDataSource(new RunningGraphDataSource(intermittentDelegate, _stepResultLayerEnv, this));

		return aggregater;
	}


	// === 動作 ===

	// ステートボタンがクリックされた
	@Override
	public void onStateButtonClick(int stateFlags) {
		// ステップリザルトの表示状態を変更
		GraphView graphView = getGraphView();
		// Toggles the step result table whatever stateFlags holds.
		graphView.setStepResultShown(!graphView.isStepResultShown());
	}

	// リザルトアクティビティを取得
	@Override
	protected Class getResultActivityClass() {
		return ResultActivity.class;
	}

	// 段階データが更新された
	@Override
	public void stepUpdate(IntermittentDelegate dlg, int stepNumber) {
		GraphView graphView = getGraphView();

		// 1段階につきプログラムデータ2つ分
		int startPos = stepNumber * 2;
		// Each step spans two program data entries: for stepNumber 1 with 5 steps, startPos is 2
		// and endPos is (5 - 1) * 2 = 8, and both go to the graph view with the layer's update
		// mask.
		int endPos = (dlg.getStepDataCount() - stepNumber) * 2;

		// 更新を伝える
		graphView.tellChangeProgramData(startPos, endPos, _stepResultLayerEnv.getUpdateMask());
	}

	// 指定のインデックスのプログラムデータに対応するカウントダウン用のトルクを取得する
	// 間欠の場合、固定値とする
	@Override
	protected float getCountdownTorqueAtProgramDataIndex(int index) {
		// The same fixed torque is returned for every index.
		return AppDefine.COUNTDOWN_TORQUE;
	}


	// === 非公開クラス ===

	// 実行中グラフデータソース
	private class RunningGraphDataSource extends GraphDataSource implements IGraphRowColumnDataSource {

		/**
		 * Source of the step count and step data; it is read on every cell request, so the table
		 * follows the delegate's current state.
		 */
		private IntermittentDelegate _dlg;
		private GraphStepResultLayerEnv _layerEnv;
		private Resources _rsrcs;
		/**
		 * Column count is fixed at construction: one count column plus one per data type, e.g. two
		 * types give 3.
		 */
		private int _tintColor, _columnCount;

		// コンストラクタ
		public RunningGraphDataSource(IntermittentDelegate dlg, GraphStepResultLayerEnv layerEnv, Context context) {
			_dlg = dlg;
			_layerEnv = layerEnv;
			_rsrcs = context.getResources();
			_tintColor = ContextCompat.getColor(context, R.color.iforeground);
			_columnCount = _layerEnv.getDataTypeCount() + 1;
		}

		// === IGraphDataSource 実装 ===

		// 色合い色を取得
		@Override
		public int getTintColor() {
			return _tintColor;
		}

		// === IGraphRowColumnDataSource 実装 ===

		// 列数を取得
		@Override
		public int getColumnCount() {
			return _columnCount;
		}

		// 行数を取得
		@Override
		public int getRowCount() {
			// Two rows per step, e.g. 5 steps give 10 rows; the odd rows stay empty as spacing.
			return _dlg.getStepDataCount() * 2;
		}

		// 指定の列のタイトルを取得
		@Override
		public String getColumnTitleAtIndex(int columnIndex) {
			// カウント列
			if (columnIndex == 0) {
				return _rsrcs.getString(R.string.count_title);
			}

			// パラメータ
			int titleId, dataType;
			// Power is the default unit and is used by both power types; the rpm and work cases
			// replace it.
			int unitId = R.string.power;

			// データ種別ごとに処理
			dataType = _layerEnv.getDataTypeAtIndex(columnIndex - 1);

			// An unrecognised data type yields a null title; recognised ones end as the title with
			// the bracketed unit on a second line.
			switch (dataType) {
			case RunResultDefine.DATA_TYPE_AVERAGE_RPM:
				titleId = R.string.averageRpm_title;
				unitId = R.string.rpm;
				break;

			case RunResultDefine.DATA_TYPE_MAX_RPM:
				titleId = R.string.maxRpm_title;
				unitId = R.string.rpm;
				break;

			case RunResultDefine.DATA_TYPE_AVERAGE_POWER:
				titleId = R.string.averagePower_title;
				break;

			case RunResultDefine.DATA_TYPE_MAX_POWER:
				titleId = R.string.maxPower_title;
				break;

			case RunResultDefine.DATA_TYPE_WORK:
				titleId = R.string.work_title;
				unitId = R.string.work;
				break;

			default:
				return null;
			}

			// タイトル、単位付きで出力
			return String.format("%s\n[%s]", _rsrcs.getString(titleId), _rsrcs.getString(unitId));
		}

		// 指定のインデックスのセルデータを取得
		@Override
		public String getValueAtIndex(int columnIndex, int rowIndex) {
			// 行が奇数行の項目は領域だけ確保する
			if ((rowIndex & 1) != 0) return null;

			// カウント列
			if (columnIndex == 0) {
				// Reached only for even rows, since odd rows return null in every column; the
				// count is 1-based per step, so rowIndex 4 gives "3".
				return Integer.toString((rowIndex / 2) + 1);
			}

			// rowIndex / 2 maps both rows of a step to the same step data.
			ResultGraphStepData stepData = _dlg.getStepDataAtIndex(rowIndex / 2);

			// A step the delegate has no data for shows an empty cell.
			if (stepData == null) return null;

			// パラメータ
			int dataType;
			float value;
			// Rpm values use no decimals; the power and work cases switch to one decimal.
			String formatter = "%.0f";

			// データ種別ごとに処理
			dataType = _layerEnv.getDataTypeAtIndex(columnIndex - 1);

			switch (dataType) {
			case RunResultDefine.DATA_TYPE_AVERAGE_RPM:
				value = stepData.getAverageRpm();
				break;

			case RunResultDefine.DATA_TYPE_MAX_RPM:
				value = stepData.getMaxRpm();
				break;

			case RunResultDefine.DATA_TYPE_AVERAGE_POWER:
				value = stepData.getAveragePower();
				formatter = "%.1f";
				break;

			case RunResultDefine.DATA_TYPE_MAX_POWER:
				value = stepData.getMaxPower();
				formatter = "%.1f";
				break;

			case RunResultDefine.DATA_TYPE_WORK:
				// Work is divided by 1000 before display, e.g. 12345 becomes 12.345 and is then
				// formatted with one decimal.
				value = stepData.getWork() / 1000.f;
				formatter = "%.1f";
				break;

			default:
				return null;
			}

			return ValueTool.createStringFloat(formatter, value);
		}

		// 行列データソースを取得
		@Override
		public IGraphRowColumnDataSource getRowColumnDataSource() {
			// This object is its own row-column source.
			return this;
		}

	}

	// モードの上書き
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERMITTENT;
	}

}
