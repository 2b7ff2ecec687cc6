/*
 * Collects nearby Bluetooth devices from discovery broadcasts and, optionally, from the adapter's
 * paired set. It sorts them into three lists by bond state and keeps one entry per hardware
 * address in a map. Each addDevice call adds an unknown device, moves a known one to the list for
 * its new bond state, or does nothing when the device already sits in the right list; every
 * addition and move is reported to all registered state listeners. The broadcast receiver feeds
 * found and renamed devices into addDevice and reports the end of discovery to a single finish
 * listener.
 */
package jp.co.altenor.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceManager
{
	/**
	 * Update kinds passed as updateState to OnDeviceStateChangeListener.
	 */
	public static final int DEVICE_STATE_ADD = 1;
	public static final int DEVICE_STATE_REMOVE = 2;
	public static final int DEVICE_STATE_STATE_CHANGED = 3;
	
	private BluetoothAdapter _adapter;

	/**
	 * Address-keyed index of the devices held in the three lists, updated together with them in
	 * removeAdd.
	 */
	private HashMap<String, BluetoothDevice> _deviceHash;
	private List<BluetoothDevice> _bondingDeviceList;
	private List<BluetoothDevice> _bondedDeviceList;
	private List<BluetoothDevice> _unbondDeviceList;
	
	private List<OnDeviceStateChangeListener> _stateChangeListenerList;
	private OnDeviceReceiveFinishedListener _receiveFinishListener;

	/**
	 * Request code of the last enable request, matched in onActivityResult.
	 */
	private int _deviceRequestActivityRequestCode;

	private DeviceFilter _deviceFilter;



	private DeviceReceiver _deviceReceiver;

	private boolean _isCancelNotified;

	public BluetoothDeviceManager(Context context)
	{
		_adapter = BluetoothAdapter.getDefaultAdapter();

		_deviceHash = new HashMap<String, BluetoothDevice>();

		_bondingDeviceList = new ArrayList<BluetoothDevice>();
		_bondedDeviceList = new ArrayList<BluetoothDevice>();
		_unbondDeviceList = new ArrayList<BluetoothDevice>();
		
		_stateChangeListenerList = new ArrayList<OnDeviceStateChangeListener>();
		
		_deviceReceiver = new DeviceReceiver();
		
		// DeviceReceiver acts only on ACTION_FOUND, ACTION_NAME_CHANGED and
		// ACTION_DISCOVERY_FINISHED; the context is used only for this registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(_deviceReceiver, filter);

	}
	

	/**
	 * Empties the lists and the index without notifying listeners; the receiver stays registered,
	 * so later broadcasts start filling them again.
	 */
	public void clear()
	{
		_deviceHash.clear();
		_bondingDeviceList.clear();
		_bondedDeviceList.clear();
		_unbondDeviceList.clear();
		
	}

	
	// ---------- getter/setter
	public BluetoothAdapter getAdapter()
	{
		return _adapter;
	}

	public void setDeviceFilter(DeviceFilter filter)
	{
		_deviceFilter = filter;
	}

	/**
	 * デバイス状態変化リスナーを登録(状態変化のたびに呼ばれる)
	 * @param listener
	 */
	public void addOnDeviceStateChangeListener(OnDeviceStateChangeListener listener)
	{
		// Duplicates are not checked, so a listener added twice is called twice per change.
		_stateChangeListenerList.add(listener);
	}

	public void removeOnDeviceStateChangeListener(OnDeviceStateChangeListener listener)
	{
		_stateChangeListenerList.remove(listener);
	}

	
	/**
	 * デバイス受信終了リスナーを設定(受信終了  時に1回呼ばれる)
	 * @param listener
	 */
	public void setOnDeviceReceiveFinishedListener(OnDeviceReceiveFinishedListener listener)
	{
		// Replaces any earlier finish listener; null turns the notification off.
		_receiveFinishListener = listener;
	}

	/**
	 * Only means an adapter is held. After startBluetoothEnabled launches the request, this is
	 * false until onActivityResult gets RESULT_OK or startBluetoothEnabled is called again.
	 */
	public boolean isEnabled()
	{
		return (_adapter != null);
	}

	public boolean isReceiving()
	{
		return (_adapter != null) && _adapter.isDiscovering();
	}

	// ---------- util
	/**
	 * BluetoothがONかどうかの判定とONにするActivityの呼び出し
	 * @param activity
	 * @param requestCode
	 * @return 起動した場合はtrue
	 */
	public boolean startBluetoothEnabled(Activity activity, int requestCode)
	{
		boolean result = false;
	    
		// An earlier enable request may have left _adapter null, so it is fetched again here.
		if(_adapter == null)
		{
			_adapter = BluetoothAdapter.getDefaultAdapter();
		}

		if(_adapter != null)
		{
			// The method returns true only on this path, when the enable request is launched; an
			// already enabled adapter, or a device with no adapter, gives false.
			if(!_adapter.isEnabled())
			{
				// Dropping the adapter makes startReceive, cancelReceive and isReceiving inactive
				// until onActivityResult restores it.
				_adapter = null;

				_deviceRequestActivityRequestCode = requestCode;
				
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(intent, _deviceRequestActivityRequestCode);
				
				result = true;
			}
		}
		
		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == _deviceRequestActivityRequestCode)
		{
			// Any result other than RESULT_OK leaves _adapter null.
			if(resultCode == Activity.RESULT_OK)
			{
				_adapter = BluetoothAdapter.getDefaultAdapter();
			}

		}

	}
	
	/**
	 * Public entry to addDevice: the filter applies and listeners are notified exactly as for a
	 * discovered device.
	 */
	public void setDevice(BluetoothDevice device)
	{
		addDevice(device);
	}
	
	
	// タイミングによっては、ペアリング中のデバイスがペアリング済みとして通知されるケースがあるため
	// アドレスでの照合を行う事にする
	private BluetoothDevice searchDevice(List<BluetoothDevice> deviceList, BluetoothDevice src)
	{
		BluetoothDevice result = null;

		String address = src.getAddress();
		
		// The first entry that is the same object or has the same address wins; the result is null
		// when no entry matches.
		for(BluetoothDevice d : deviceList)
		{
			if(src == d)
			{
				result = d;
			}
			else if(address.equals(d.getAddress()))
			{
				result = d;
			}
			
			if(result != null)
			{
				break;
			}
		}
		
		return result;
	}
	

	
	/**
	 * Moves a device between bond-state lists and fires one listener call. With src null it is a
	 * plain addition, reported as DEVICE_STATE_ADD. Otherwise src leaves its list and the index,
	 * the change is DEVICE_STATE_STATE_CHANGED, and state is passed to the listener as the old
	 * bond state.
	 */
	private void removeAdd(List<BluetoothDevice> removeList, BluetoothDevice src, int state, List<BluetoothDevice> addList, BluetoothDevice dest)
	{
		int updateState;
		if(src != null)
		{
			removeList.remove(src);
			_deviceHash.remove(src.getAddress());
			updateState = DEVICE_STATE_STATE_CHANGED;
			
		}
		else
		{
			updateState = DEVICE_STATE_ADD;
		}
		
		if(dest != null)
		{
			addList.add(dest);
			// The index is re-keyed to dest, so later lookups see the newest instance.
			_deviceHash.put(dest.getAddress(), dest);
		}
		else
		{
			updateState = DEVICE_STATE_REMOVE;
		}

		Log.d("device", String.format("state:%d old:%d new:%d %s", updateState, state, dest.getBondState(), dest.getName()));
		callStateChangeListener(updateState, state, dest);
	}
	
	private boolean addDevice(BluetoothDevice device)
	{
		boolean result = false;

		// With no filter set, every device is accepted; a rejected device changes nothing and
		// produces no notification.
		boolean isFilterEnabled = (_deviceFilter != null) ? _deviceFilter.isEnabled(this, device) : true;
		
		if(isFilterEnabled)
		{
			int addState = device.getBondState();
			
			String address = device.getAddress();
			BluetoothDevice searchDevice = _deviceHash.get(address);
			
			// Unknown address: the device goes into its bond-state list and is reported as
			// DEVICE_STATE_ADD with old state Integer.MIN_VALUE.
			if(searchDevice == null)
			{
				List<BluetoothDevice> addList = getDeviceListWithBondState(addState);
				removeAdd(null, null, Integer.MIN_VALUE, addList, device);
				result = true;
			}
			else
			{
				List<BluetoothDevice> addList = getDeviceListWithBondState(addState);
				// A hit in the list for its current bond state means nothing changed, so the
				// method returns false without notifying.
				searchDevice = searchDevice(addList, device);

				if(searchDevice == null)
				{

					// Otherwise the other two lists are searched in the order bonded, unbonded,
					// bonding, skipping the list for the new state. Example: an address held in
					// _unbondDeviceList and now reported as BOND_BONDING is missing from the
					// bonding and bonded lists and is found in the unbonded list. It is then moved
					// to the bonding list and reported as DEVICE_STATE_STATE_CHANGED with old
					// state BOND_NONE.
					if(addState != BluetoothDevice.BOND_BONDED)
					{
						searchDevice = searchDevice(_bondedDeviceList, device);
						
						if(searchDevice != null)
						{
							removeAdd(_bondedDeviceList, searchDevice, BluetoothDevice.BOND_BONDED, addList, device);
							result = true;
						}

					}
					
					if(!result)
					{
						if(addState != BluetoothDevice.BOND_NONE)
						{
							searchDevice = searchDevice(_unbondDeviceList, device);
							if(searchDevice != null)
							{
								removeAdd(_unbondDeviceList, searchDevice, BluetoothDevice.BOND_NONE, addList, device);
								result = true;
							}

						}
					}

					if(!result)
					{
						if(addState != BluetoothDevice.BOND_BONDING)
						{
							searchDevice = searchDevice(_bondingDeviceList, device);
							if(searchDevice != null)
							{
								removeAdd(_bondingDeviceList, searchDevice, BluetoothDevice.BOND_BONDING, addList, device);
								result = true;
							}

						}
					}

				}
				
			}
			
		}

		return result;
	}
	
	// state=[BluetoothDevice.BOND_NONE, BOND_BONDING, BOND_BONDED]
	private List<BluetoothDevice> getDeviceListWithBondState(int state)
	{
		List<BluetoothDevice> list = null;
		
		switch(state)
		{
		case BluetoothDevice.BOND_NONE:
			list = _unbondDeviceList;
			break;
			
		case BluetoothDevice.BOND_BONDING:
			list = _bondingDeviceList;
			break;
			
		case BluetoothDevice.BOND_BONDED:
			list = _bondedDeviceList;
			break;
		}
		
		return list;
	}
	
	/**
	 * state={BOND_NONE or BOND_BONDING or BOND_BONDED}に対応するデバイスリストの数を返す
	 * @param state
	 * @return デバイス数
	 */
	public int getDeviceCountWithBondState(int state)
	{
		List<BluetoothDevice> list = getDeviceListWithBondState(state);
		
		// An unknown state counts as zero devices.
		return (list != null) ? list.size() : 0;
	}
	
	/**
	 * state={BOND_NONE or BOND_BONDING or BOND_BONDED}に対応するデバイスリストから、indexのデバイスを取得する
	 * @param state
	 * @param index
	 * @return BluetoothDevice
	 */
	public BluetoothDevice getDeviceWithBondStateAtIndex(int state, int index)
	{
		BluetoothDevice result = null;

		List<BluetoothDevice> list = getDeviceListWithBondState(state);
		if(list != null)
		{
			// An index out of range gives null instead of throwing.
			try
			{
				result = list.get(index);
			}
			catch(IndexOutOfBoundsException e)
			{
			}
		}
		
		
		return result;
	}
	
	/**
	 * state={BOND_NONE or BOND_BONDING or BOND_BONDED}に対応するデバイスリストから、配列を生成して返す
	 * @param state
	 * @return BluetoothDevice[]
	 */
	public BluetoothDevice[] createBluetoothDeviceArrayWithBondState(int state)
	{
		BluetoothDevice[] result = null;

		List<BluetoothDevice> list = getDeviceListWithBondState(state);
		if(list != null)
		{
			// A new array is built on each call, so callers may keep it while the lists change;
			// the result is null for an unknown state and empty for an empty list.
			result = new BluetoothDevice[list.size()];
			list.toArray(result);
		}
		
		return result;
	}
	
	/**
	 * デバイスの受信を開始
	 * @param isIncludeBondingDevice ペアリング済デバイスを含めるか否か
	 * @return 開始に成功した場合はtrue
	 */
	public boolean startReceive(boolean isIncludeBondingDevice)
	{
		boolean result = false;
		
		if(_adapter != null)
		{
			// Returns true whenever an adapter is held, without checking what startDiscovery
			// returns.
			result = true;

			if(isIncludeBondingDevice)
			{
				// Paired devices also go through addDevice, so the filter applies and listeners
				// hear about them before discovery starts.
				Set<BluetoothDevice> devices = _adapter.getBondedDevices();

				for(BluetoothDevice d : devices)
				{
					addDevice(d);
				}
				
			}

			// A running discovery is cancelled first, so a fresh one is started.
			if(_adapter.isDiscovering())
			{
				_adapter.cancelDiscovery();
			}

			_adapter.startDiscovery();
		}
		
		return result;
	}

	/**
	 * デバイスの受信をキャンセル
	 */
	public void cancelReceive()
	{
		if(_adapter == null)
		{
			return;
		}
		
		// The finish listener is called here only if discovery was running. The
		// ACTION_DISCOVERY_FINISHED broadcast that follows does not call it again.
		if(_adapter.isDiscovering())
		{
			_adapter.cancelDiscovery();
			_isCancelNotified = true;
			callReceiveFinishListener();
		}

	}

	private void deviceReceiveFinished()
	{
		// Consumes the flag set by cancelReceive, skipping exactly one finished broadcast.
		if(_isCancelNotified)
		{
			_isCancelNotified = false;
			return;
		}
		callReceiveFinishListener();
	}

	/**
	 * デバイス状態変化リスナーをコール
	 * @param updateState
	 * @param oldState
	 * @param device
	 */
	private void callStateChangeListener(int updateState, int oldState, BluetoothDevice device)
	{
		// Listeners are called by index, in registration order.
		int cnt = _stateChangeListenerList.size();
		for(int i=0;i<cnt;i++)
		{
			OnDeviceStateChangeListener listener = _stateChangeListenerList.get(i);
			listener.onDeviceStateChange(this, updateState, oldState, device);
		}
		
	}

	/**
	 * デバイス受信終了リスナーをコール
	 */
	private void callReceiveFinishListener()
	{
		if(_receiveFinishListener != null)
		{
			_receiveFinishListener.onDeviceReceiveFinished(this);
		}

	}

	// 端末受信処理(BroadcastReceiver)
	private class DeviceReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Intents without an action are ignored.
	        if(action == null)
	        {
	        	return;
	        }

	        switch(action)
	        {
	        	// 端末を検出した時の通知
	        case BluetoothDevice.ACTION_FOUND:
	        case BluetoothDevice.ACTION_NAME_CHANGED:
	            // A rename is handled like a find: addDevice reports it only when the device is
	            // new or its bond state moved it between lists.
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            addDevice(device);
	            break;

            // 検索を終了した時の通知
	        case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
	        	deviceReceiveFinished();
	        	break;
	        }

	    }
	}


	// ---------- interface
	public interface OnDeviceStateChangeListener
	{
		/**
		 * デバイス状態変化通知
		 * @param manager
		 * @param updateState
		 * @param oldState
		 * @param device
		 */
		public void onDeviceStateChange(BluetoothDeviceManager manager, int updateState, int oldState, BluetoothDevice device);
	}

	public interface OnDeviceReceiveFinishedListener
	{
		/**
		 * デバイス受信終了通知
		 */
		public void onDeviceReceiveFinished(BluetoothDeviceManager manager);
	}

	/**
	 * Consulted by addDevice for each reported device; false keeps the device out of every list.
	 */
	public interface DeviceFilter
	{
		public boolean isEnabled(BluetoothDeviceManager manager, BluetoothDevice device);
	}

}
