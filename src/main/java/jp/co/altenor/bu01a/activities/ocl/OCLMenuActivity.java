/*
 * Maintenance menu with three items in fixed positions: resetting the ageing count after a
 * confirmation alert, opening the shipment inspection screen, and choosing the machine model. Each
 * dialog carries an int tag. The shared callbacks (onButtonClick, onFinish for InputController and
 * onFinish for AsyncProgressFragment) handle only their own tag or type and pass the rest to the
 * base class. The reset ends with a completion alert, shown at once or after the preferences are
 * saved in the background.
 */
package jp.co.altenor.bu01a.activities.ocl;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.HomeActivity;
import jp.co.altenor.bu01a.activities.base.ThatNameActivity;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.app.alert.AlertController;

/**
 * <p>メンテナンスモードのメニュー画面に相当するクラスです。
 */
final public class OCLMenuActivity extends ThatNameActivity implements 
		AdapterView.OnItemClickListener,
		AlertController.OnButtonClickListener {

	/**
	 * These positions must match the order of the strings given to the adapter in onCreate.
	 */
	private static final int MENU_ITEM_INDEX_RESET_AGEING = 0;
	private static final int MENU_ITEM_INDEX_INSPECTION_CALIBRATION = 1;
	private static final int MENU_ITEM_INDEX_MODEL_SELECT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup layout.
		setContentView(R.layout.activity_ocl_menu);
		
		// Setup title.
		setupBars();
		
		// Setup list.
		ListView listView;
		Adapter adapter;
		
		listView = (ListView)findViewById(R.id.list);
		
		adapter = new Adapter(this, R.layout.cell_menu_button_narrow, new int[] {
				R.string.resetAgeing, 
				R.string.sceneTitleOCLTest, 
				R.string.hardwareCategorySelect,
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onBackButtonClick() {
		// Back to home.
		dismissActivity(HomeActivity.class, 2);
		return true;
	}
	
	@Override
	protected boolean onBottomBarButtonClick(int buttonId) {
		// Every bottom bar button starts the name change, whatever its id.
		startChangeThatName();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// メニュー項目に応じた処理を行う。
		switch (position) {
		case MENU_ITEM_INDEX_RESET_AGEING:
			// アラートを出す。
			if (true) {
				AlertController alert;
				
				alert = new AlertController();
				alert.setIntTag(DIALOGID_RESET_AGEING);
				
				// Cancel is button index 0 and OK is index 1; onButtonClick ignores 0.
				alert.startWithAlertView(this,
						R.string.alertResetAgeingTitle,
						-1,
						R.string.cancel,
						new int[] { R.string.ok, });
			}
			break;
			
		// A present bicycle controller means the hardware is available, so the inspection screen
		// opens directly. Otherwise ShipmentInspectionActivity is recorded as the destination in
		// the activity resource, and a hardware connection check starts instead of navigating.
		case MENU_ITEM_INDEX_INSPECTION_CALIBRATION:
			// 出荷検査画面への遷移。
			if (getApp().getHardwareManager().getBicycleController() != null) {
				// ハードウェアを保持している場合。 -> 通常通り遷移する。
				pushActivity(ShipmentInspectionActivity.class);
				
				break;
			}
			
			// ハードウェアを保持していない場合。 -> 遷移先を指定して、接続確認を行う。
			getThatNameActivityResource().setFinishToClass(ShipmentInspectionActivity.class);

			// OCL 接続を取る。
			startHardwareCheckingConnection(false);
			break;
			
		case MENU_ITEM_INDEX_MODEL_SELECT:
			// モデル選択。
			if (true) {
				InputController input;
				Resources res;
				
				res = getResources();
				
				input = InputController.create(res, R.string.hardwareCategorySelect);
				
				if (true) {
					String[] items;
					
					items = res.getStringArray(R.array.models);
					
					// One enum field over the model names in R.array.models, given the stored
					// model and the item count; onFinish reads its value back at index 0.
					input.addEnumInput(null, 
							null, 
							items,
							Preferences.getDefault().getModel(),
							items.length);
				}
				
				// The tag lets onFinish tell this input apart from others that the base class
				// handles.
				input.setIntTag(DIALOGID_INPUT_MODEL_SELECT);
				input.start(this);
			}
			break;
			
		default: break;
		}
	}
	
	//=======================================================
	// リセットエージング処理。
	//=======================================================

	/** 
	 * 「エージング数をリセットする」の前段アラートボタンをクリックされる。
	 */
	@Override
	public void onButtonClick(AlertController dialog, int buttonIndex) {
		int intTag;
		
		intTag = dialog.getIntTag();
		
		switch (intTag) {
		case DIALOGID_RESET_AGEING:
			// キャンセル（0）の場合は無視。
			if (buttonIndex == 0) {
				return;
			}
			
			// エージング数をリセットする。
			Preferences prefs;
			
			prefs = Preferences.getDefault();
			
			prefs.resetAgeing();
			// When the reset leaves unsaved preferences, a save runs in a progress fragment and
			// the completion alert waits for its onFinish; if no fragment is created, no alert
			// appears. Otherwise the alert is shown at once.
			if (prefs.isSaveNeeded()) {
				FragmentManager fm;
				
				fm = getSupportFragmentManager();
	
				AsyncProgressFragment fragment;
				
				fragment = AsyncProgressFragment.createForSavePreferences(fm);
				if (fragment != null) {
					fragment.show(fm, null);
				}
			}
			else {
				// リセットされたことをユーザーに知らせる。
				startResetAgingFinishedAlert();
			}
			break;
			
		default: super.onButtonClick(dialog, buttonIndex); break;
		}
	}
	
	private static final int DIALOGID_RESET_AGEING = ActivityDefine.ALERT_TYPE_OCL_AGEING_RESET;
	private static final int DIALOGID_INPUT_MODEL_SELECT = ActivityDefine.INPUT_TAG_MODEL_SELECT;
	
	private void startResetAgingFinishedAlert() {
		AlertController alert;
		
		alert = new AlertController();
		
		alert.startWithAlertView(this,
				R.string.alertResetedAgeingTitle,
				0,
				R.string.ok);
	}
	
	/** 
	 * onFinish of InputController.
	 */
	@Override
	public boolean onFinish(InputController controller, boolean isCanceled) {
		// Inputs with other tags belong to the base class.
		if (controller.getIntTag() != DIALOGID_INPUT_MODEL_SELECT) {
			return super.onFinish(controller, isCanceled);
		}

		if (! isCanceled) {
			int model;
			
			model = controller.getIntegerValueAtIndex(0);
			
			// The confirmation alert appears only when setModel returns true; a cancelled input
			// leaves the model unchanged and is still reported as handled.
			if (Preferences.getDefault().setModel(model)) {
				AlertController alert;
				
				alert = new AlertController();
	
				alert.startWithAlertView(this,
						R.string.modelSelectedAlertTitle,
						R.string.modelSelectedAlertMessage,
						-1);
			}
		}
		
		return true;
	}
	
	@Override
	public void onFinish(AsyncProgressFragment completable) { 

		// Only the preferences-save fragment started by the reset is handled here; other types go
		// to the base class.
		if (completable.getType() != AsyncProgressFragment.TYPE_SAVE_PREFERENCES) {
			super.onFinish(completable);
			return;
		}
			
		// エージングのリセットが終了したことをユーザーに知らせる。
		startResetAgingFinishedAlert();
	}
}
