/*
 * Sets up the intermittent-mode menu, where the user's inputs become an intermittent program that
 * the run screen then executes. On creation, a WattTorqueValueController is built over the shared
 * value collection and applied before the bars and machine are set up. It is then registered as
 * the list adapter's value-change listener, so later edits keep power and torque linked. Button 4
 * runs the time check, builds the program data, stores it in the app and pushes RunActivity; every
 * other button uses the base behaviour.
 */
package jp.co.altenor.bu01a.activities.mode.intermittenttest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.InterMenuBaseActivity;
import jp.co.altenor.bu01a.data.program.list.IntermittentProgramDataList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.controller.WattTorqueValueController;
import jp.co.altenor.bu01a.hardware.HardwareDefine;

// メニュー画面
public class MenuActivity extends InterMenuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intermittent_test_menu);

		// 出力値、パワー<-->トルク連動部品の作成
		WattTorqueValueController wtvc;
		wtvc = new WattTorqueValueController(getValues());

		// パワー<-->トルク連動を適用
		wtvc.setWattTorque();

		// ユーザ入力バーの設定
		setupBars();

		// マシンの設定
		setupWithMachine(true, 10, 22, 6, 2, 0, 15);

		// 出力値、パワー<-->トルク連動を登録
		getListViewAdapter().setOnChangeValueListener(wtvc);
	}

	// 開始ボタン以外はデフォルト動作
	@Override
	public boolean onBottomBarButtonClick(int buttonNo) {
		// Only button 4 falls through to start a run; any other number is passed to the base class
		// and its result returned.
		switch (buttonNo) {
		case 4:
			break;
		default:
			return super.onBottomBarButtonClick(buttonNo);
		}

		// 時間チェック
		if (!createCheckTime()) return true;

		// Reached only when the time check passed; a failed check returns true, so the click
		// counts as handled but no run starts.
		Values values = getValues();

		// プログラムデータを作成
		IntermittentProgramDataList programDataList;
		// The first argument is a value CalcTool derives from both the weight and the power/torque
		// setting, so it depends on both.
		programDataList = IntermittentProgramDataList.create(
				CalcTool.createKpWithWeightWattTorque(values.getWeightValueSet().getValue(), values.getWattTorqueValueSet().getValue()),
				values.getPeakTimeValueSet().getValue(),
				values.getCountValueSet().getValue(),
				values.getIntervalTimeValueSet().getValue(),
				HardwareDefine.getMaxTorque()
		);

		// プログラムデータをセット
		getApp().setCurrentProgramDataList(programDataList);

		// ランに遷移
		pushActivity(RunActivity.class);

		return true;
	}

	@Override
	public Class getBottomBarButtonActivityClass(int buttonNo) {
		// Returns RunActivity whatever the button number.
		return RunActivity.class;
	}

	// モードを取得
	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_INTERMITTENT;
	}

}
