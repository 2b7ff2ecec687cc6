/*
 * Admin screen for finding, pairing and connecting a Bluetooth heart-rate device. A three-item
 * button menu switches to a device list filtered by bond state; the chosen state lives in the
 * activity resource, where BluetoothDevice.ERROR means the menu is showing. Tapping a device asks
 * for confirmation, starts the connection through BTHeartRateManager and shows a spinning wait
 * alert, which a one-second poll ends after 20 seconds. Heart-rate state events are queued and
 * replayed on the main thread, where they refresh the lists and end the wait with success or
 * failure. Device manager events refresh the lists directly.
 */
package jp.co.altenor.bu01a.activities.ocl;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.BTHeartRateManager;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.activities.base.BaseActivityResource;
import jp.co.altenor.bu01a.data.BTDeviceDataManager;
import jp.co.altenor.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.altenor.bu01a.view.bluetoothsetting.DeviceListView;
import jp.co.altenor.bu01a.view.simplemenu.Adapter;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.bluetooth.BluetoothDeviceManager;

/**
 * <p>ＢＴデバイス接続を制御するクラス。
 */
final public class DeviceSettingActivity extends BaseActivity implements
		Runnable,
		AdapterView.OnItemClickListener, 
		DeviceListView.OnItemClickListener, 
		BluetoothDeviceManager.OnDeviceStateChangeListener,
		BluetoothDeviceManager.OnDeviceReceiveFinishedListener,
		BTHeartRateManager.OnStateChangeListener {

	// リクエストコード
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;
	
	// 接続試行タイムアウト。
	private static final int CONNECTING_TIME_OUT_MILLIS = 20000;
	
	private BTHeartRateManager _heartRateManager;
	private BluetoothDeviceManager _deviceManager;
	private DeviceSettingActivityResource _r;
	private BTDeviceDataManager _dataManager;
	private DeviceListView _deviceListView;
	private ListView _buttonListView;
	/**
	 * Set to null when leaving the screen; onStateChange checks for null, so heart-rate events
	 * that arrive later are dropped.
	 */
	private MainThreadHandler _mtHandler;
	
	/**
	 * Non-null only while a connection wait is running; startConnectingWait and stopConnectingWait
	 * use it as their guard.
	 */
	private Handler _waitHandler;
	private boolean _isWaiting;
	private long _waitingStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app;
		
		app = getApp();
		
		_deviceManager = app.getBluetoothDeviceManager();
		_heartRateManager = app.getHeartRateManager();
		// Auto-connection stays off while this screen is up and is turned back on in
		// commonFinishActivity, which the back, home and Bluetooth-off exits call.
		_heartRateManager.setAutoConnectionEnabled(false);
		
		// Setup layout.
		setContentView(R.layout.activity_admin_device_setting);
		
		// Setup bars.
		setupBars();
		
		// Created here on the UI thread, so Handler() binds it to that thread's looper and its
		// messages are handled there.
		_mtHandler = new MainThreadHandler();

		//------------------------------------
		// Setup data manager.
		//-------------------------------------

		_dataManager = new BTDeviceDataManager();

		//-------------------------------------
		// Setup for button list.
		//-------------------------------------
		
		// リストビューＩＤを取得。
		_buttonListView = (ListView)findViewById(R.id.buttonList);
		
		// リストビューをセットアップする。
		_deviceListView = (DeviceListView)findViewById(R.id.deviceListRoot);
		_deviceListView.setup(_dataManager, this);
				
		// 項目をセットアップ。
		if (true) {
			Adapter adapter;
			
			// The string order fixes the click positions: 0 paired devices, 1 device search, 2
			// connected devices, matching the switch in onItemClick.
			adapter = new Adapter(this, R.layout.cell_menu_button_narrow, new int[] {
					R.string.btDeviceSettingChooseParing, 
					R.string.btDeviceSettingSearchDevice,
					R.string.btDeviceSettingConnectingDevice,
			});
	
			_buttonListView.setAdapter(adapter);
			_buttonListView.setOnItemClickListener(this);
		}
		
		//-----------------------------------
		// wake up Bluetooth.
		//-----------------------------------
		
		_deviceManager.startBluetoothEnabled(this, REQUEST_ENABLE_BLUETOOTH);
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder) {
		return new DeviceSettingActivityResource();
	}

	@Override
	public void resourcePrepared(
			ControllerResourceHolder holder,
			ControllerResourceHolder.IdentifierListener resource, boolean isKeepHolding) {
		super.resourcePrepared(holder, resource, isKeepHolding);

		// onStart and the click handlers read _r without null checks, so they rely on this having
		// run first.
		_r = (DeviceSettingActivityResource)resource;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 接続端末データをセットアップする。
		_dataManager.setup(_deviceManager, _heartRateManager);
		
		// add listener.
		_deviceManager.addOnDeviceStateChangeListener(this);
		_deviceManager.setOnDeviceReceiveFinishedListener(this);
		_heartRateManager.setOnStateChangeListener(this);
		
		// 一覧の接続状態を反映させる。
		if (_r.getListBondState() != BluetoothDevice.ERROR) {
			int bondState;
			
			bondState = _r.getListBondState();
			
			// Resetting to ERROR first makes setBondStateForced see a change from no list to a
			// list, so it shows the device list, hides the buttons and restarts receiving. For
			// example, a stored BOND_BONDED is set to ERROR, then forced back to BOND_BONDED.
			_r.setListBondState(BluetoothDevice.ERROR);
			
			setBondStateForced(bondState);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// スキャン中だったら停止する。
		_deviceManager.cancelReceive();
		_deviceListView.hideSpinning();
		
		// remove listener.
		_deviceManager.removeOnDeviceStateChangeListener(this);
		_deviceManager.setOnDeviceReceiveFinishedListener(null);
		_heartRateManager.setOnStateChangeListener(null);
	}

	@Override
	public boolean onBackButtonClick() {
		// ERROR means the button menu is showing, so back leaves the screen; otherwise back only
		// returns from a device list to the menu.
		if (_r.getListBondState() == BluetoothDevice.ERROR) {
			commonFinishActivity();
			
			return super.onBackButtonClick();
		}
		
		// button モードに戻る。
		setBondState(BluetoothDevice.ERROR);
		
		// これまでの操作の途中のものをキャンセルさせる。
		_deviceManager.cancelReceive();
		_deviceListView.hideSpinning();
		
		return true;
	}
	
	@Override
	protected boolean popActivityToHome() {
		commonFinishActivity();
		
		return super.popActivityToHome();
	}
	
	private void commonFinishActivity() {
		// ハンドラを解放する。
		_mtHandler.removeCallbacksAndMessages(null);
		// Removing pending messages before nulling the field keeps queued heart-rate events from
		// being handled after the screen is left.
		_mtHandler = null;
		
		_heartRateManager.setAutoConnectionEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ＢＴダイアログを受け取る。
		_deviceManager.onActivityResult(requestCode, resultCode, data);
		
		// いまの状態が "ONになっていない" とき。
		if (! _deviceManager.isEnabled()) {
			// 一つ前の画面に戻る。
			commonFinishActivity();
			// Bluetooth is still off after the enable request, so the screen is left; this check
			// runs for any request code.
			popActivity();
		}
	}
	
	/** 
	 * ボンド状態を設定します。モードが切り替わるときに、それに応じて画面の下部にリストを用意します。
	 * 
	 * @param bondState セットするボンド状態。
	 */
	private void setBondState(int bondState) {
		if (bondState == _r.getListBondState()) {
			// すでに同じ状態の場合は何もせず戻る。
			return;
		}
		
		setBondStateForced(bondState);
	}
	
	private void setBondStateForced(int bondState) {
		// データセットされているかどうか判定。
		boolean currentHasData;
		
		currentHasData = (_r.getListBondState() != BluetoothDevice.ERROR);
		
		// 新しいボンド状態を設定する。
		boolean toHasData;

		toHasData = (bondState != BluetoothDevice.ERROR);
		
		_r.setListBondState(bondState);
		
		// データの有無に変化があるとき。
		if (currentHasData != toHasData) {
			// ボタン表示とリスト表示を切り替える。
			View showView, hideView;
			
			// Visibility changes only on a switch between the menu and a list. For example, going
			// from BOND_BONDED to BOND_NONE keeps the list visible and only passes the new state
			// on below.
			if (toHasData) {
				showView = _deviceListView;
				hideView = _buttonListView;
				
				// 接続状態のリストを表したい場合、ここで BT Device の受信を開始する。
				if (! _deviceManager.isReceiving()) {
					// Receiving starts only when the list appears and is not already running; the
					// spinner is hidden again by onDeviceReceiveFinished, onStop or a return to
					// the menu.
					_deviceListView.showSpinning();
					_deviceManager.startReceive(true);
				}
			}
			else {
				showView = _buttonListView;
				hideView = _deviceListView;
				
				// スピナーを隠す。
				_deviceListView.hideSpinning();
			}

			// ビジビリティ。
			hideView.setVisibility(View.INVISIBLE);
			showView.setVisibility(View.VISIBLE);
		}
		
		// Every non-ERROR state, whether or not the view changed, is passed to the list so it
		// shows devices of that bond state.
		if (toHasData) {
			// リストにボンド状態を設定する。
			_deviceListView.setBondState(bondState);
		}
	}
	
	//==================================
	// OnItemClickListener
	//==================================

	/** 
	 * OnItemClickListener.
	 */
	public void onItemClick(
			AdapterView<?> parent, 
			View view, 
			int position, 
			long id) {
		// peripheral 探索を行っていたとしたら、キャンセルさせる。
		_deviceManager.cancelReceive();
		
		_deviceManager.clear();
		
		switch (position) {
		// ペアリング済みデバイス一覧に遷移。
		case 0: setBondState(BluetoothDevice.BOND_BONDED); break;
		
		// デバイス検索一覧に遷移。
		case 1: setBondState(BluetoothDevice.BOND_NONE); break;

		// 接続中デバイス一覧に遷移。
		case 2: 
			setBondState(BluetoothDevice.BOND_BONDING);
			break;
		
		default: break;
		}
 
	}
	
	//===================================
	// DeviceListView.OnItemClickListener
	//===================================

	@Override
	public void onItemClick(DeviceListView listView, int groupIndex, boolean moduleItemClicked) {
		// The module item disconnects the current device; any other item selects the device at
		// groupIndex in the list for the current bond state.
		if (moduleItemClicked) {
			// Disconnect devices.
			_heartRateManager.disconnectDevice();
			return;
		}
		else {
			// Other item clicked.
			// Show confirmation alert.
			
			_r.setTargetDevice(
					_dataManager.getDeviceWithBondStateAtIndex(_r.getListBondState(), groupIndex));
			
			if (_r.getTargetDevice() == null) {
				return;
			}

			AlertController alert;
			Resources res;
			
			alert = new AlertController();
			alert.setIntTag(DIALOGID_CONNECT_DEVICE);
			
			res = getResources();
			
			// Cancel is button index 0 and Connect is index 1, which onButtonClick relies on when
			// it treats 0 as cancelled.
			alert.startWithAlertView(
					this, 
					res.getString(R.string.btDeviceConnectAlertTitle, _r.getTargetDevice().getName()), 
					null, 
					res.getString(R.string.cancel), 
					new String[] { res.getString(R.string.connect), });
		}
	}
	
	private static final int DIALOGID_CONNECT_DEVICE = ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECT;
	private static final int DIALOGID_CONNECT_DEVICE_WAIT = ActivityDefine.ALERT_TYPE_BT_DEVICE_CONNECTING;
	
	@Override
	public void onButtonClick(AlertController dialog, int buttonIndex) {
		int intTag;
		
		intTag = dialog.getIntTag();
		
		switch (intTag) {
		// The waiting alert has only a Cancel button, so any click there ends the wait as a
		// failure.
		case DIALOGID_CONNECT_DEVICE_WAIT: 
			stopConnectingWait(false);
			break;

		case DIALOGID_CONNECT_DEVICE:
			if (buttonIndex == 0) {
				// Cancelled.
				return;
			}
			
			// Start connection.
			int bondState;
			
			// Only BOND_NONE and BOND_BONDED devices are connected; a device that is already
			// BOND_BONDING is left alone and no alert appears.
			bondState = _r.getTargetDevice().getBondState();
			
			if ((bondState == BluetoothDevice.BOND_NONE) || (bondState == BluetoothDevice.BOND_BONDED)) {
				// これまでの操作の途中のものをキャンセルさせる。
				_deviceManager.cancelReceive();
				
				boolean succeeded;
				
				// A refused start reports failure at once; otherwise the result comes later
				// through onStateChange or the timeout.
				succeeded = _heartRateManager.startConnectingDevice(_r.getTargetDevice());
				
				if (succeeded) {
					startConnectingWait();
				}
				else {
					startConnectResultAlert(false);
				}
			}
			break;

		default: super.onButtonClick(dialog, buttonIndex); break;
		}
	}
	
	//===============================================================
	// collaborater
	//===============================================================

	@Override
	public void onDeviceStateChange(BluetoothDeviceManager which,
			int bondState, int prevBondState, BluetoothDevice device) {
		// The data manager returns flags naming which bond-state lists changed, and
		// tellChangeDevices refreshes only those lists.
		tellChangeDevices(_dataManager.onDeviceStateChange(which, bondState, prevBondState, device));
	}
	
	private void tellChangeDevices_(int changeBondState, int changeFlag, int bondState) {
		if ((changeBondState & changeFlag) != 0) {
			_deviceListView.tellChangeDevices(bondState);
		}
	}

	private void tellChangeDevices(int changeBondState) {
		// 影響があるデータがある場合。
		// -- 影響のあったデバイスを ListView に書き込む。
		tellChangeDevices_(changeBondState, 1, BluetoothDevice.BOND_BONDED);
		tellChangeDevices_(changeBondState, 2, BluetoothDevice.BOND_NONE);
		tellChangeDevices_(changeBondState, 4, BluetoothDevice.BOND_BONDING);
	}

	/** 
	 * OnDeviceReceiveFinishedListener.
	 */
	public void onDeviceReceiveFinished(BluetoothDeviceManager sender) {
		_deviceListView.hideSpinning();
	}
	
	//===============================================================
	// Connection.
	//===============================================================
	
	@Override
	public void onStateChange(BTHeartRateManager manager, BluetoothDevice modDevice, int stateCode) {
		MainThreadHandler mtHandler;
		
		// Reading the field once avoids a null between the check and the use if
		// commonFinishActivity clears it in the meantime.
		mtHandler = _mtHandler;
		
		if (mtHandler != null) {
			mtHandler.onBTHeartRateStateChange(modDevice, stateCode);
		}
	}
	
	private void startConnectingWait() {
		// Only one wait runs at a time; a second start while waiting is ignored.
		if (_waitHandler != null) {
			return;
		}
		
		_r.setWaitingAlert(new AlertController());
		_r.getWaitingAlert().setIntTag(DIALOGID_CONNECT_DEVICE_WAIT);
		_r.getWaitingAlert().startWithAlertView(this, 
				new SpinningAlertViewCreater(),
				R.string.btDeviceConnectingAlertTitle, 
				-1, 
				R.string.cancel, 
				null);
		
		_waitingStartTime = System.currentTimeMillis();
		_isWaiting = true;
		_waitHandler = new Handler();
		_waitHandler.post(this);
	}

	private void stopConnectingWait(boolean connected) {
		// Calls after the wait has ended, such as a late state event or a timeout after cancel, do
		// nothing, so each wait shows only one result alert.
		if (_waitHandler == null) {
			return;
		}
		
		_waitHandler.removeCallbacksAndMessages(null);
		_waitHandler = null;
		
		_isWaiting = false;
		
		if (_r.getWaitingAlert() != null) {
			_r.getWaitingAlert().hide();
			_r.setWaitingAlert(null);
		}
		
		if (connected) {
			BluetoothDevice device;
			
			device = _r.getTargetDevice();
			
			// モジュールとのペアリングが完了しているようにする。
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				// An unpaired device is asked to bond after a successful connection, then recorded
				// as the device manager's device.
				device.createBond();
			}
			
			_deviceManager.setDevice(device);
		}
		else {
			// On failure, timeout or cancel, the pending connection attempt is closed.
			_heartRateManager.closeContactingDevice();
		}
		
		startConnectResultAlert(connected);
	}
	
	private void startConnectResultAlert(boolean connected) {
		AlertController alert;
		
		alert = new AlertController();
		
		alert.startWithAlertView(this, 
				connected ? R.string.btDeviceConnectSucceedAlertTitle : R.string.btDeviceConnectFailedAlertTitle, 
				-1, 
				R.string.ok);
	}
	
	//===================================
	// Runnable.
	//===================================

	@Override
	public void run() {
		// A run that is still queued after the wait has stopped returns without reposting.
		if (! _isWaiting) {
			return;
		}
		
		// Timeout example: the wait starts at t, and checks run near t, t+1000 and so on. The
		// first check at which more than 20000 ms have passed, about t+21000, ends the wait as a
		// failure.
		if ((System.currentTimeMillis() - _waitingStartTime) > CONNECTING_TIME_OUT_MILLIS) {
			stopConnectingWait(false);
			return;
		}
		
		_waitHandler.postDelayed(this, 1000);
	}

	//===================================
	// BaseActivity
	//===================================

	@Override
	public boolean isAdmin() {
		// Admin mode.
		return true;
	}

	//===================================
	// ＤｅｖｉｃｅＳｅｔｔｉｎｇＡｃｔｉｖｉｔｙの独自リソース。
	//===================================
	
	private static class DeviceSettingActivityResource extends BaseActivityResource {
		/**
		 * BluetoothDevice.ERROR, as set in the constructor, means the button menu is showing; any
		 * other value is the bond state of the device list on screen.
		 */
		private int _listBondState;
		private AlertController _waitingAlert;
		/**
		 * The device picked in the list and confirmed in the alert; stopConnectingWait reads it
		 * without a null check.
		 */
		private BluetoothDevice _targetDevice;
		
		/** 
		 * Constructor.
		 */
		public DeviceSettingActivityResource() {
			// リスト接続状態は一覧にいること（or BluetoothDevice#ERROR）
			_listBondState = BluetoothDevice.ERROR;
		}
		
		public int getListBondState() {
			return _listBondState;
		}
		
		public void setListBondState(int bondState) {
			_listBondState = bondState;
		}
		
		
		public BluetoothDevice getTargetDevice() {
			return _targetDevice;
		}
		
		public void setTargetDevice(BluetoothDevice device) {
			_targetDevice = device;
		}

		public AlertController getWaitingAlert() {
			return _waitingAlert;
		}
		
		public void setWaitingAlert(AlertController alert) {
			_waitingAlert = alert;
		}
	}

	private class MainThreadHandler extends Handler {
		/**
		 * Holds at most ten events; ArrayBlockingQueue.add throws IllegalStateException when ten
		 * are already waiting.
		 */
		private Queue<DeviceAndState> _dsList;
		
		/** 
		 * Constructor.
		 */
		public MainThreadHandler() {
			_dsList = new ArrayBlockingQueue<DeviceAndState>(10);
		}

		public void onBTHeartRateStateChange(BluetoothDevice modDevice,
				int stateCode) {
			DeviceAndState ds;
			
			ds = new DeviceAndState(modDevice, stateCode);
			
			// The queue is locked because events may be added from another thread while
			// handleMessage drains it on the handler's thread.
			synchronized (_dsList) {
				_dsList.add(ds);
			}
			
			sendEmptyMessage(0);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				return;
			}
			
			DeviceAndState ds;
			
			while (true) {
				synchronized (_dsList) {
					if (_dsList.size() == 0) {
						break;
					}
					
					ds = _dsList.poll();
				}
				
				BluetoothDevice modDevice;
				int stateCode;
				
				modDevice = ds.device;
				stateCode = ds.state;

				// Every event first updates the lists; state code 4 then ends the wait as
				// connected and 5 as failed, while other codes only update the lists.
				tellChangeDevices(_dataManager.onStateChange(null, modDevice, stateCode));
				
				switch (stateCode) {
				case 5:
					stopConnectingWait(false);
					break;
					
				case 4:
					stopConnectingWait(true);
					break;
					
				default: break;
				}
			}
		}
		
		private class DeviceAndState {
			public BluetoothDevice device;
			public int state;
			
			public DeviceAndState(BluetoothDevice device_, int state_) {
				device = device_;
				state = state_;
			}
		}
	}
}
