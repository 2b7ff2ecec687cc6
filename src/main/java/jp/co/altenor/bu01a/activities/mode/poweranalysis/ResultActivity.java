/*
 * Shows the power-analysis result screen. It sets the layout first, then builds the result table
 * from a string-array resource with column weights 4.0, 3.5 and 2.5. The middle column takes its
 * text size from a different dimension than the outer two.
 */
package jp.co.altenor.bu01a.activities.mode.poweranalysis;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

/**
 * MODE:パワー分析 結果
 */
public class ResultActivity
	extends ResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_analysis_result);

		// The height of -1 leaves the row height at its default, and each dimension id is resolved
		// to a size once, at this call.
		this.setup(R.array.powerAnalysisResultTable, ResultCellData.createWithFontDimens(this.getResources(),
			-1, 4.0f, 3.5f, 2.5f, R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN));
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_ANALYSIS; }
}
