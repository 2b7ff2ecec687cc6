/*
 * Builds the administrator menu and routes each tap to a settings screen or to a side flow. The
 * current app mode supplies the menu ids, and the program-list and data-list entries are dropped
 * when those screens report they are disabled. _idArray keeps the ids that remain, in display
 * order. onItemClick maps a row back to its id and then does one of four things: pushes a screen,
 * runs a hardware connection check before maintenance, shows a date-settings alert, or starts a
 * storage permission request. Each MENU_ID constant is also the index of its title in the array
 * built in onCreate.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.HomeActivity;
import jp.co.altenor.bu01a.activities.base.ThatNameActivity;
import jp.co.altenor.bu01a.activities.base.ThatNameActivityResource;
import jp.co.altenor.bu01a.activities.ocl.OCLMenuActivity;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.util.ListTool;

/**
 * 管理者メニュー。
 */
public final class MenuActivity extends ThatNameActivity
implements AdapterView.OnItemClickListener {
	
	/**
	 * Ids of the rows actually shown, in display order. A ListView position indexes this array, so
	 * it must stay parallel to the titles handed to the adapter.
	 */
	private int[] _idArray;
	/**
	 * Set in resourcePrepared. The maintenance path of onItemClick uses it to record which screen
	 * to open after the connection check.
	 */
	private ThatNameActivityResource _r;
	
	// --- ライフサイクル ---
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_admin_menu);
		setupBars();
		
		// Indexed by menu id: entry i is the title for the MENU_ID constant whose value is i, so
		// this order must match the constants at the end of the class.
		int[] titleArray = new int[]{
			R.string.sceneTitleAdminEnableSetter,			// 0
			R.string.sceneTitleAdminSleepSetting,			// 1
			R.string.sceneTitleAdminMaintenance,			// 2
			R.string.sceneTitleAdminProgramListMenu,		// 3
			R.string.sceneTitleAdminDataListMenu,			// 4
			R.string.sceneTitleAdminDataConfig,				// 5
			R.string.sceneTitleAdminMenuConfig,				// 6
			R.string.sceneTitleAdminMinimumRPMSetting,      // 7
			R.string.sceneTitleAdminDateTimeSetting,		// 8
			R.string.sceneTitleAdminSoundSetting,			// 9
			R.string.sceneTitleAdminUpdate,                 // 10
			R.string.sceneTitleTorqueFinisherSetting,		// 11
		};
		
		// The app mode decides which ids appear and in what order. Each id is used directly as an
		// index into titleArray, so it must lie in 0..11.
		int[] idArray = AppMode.getCurrentAppMode().createAdminMenuItemIdArray();
		
		final int len = idArray.length;
		List<Integer> titleList = new ArrayList<>(len);
		List<Integer> idList = new ArrayList<>(len);
		
		// Only the program-list and data-list ids can be hidden. For example, ids {0, 3, 4} with
		// the data list disabled give titleList {EnableSetter, ProgramListMenu} and idList {0, 3}.
		for (int i: idArray) {
			boolean enabled;
			switch (i) {
				case MENU_ID_PROGRAM_LIST: enabled = ProgramListMenuActivity.isActivityEnabled(); break;
				case MENU_ID_DATA_LIST: enabled = DataListMenuActivity.isActivityEnabled(); break;
				default: enabled = true; break;
			}
			if (enabled) {
				titleList.add(titleArray[i]);
				idList.add(i);
			}
		}
		
		_idArray = ListTool.toArray(idList, null);

		// ia is the original title array only when the filtered list kept as many entries as
		// titleArray has; otherwise it is null.
		int[] ia = titleList.size() == titleArray.length ? titleArray : null;
		titleArray = ListTool.toArray(titleList, ia);
		
		Adapter a = new Adapter(this, R.layout.cell_menu_button_narrow, titleArray);
		
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(a);
		listView.setOnItemClickListener(this);
		
		// The debug button's click is handled in onBottomBarDebugButtonClick, which opens
		// OCLMenuActivity.
		setBottomBarDebugButton("OCLメニュー");
	}
	
	@Override
	public void resourcePrepared(ControllerResourceHolder crh, ControllerResourceHolder.IdentifierListener cril, boolean ready) {
		super.resourcePrepared(crh, cril, ready);
		
		// The cast assumes the identifier listener given here is a ThatNameActivityResource.
		_r = (ThatNameActivityResource) cril;
	}
	
	
	
	// --- 動作 ---
	
	@Override
	public boolean onBackButtonClick() {
		
		dismissActivity(HomeActivity.class, 2);
		return true;
	}
	
	@Override
	protected boolean onBottomBarButtonClick(int type) {
		// The type argument is ignored, so every bottom bar button starts startChangeThatName.
		startChangeThatName();
		return true;
	}
	
	@Override
	protected boolean onBottomBarDebugButtonClick() {
		presentActivity(OCLMenuActivity.class, 0);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// position indexes _idArray, which holds only the visible ids, so hidden entries never
		// shift a row's meaning.
		int which = _idArray[position];
		Class<?> cls = null;
		
		switch (which) {
		case MENU_ID_ENABLE_SETTER: cls = ModeEnableSettingActivity.class; break;
		case MENU_ID_MENU_CONFIG: cls = MenuConfigActivity.class; break;
		case MENU_ID_SLEEP: cls = SleepSettingActivity.class; break;
		case MENU_ID_MINIMUM_RPM: cls = MinimumRPMSettingActivity.class; break;
		case MENU_ID_MAINTENANCE:
			cls = MaintenanceActivity.class;
			// Without a bicycle controller, the maintenance screen is not pushed directly. The
			// target class is stored in _r, a connection check starts, and the return skips
			// pushActivity.
			if (getApp().getHardwareManager().getBicycleController() == null) {
				// コントローラ未取得なら接続確認の後にメンテナンス画面へ進む
				_r.setFinishToClass(MaintenanceActivity.class);
				startHardwareCheckingConnection(false);
				return;
			}
			break;
		case MENU_ID_PROGRAM_LIST: cls = ProgramListMenuActivity.class; break;
		case MENU_ID_DATA_LIST: cls = DataListMenuActivity.class; break;
		case MENU_ID_DATA_CONFIG: cls = DataConfigActivity.class; break;
		case MENU_ID_DATETIME_SETTING:
			// When the app controls the date and time itself, it opens its own screen. Otherwise
			// it shows an alert tagged ALERT_TYPE_TIME_SETTING, and onButtonClick uses that tag to
			// open the system date settings.
			if (AppEnvironment.getDefault().isTimeDateControlEnabled()) {
				cls = DateTimeSettingActivity.class;
			} else {
				// 端末の日時設定画面へ誘導するアラート
				AlertController ac = new AlertController();
				ac.setIntTag(ActivityDefine.ALERT_TYPE_TIME_SETTING);
				ac.startWithAlertView(this, R.string.timeSettingAlertTitle, R.string.timeSettingAlertMessage, R.string.ok);
				return;
			}
			break;
		case MENU_ID_SOUND_SETTING: cls = SoundSettingActivity.class; break;
		case MENU_ID_UPDATE:
			// No screen is pushed for the update entry. Read access is recorded, this activity
			// listens for storage state changes, and permissions are requested. startFileAccess,
			// overridden below, opens the package.
			StorageController sc = prepareStorageController(true);
			setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_READ);
			sc.setOnStorageStateChangeListener(this);
			sc.requestPermissions(this);
			return;
		case MENU_ID_TORQUE_FINISHER_SETTING: cls = TorqueFinisherSettingActivity.class; break;
		}
		
		// Any id without a case above leaves cls null and shows the unimplemented alert instead of
		// pushing a screen.
		if (cls == null) {
			startUnimplementedAlert();
			return;
		}
		
		pushActivity(cls);
	}

	@Override
	protected void startFileAccess() {
		final StorageAccessor sa = StorageManager.getStorageManager().createUpdatePackageStorageAccessor();
		
		// A null accessor means no update package was found. The user sees a failure alert and
		// nothing is launched.
		if (sa == null) {
			AlertController ac = new AlertController();
			
			ac.startWithAlertView(
				this,
				R.string.adminUpdateFailedAlertTitle,
				R.string.adminUpdateNotExistsPackageAlertMessage,
				R.string.ok, null
			);
			
			return;
		}
		
		StorageManager.getStorageManager().getExportStorageInfo().getMediaState();
		
		// Hands the package URI to whichever activity views the APK MIME type. The read-URI flag
		// lets the receiver open the content URI, and NEW_TASK starts it in its own task.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(sa.getUri(), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);
		
		return;
	}
	
	@Override
	public void onButtonClick(AlertController ac, int index) {
		// Only the time-setting tag is handled here; every other alert falls through to the base
		// class handling.
		switch (ac.getIntTag()) {
		case ActivityDefine.ALERT_TYPE_TIME_SETTING:
			Intent i = new Intent();
			i.setAction(Settings.ACTION_DATE_SETTINGS);
			startActivity(i);
			break;
		default: super.onButtonClick(ac, index); break;
		}
	}
	
	@Override
	public boolean isAdmin() {
		return true;
	}
	
	/**
	 * Hardware error reception is turned off while this menu is showing.
	 */
	@Override
	protected boolean isHardwareErrorReceivingEnabled() {
		return false;
	}

	
	// --- データ ---
	
	public static final int MENU_ID_ENABLE_SETTER = 0;
	/**
	 * Each value is both the index of its title in onCreate's titleArray and a case key in
	 * onItemClick; changing a value means updating both places.
	 */
	public static final int MENU_ID_SLEEP = 1;
	public static final int MENU_ID_MAINTENANCE = 2;
	public static final int MENU_ID_PROGRAM_LIST = 3;
	public static final int MENU_ID_DATA_LIST = 4;
	public static final int MENU_ID_DATA_CONFIG = 5;
	public static final int MENU_ID_MENU_CONFIG = 6;
	public static final int MENU_ID_MINIMUM_RPM = 7;
	public static final int MENU_ID_DATETIME_SETTING = 8;
	public static final int MENU_ID_SOUND_SETTING = 9;
	public static final int MENU_ID_UPDATE = 10;
	public static final int MENU_ID_TORQUE_FINISHER_SETTING = 11;
	
}
