/*
 * Shows the intermittent-mode result screen: it loads its layout, fills the result table from the
 * intermittentResultTable array with per-cell font sizes, then sets up the graph through the base
 * class.
 */
package jp.co.altenor.bu01a.activities.mode.intermittenttest;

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

		// Cell font sizes come from the resultTextSizeN and resultTextSizeW dimensions.
		setContentView(R.layout.activity_intermittent_test_result);

		// セットアップ
		setup(R.array.intermittentResultTable, ResultCellData.createWithFontDimens(
				getResources(), -1,
				-1.f, -1.f,
				-1.f, R.dimen.resultTextSizeN,
				R.dimen.resultTextSizeW, R.dimen.resultTextSizeN
		));

		// グラフの設定
		setupGraph();
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERMITTENT;
	}

}
