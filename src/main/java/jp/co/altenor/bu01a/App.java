/*
 * Acts as the process-wide singleton that sets up shared services at startup and holds the current
 * program and result file lists, the selected file in each, and the recorded data in progress.
 * onCreate stores the instance in a static field read by getApp. It then initialises the
 * environment, preferences, app mode, storage, resources, sound, alerts, value defaults, the
 * hardware and Bluetooth managers, and a USB detach receiver. Program and result categories each
 * have their own list slot and file slot, and a non-null file can be made current only after its
 * side's list is set. Per-type recorded lists live in one RecordDataSet reached through
 * pass-through accessors, while calorie data and the run result sit in separate fields.
 */
package jp.co.altenor.bu01a;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.ExtendData;
import jp.co.altenor.bu01a.data.IndexConverter;
import jp.co.altenor.bu01a.data.LocaleList;
import jp.co.altenor.bu01a.data.RecordDataSet;
import jp.co.altenor.bu01a.data.list.CalorieDataList;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.alert.AlertViewCreater;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.app.alert.IAlertViewCreater;
import jp.co.altenor.lib.app.alert.IAlertViewCreaterMaker;
import jp.co.altenor.lib.bluetooth.BluetoothDeviceManager;
import jp.co.altenor.lib.usb.UsbDeviceIdentifier;
import jp.co.altenor.lib.util.MethodLog;

/**
 * アプリケーションクラス.
 *
 */
public class App extends Application implements BluetoothDeviceManager.DeviceFilter, IAlertViewCreaterMaker {

	/**
	 * デフォルトアプリケーション参照.
	 */
	private static App _app;


	/**
	 * Bluetoothデバイスマネージャ
	 */
	private BluetoothDeviceManager _deviceManager;
	/**
	 * BluetoothHeartRateマネージャ
	 */
	private BTHeartRateManager _heartRateManager;
	/**
	 * ハードウェアマネージャ
	 */
	private HardwareManager _hardwareManager;


	/**
	 * 現在のプログラムファイル情報リスト
	 */
	private FileInfoList _currentProgramFileInfoList;
	/**
	 * 現在のプログラムデータのファイルリンク
	 */
	private FileInfo _currentProgramFileInfo;
	/**
	 * 現在のリザルトファイル情報リスト
	 */
	private FileInfoList _currentResultFileInfoList;
	/**
	 * 現在のリザルトデータのファイルリンク
	 */
	private FileInfo _currentResultFileInfo;


	/**
	 * カレントプログラム実行の記録データ
	 */
	private RecordDataSet _recordDataSet;
	/**
	 * カロリーデータリスト
	 */
	private CalorieDataList _currentCalorieDataList;
	/**
	 * 現在の実行結果データ
	 */
	private RunResult _currentRunResult;


	/**
	 * サウンドマネージャ
	 */
	private SoundManager _soundManager;


	/**
	 * 現在のロケール番号のリスト
	 */
	private LocaleList _localeList;


	/**
	 * デフォルトアプリケーションを取得する.
	 * @return	デフォルトアプリケーション
	 */
	public static App getApp() {
		// Null until onCreate has run, so callers that run before application startup get null.
		return _app;
	}


