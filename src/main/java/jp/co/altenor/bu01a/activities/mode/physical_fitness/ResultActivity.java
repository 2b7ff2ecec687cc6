/*
 * Result screen for the fitness modes: once its layout is set, the base setup builds one row for
 * each triplet of physicalFitnessResultTable, and the title then comes from the mode delegate.
 */
package jp.co.altenor.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

/**
 * MODE:体力測定・階段昇降能力測定 結果
 */
public class ResultActivity
	extends ResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_physical_fitness_result);

		// setup needs the layout set above, since it looks up resultTable there.
		this.setup(R.array.physicalFitnessResultTable, ResultCellData.createWithFontDimens(this.getResources(),
			-1, 4.0f, 3.5f, 2.5f, R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN));
		this.getTopBar().setTitleText(this.getModeDelegate().getTitleStringId());
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.OVERRIDE_MODE_PHYSICAL_FITNESS; }
}
