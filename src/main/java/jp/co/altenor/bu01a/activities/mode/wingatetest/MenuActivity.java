/*
 * Wingate test setup screen: it loads the mode's values and derives the watt-torque value through
 * WattTorqueValueController. When bottom bar button 4 is pressed, it builds a flat program from
 * time, weight, watt torque and the hardware's maximum torque, stores it on the app as the current
 * program and pushes RunActivity.
 */
package jp.co.altenor.bu01a.activities.mode.wingatetest;

import android.os.Bundle;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;
import jp.co.altenor.bu01a.data.program.list.FlatProgramDataList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.controller.WattTorqueValueController;
import jp.co.altenor.bu01a.hardware.HardwareDefine;

/**
 * <p>Ｗingate Test モードのメニュー画面に相当するクラスです。
 */
public class MenuActivity extends SetupBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup layout.
		setContentView(R.layout.activity_wingate_menu);
		
		// Setup data for values view.
		Values values;
		WattTorqueValueController controller;
		
		values = getValues();
		
		// The same controller is registered at the end of onCreate as the list's value-change
		// listener, so later edits keep going through it.
		controller = new WattTorqueValueController(values);
		controller.setWattTorque();

		// Setup bars.
		setupBars();
		
		// Finish to set up.
		setupWithMachine(Preferences.getDefault().isSeatPositionEnabled(AppDefine.MODE_WINGATE), 
				10,
				22,			
				7,
				15);

		//-----------------------------------
		// Setup listener.
		//-----------------------------------

		getListViewAdapter().setOnChangeValueListener(controller);
	}
	
	@Override
	public boolean onBottomBarButtonClick(int buttonId) {
		switch (buttonId) {
		case 4:
			Values values;
			
			values = getValues();
			
			// 走行情報を生成。
			if (true) {
				FlatProgramDataList fpdl;
				
				fpdl = FlatProgramDataList.createWingateProgramDataList(
						values.getTimeValueSet().getValue(), 
						values.getWeightValueSet().getValue(), 
						values.getWattTorqueValueSet().getValue(), 
						HardwareDefine.getMaxTorque());
				
				// ResultActivity reads this back through getApp().getCurrentProgramDataList(), so
				// it has to be stored before RunActivity is pushed.
				getApp().setCurrentProgramDataList(fpdl);
			}
			
			// 次の画面に遷移。
			pushActivity(RunActivity.class);
			return true;
			
		default: break;
		}

		return false;
	}

	@Override
	protected int getOverrideMode() {
		return AppDefine.MODE_WINGATE;
	}
}