	@Override
	public void onCreate() {

		super.onCreate();

		// Assigned before the rest of the setup, so getApp already returns this instance while the
		// later steps run.
		_app = this;


        Context context = this.getApplicationContext();
		Resources res = this.getResources();

		// Must come before anything reads AppEnvironment.getDefault, such as screenOff, which
		// would otherwise see null.
		AppEnvironment.initDefault();
		CalcTool.init(res);

		// モデルを読み取り、モデル設定
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Preferences prefs = Preferences.initDefault(preferences);
		// The mode chosen from the stored model is read again below to decide whether the
		// heart-rate manager is created at all.
		AppMode.setCurrentAppModeWithModel(prefs.getModel());

		// デバッグモード
		ValueTool.setDebug(false);

		// ストレージマネージャ初期化
		StorageManager.init(getApplicationContext(), true);
		// 共通リソース
		CommonResources.initDefault(res);
		// インデックス変換
		IndexConverter.initDefault(res);
		// サウンドマネージャ
		_soundManager = new SoundManager();
		_soundManager.init(context);
        // 言語リスト
        _localeList = new LocaleList(AppDefine.COUNTRY_CODE);

		// アラートコントローラのデフォルトアラートビュークリエータ生成機マネージャを設定
		AlertController.registerAlertViewCreaterMaker(this);

		// データシーケンス
		ModeDelegate.init(res);

		// デフォルト値を参照するValueの初期化
		ValueCenter.createDefault(context);
		// リソースホルダー作成
		ControllerResourceHolder.createDefaultControllerResourceHolder("bu01a", 16);


        // カレントデータ保持用オブジェクト生成
        _recordDataSet = new RecordDataSet();


		/// ハードウェアマネージャ生成
		_hardwareManager = new HardwareManager(getApplicationContext());
		// The vendor and product ids here are the same pair the detach receiver below checks, so
		// the two must be changed together.
		UsbDeviceIdentifier dev = new UsbDeviceIdentifier(1027, 24597, 2);
		_hardwareManager.setBicycleDeviceIdentifier(dev);


		// BTマネージャ生成
		_deviceManager = new BluetoothDeviceManager(context);
		// This instance is the filter, so isEnabled below decides which Bluetooth devices the
		// manager accepts.
		_deviceManager.setDeviceFilter(this);

		// When mode feature 1 is not enabled, the heart-rate manager is never created and
		// getHeartRateManager returns null.
		if (AppMode.getCurrentAppMode().isEnabled(1)) {
			// ハートレートメータを生成
			_heartRateManager = new BTHeartRateManager(_deviceManager, _hardwareManager, context);
		}


		// デバイス取り外し処理
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Only detach events whose device has the bicycle device's vendor and product ids reach
		// the hardware manager; other USB devices are ignored.
		BroadcastReceiver detachReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Intents without an action are dropped before the switch, which cannot take a
				// null string.
				if (action == null)
					return;
				switch (action) {
				case UsbManager.ACTION_USB_DEVICE_DETACHED:
					Bundle b = intent.getExtras();
					UsbDevice dev = (UsbDevice)b.get(UsbManager.EXTRA_DEVICE);
					if (dev.getVendorId() == 1027 &&
							dev.getProductId() == 24597) {
						_hardwareManager.deviceDetached();
					}
					break;
				}
			}
		};
		registerReceiver(detachReceiver, filter);

	}


	public BluetoothDeviceManager getBluetoothDeviceManager() {
		return _deviceManager;
	}


	public BTHeartRateManager getHeartRateManager() {
		return _heartRateManager;
	}


	public HardwareManager getHardwareManager() {
		return _hardwareManager;
	}



	// ファイル情報リストの参照

	public void removeAllCurrent() {

		// Clears the file selections first, then the recorded data; the RecordDataSet object
		// itself is kept and only emptied.
		removeAllFileInfoCurrent();
		removeAllDataCurrent();
	}


	public void removeAllFileInfoCurrent() {

		_currentProgramFileInfoList = null;
		_currentProgramFileInfo = null;
		_currentResultFileInfoList = null;
		_currentResultFileInfo = null;
	}


	public void removeAllDataCurrent() {

		// The set is emptied in place rather than replaced, so references obtained earlier through
		// getCurrentRecordDataSet still point at the live set.
		_recordDataSet.clear();
		_currentCalorieDataList = null;
		_currentRunResult = null;
	}


	public FileInfoList getCurrentFileInfoList(boolean isProgram) {

		// Returns null when nothing has yet been loaded or set for that side.
		return isProgram ? _currentProgramFileInfoList : _currentResultFileInfoList;
	}


	/**
	 * 現在のファイル情報リストを設定する。
	 * 既に読み込み済みの場合は読み込みせず、ロード済みのものを返す。
	 * @param category	ファイルカテゴリ.
	 * @return	選択したカテゴリのファイル情報リスト。既に読み込み済みの場合は読み込みしない。
	 * 			ファイル一覧の取得に失敗した場合は、null。
	 */
	public FileInfoList setCurrentFileInfoList(int category) {

		// Invalid categories are logged and rejected before any cache lookup.
		if (!AppDefine.isFileCategory(category)) {
			MethodLog.e("カテゴリ(%d)が不当", category);
			return null;
		}

		boolean isProgram = AppDefine.isFileCategoryProgram(category);

		FileInfoList list = isProgram ? _currentProgramFileInfoList : _currentResultFileInfoList;

		// A cached list is reused only when its category matches exactly; another category on the
		// same side is loaded and then replaces the cached one.
		if (list != null && list.getCategory() == category)
			return list;		// ロード済み

		// ロード行う
		list = FileInfoList.createFileInfoList(category);
		// If creation or loading fails, null is returned and the previously cached list on that
		// side stays in place.
		if (list == null)
			return null;

		if (!list.loadList(null, true).isSucceed()) {
			return null;
		} else {
			if (isProgram) {
				_currentProgramFileInfoList = list;
			} else {
				_currentResultFileInfoList = list;
			}
			return list;
		}
	}


	public void setCurrentFileInfoList(FileInfoList list) {

		// Passing a list already cached on either side does nothing; otherwise the list's category
		// decides which side it replaces, and the current file entries are left as they were.
		if (list == _currentProgramFileInfoList || list == _currentResultFileInfoList)
			return;

		if (AppDefine.isFileCategoryProgram(list.getCategory())) {
			_currentProgramFileInfoList = list;
		} else {
			_currentResultFileInfoList = list;
		}
	}


	public boolean isCurrentFileInfoListLoaded(int category) {

		// Both sides are checked, so this is true whenever either cached list has exactly this
		// category.
		if (_currentProgramFileInfoList != null) {
			if (_currentProgramFileInfoList.getCategory() == category)
				return true;
		}
		if (_currentResultFileInfoList != null) {
			if (_currentResultFileInfoList.getCategory() == category)
				return true;
		}

		return false;
	}


	/**
	 * 特定カテゴリの現在のファイル情報を取得する.
	 * @param category	ファイルカテゴリ
	 * @return	カレントのファイル情報
	 */
	public FileInfo getCurrentFileInfo(int category) {

		// Returns null for an invalid category, and also when no file has been selected on that
		// side.
		if (!AppDefine.isFileCategory(category))
			return null;

		if (AppDefine.isFileCategoryProgram(category)) {
			return _currentProgramFileInfo;
		} else {
			return _currentResultFileInfo;
		}
	}


	public FileInfo getCurrentProgramFileInfo() {
		return _currentProgramFileInfo;
	}


	public FileInfo getCurrentResultFileInfo() {
		return _currentResultFileInfo;
	}


	/**
	 * 現在のファイル情報を設定してよいかを調べる。
	 * @param list	ファイル情報リスト。
	 * @param info	ファイル情報。
	 * @return	 設定してよければtrue。
	 */
	private boolean setCurrentFileInfo(FileInfoList list, FileInfo info) {

		// Clearing the selection with null is always allowed; a non-null file needs its side's
		// list to be set first, otherwise it is logged and ignored.
		if (info == null) {
			return true;
		}
		if (list == null) {
			MethodLog.e("カレントファイル情報リストがセットされていないのにカレントファイル情報をセットしようとした");
			return false;
		}

		return true;
	}

	public void setCurrentProgramFileInfo(FileInfo program) {

		if (setCurrentFileInfo(_currentProgramFileInfoList, program)) {
			_currentProgramFileInfo = program;
		}
	}


	public void setCurrentResultFileInfo(FileInfo result) {


		if (setCurrentFileInfo(_currentResultFileInfoList, result)) {
			_currentResultFileInfo = result;
		}
	}


	/**
	 * 特定カテゴリの現在のファイル情報を設定する.
	 * category を見て、PROGRAM カテゴリならばプログラムデータ扱い、
	 * RESULT カテゴリならばリザルトデータ扱いとする.
	 * @param category	ファイルカテゴリ
	 * @param fileInfo	ファイル情報
	 */
	public void setCurrentFileInfo(int category, FileInfo fileInfo) {

		// Invalid categories are logged and nothing changes; valid ones go through the same list
		// check as the direct setters.
		if (!AppDefine.isFileCategory(category)) {
			MethodLog.e("ファイルカテゴリ(%d)が不当", category);
			return;
		}

		if (AppDefine.isFileCategoryProgram(category)) {
			setCurrentProgramFileInfo(fileInfo);
		} else {
			setCurrentResultFileInfo(fileInfo);
		}
	}





	// データの参照

	public RecordDataSet getCurrentRecordDataSet() {

		return _recordDataSet;
	}

	public CalorieDataList getCurrentCalorieDataList() {

		// Kept outside the RecordDataSet, so removeAllDataCurrent drops it by nulling this field
		// rather than by clearing the set.
		return _currentCalorieDataList;
	}

	public void setCurrentCalorieDataList(CalorieDataList list) {

		_currentCalorieDataList = list;
	}

	public PedalPulseDataList getCurrentPedalPulseDataList() {

		// These per-type accessors delegate to the shared RecordDataSet, so a list set here is
		// what every holder of that set sees.
		return _recordDataSet.getPedalPulseDataList();
	}

	public void setCurrentPedalPulseDataList(PedalPulseDataList list) {

		_recordDataSet.setPedalPulseDataList(list);
	}

	public HeartRateDataList getCurrentHeartRateDataList() {

		return _recordDataSet.getHeartRateDataList();
	}

	public void setCurrentHeartRateDataList(HeartRateDataList list) {

		_recordDataSet.setHeartRateDataList(list);
	}

	public ProgramDataList getCurrentProgramDataList() {

		return _recordDataSet.getProgramDataList();
	}

	public void setCurrentProgramDataList(ProgramDataList list) {

		_recordDataSet.setProgramDataList(list);
	}

	public RevolutionDataList getCurrentRevolutionDataList() {

		return _recordDataSet.getRevolutionDataList();
	}

	public void setCurrentRevolutionDataList(RevolutionDataList list) {

		_recordDataSet.setRevolutionDataList(list);
	}

	public TorqueDataList getCurrentTorqueDataList() {

		return _recordDataSet.getTorqueDataList();
	}

	public void setCurrentTorqueDataList(TorqueDataList list) {

		_recordDataSet.setTorqueDataList(list);
	}

	public EventFlagDataList getCurrentEventFlagDataList() {
		return _recordDataSet.getEventFlagDataList();
	}

	public void setCurrentEventFlagDataList(EventFlagDataList list) {

		_recordDataSet.setEventFlagDataList(list);
	}


	/**
	 * データシーケンス内の拡張データの取得
	 * @return	拡張データ
	 */
	public ExtendData getCurrentExtendData() {
		return _recordDataSet.getExtendData();
	}

	/**
	 * データシーケンス内の拡張データを設定
	 * @param extendData	拡張データ
	 */
	public void setCurrentExtendData(ExtendData extendData) {
		_recordDataSet.setExtendData(extendData);
	}

	/**
	 * 結果データを取得する。
	 * @return	結果データ
	 */
	public RunResult getCurrentRunResult() {

		// Null until set, and reset to null by removeAllDataCurrent.
		return _currentRunResult;
	}

	/**
	 * 結果データを設定する。
	 * @param result	結果データ
	 */
	public void setCurrentRunResult(RunResult result) {

		_currentRunResult = result;
	}



	public SoundManager getSoundManager() {

		return _soundManager;
	}


	/**
	 * 現在のロケール情報を取得する。
	 * @return	 現在のロケール情報。
	 */
	public LocaleList getLocaleList() {

		return _localeList;
	}





	// ===== BluetoothDeviceManagerのDeviceFilterの実装 =====


	@Override
	public boolean isEnabled(BluetoothDeviceManager manager, BluetoothDevice device) {

		// Devices that report no name are rejected; otherwise acceptance is a case-sensitive
		// substring match on one fixed name fragment.
		String name = device.getName();
		if (name == null)
			return false;

		return name.contains("Polar");
	}




	// ===== AlertController.IAlertViewCreaterMakerの実装 =====


	@Override
	public IAlertViewCreater createAlertViewCreater() {
		// Each call returns a new creator instance.
		return new AlertViewCreater();
	}


	/**
	 * スリープまでの時間（管理者設定）をシステムの画面消灯時間に反映する.
	 * WRITE_SETTINGSの許可が得られていなければ何もしない.
	 */
	public void screenOff() {
		// The stored sleep time is multiplied by 1000 for the millisecond system setting, so a
		// value of 60 becomes 60000.
		if (AppEnvironment.getDefault().isWriteSetingPermissionGranted())
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Preferences.getDefault().getSleepTime() * 1000);
	}
}
