/*
 * Shows the interval-mode result screen: after loading its layout, it sets up the input bars,
 * fills the result table from intervalResultTable with the given cell font settings, and sets up
 * the graph.
 */
package jp.co.altenor.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.InterResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

// リザルト画面
public class ResultActivity extends InterResultBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setupBars runs before setup here, which the intermittent result screen does not call.
		setContentView(R.layout.activity_interval_result);

		// ユーザ入力バーの設定
		setupBars();

		// セットアップ
		setup(R.array.intervalResultTable, ResultCellData.createWithFontDimens(
				getResources(), -1,
				4.f, 4.f, 2.f, -1,
				R.dimen.resultTextSizeB, -1
		));

		// グラフの設定
		setupGraph();
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERVAL;
	}

}
