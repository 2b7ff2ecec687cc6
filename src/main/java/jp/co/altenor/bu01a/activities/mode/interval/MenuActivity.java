/*
 * Sets up the interval-mode menu and, on start, turns the entered torque, peak time, count,
 * interval time and interval torque into an interval program for RunActivity. Whether the seat
 * position is used comes from the preferences for interval mode. Button 4 runs the time check,
 * builds the program data with the hardware maximum torque, stores it as the app's current program
 * and pushes RunActivity; every other button goes to the base.
 */
package jp.co.altenor.bu01a.activities.mode.interval;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.InterMenuBaseActivity;
import jp.co.altenor.bu01a.data.program.list.IntervalProgramDataList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.hardware.HardwareDefine;

// メニュー画面
public class MenuActivity extends InterMenuBaseActivity {

	// === 初期化 ===

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_interval_menu);

		// ユーザ入力バーの設定
		setupBars();

		// マシンの設定 シート位置の有無はプリファレンスに従う
		setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_INTERVAL), 9, 6, 3, 2, 0, 15);
	}


	// === 動作 ===

	// 開始ボタン以外はデフォルト動作
	@Override
	public boolean onBottomBarButtonClick(int buttonNo) {
		switch (buttonNo) {
		case 4:
			break;
		default:
			return super.onBottomBarButtonClick(buttonNo);
		}

		// 時間チェック
		if (!createCheckTime()) return true;

		// 値コレクションを取得
		Values values = getValues();

		// プログラムデータを作成
		IntervalProgramDataList programDataList;
		// Reached only after a passed time check; a failed check returns true without pushing
		// anything.
		programDataList = IntervalProgramDataList.create(values.getTorqueValueSet().getValue(),
				values.getPeakTimeValueSet().getValue(), values.getCountValueSet().getValue(),
				values.getIntervalTimeValueSet().getValue(), values.getIntervalTorqueValueSet().getValue(), HardwareDefine.getMaxTorque()
		);

		// プログラムデータをセット
		getApp().setCurrentProgramDataList(programDataList);

		// ランに遷移
		pushActivity(RunActivity.class);

		return true;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERVAL;
	}

}
