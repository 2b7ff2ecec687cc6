/*
 * Runs power analysis with no program: the run applies one constant torque, the load value set by
 * the user, for its whole length. The result screen it reports is the power-analysis
 * ResultActivity.
 */
package jp.co.altenor.bu01a.activities.mode.poweranalysis;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;

/**
 * MODE:パワー分析 走行
 * 設定した負荷で設定時間こぐ。回転数はペダルの位置からアグリゲータが求める(コマンド1)。
 */
public class RunActivity
	extends RunBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_power_analysis_run);

		// プログラムは無い
		this.getApp().setCurrentProgramDataList(null);

		// finishSetup comes last, after the layout is set and the current program list is cleared
		// to null.
		this.finishSetup();
	}

	//--------------------

	/**
	 * 時間に応じたトルク値を返す。
	 */
	@Override
	public float getTorqueAtTime(int timeMillis)
	{
		// 設定した負荷をずっと掛ける
		return this.getValues().getTorqueValueSet().getValue();
	}

	//--------------------

	@Override
	protected int getOverrideMode() { return AppDefine.MODE_POWER_ANALYSIS; }

	@Override
	protected Class getResultActivityClass() { return ResultActivity.class; }
}
