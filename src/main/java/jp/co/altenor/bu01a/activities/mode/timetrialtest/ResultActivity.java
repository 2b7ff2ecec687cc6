/*
 * Time-trial result screen: it loads its layout and passes the base class the time-trial result
 * table plus cell data. That cell data is built from resources with -1, the sizes 4.0, 3.5 and
 * 2.5, and three result text-size dimensions.
 */
package jp.co.altenor.bu01a.activities.mode.timetrialtest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;

/**
 * MODE:タイムトライアルテスト 結果
 */
public class ResultActivity
	extends ResultBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timetrial_result);

		this.setup(R.array.timeTrialResultTable, ResultCellData.createWithFontDimens(this.getResources(),
			-1, 4.0f, 3.5f, 2.5f, R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN));
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_TIME_TRIAL; }
}
