/*
 * Shows the devices of one chosen bond state from a BTDeviceDataManager in a ListView and forwards
 * item clicks to a listener. setup must run first, because it builds the adapter, wires the list
 * and finds the spinner that the other methods use. The shown state starts as ERROR, which gives
 * an empty list until setBondState picks a state. tellChangeDevices ignores changes to lists of
 * other states. The adapter asks the manager for the count and items on each refresh.
 */
package jp.co.altenor.bu01a.view.bluetoothsetting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.BTDeviceDataManager;

/**
 * ＢＴデバイス設定画面の、一つのボンド状態のデバイス一覧です。受信中はスピナーを表示します。
 * レイアウトの子に、ID deviceList のListViewと、ID spinner のスピナーが必要です。
 * 接続中（BOND_BONDING）の一覧の項目は接続しているモジュールで、クリックは切断の意味になります。
 *
 */
public class DeviceListView extends FrameLayout implements AdapterView.OnItemClickListener
{
	/**
	 * 項目のクリックのリスナーです。
	 *
	 */
	public interface OnItemClickListener
	{
		/**
		 * 項目がクリックされました。
		 *
		 * @param listView デバイス一覧
		 * @param groupIndex 一覧の中の位置
		 * @param moduleItemClicked 接続しているモジュールの項目か
		 */
		void onItemClick(DeviceListView listView, int groupIndex, boolean moduleItemClicked);
	}

	/** データ */
	private BTDeviceDataManager _dataManager;
	/** リスナー */
	private OnItemClickListener _listener;
	/** 表示しているボンド状態 */
	private int _bondState = BluetoothDevice.ERROR;
	/** アダプタ */
	private DeviceAdapter _adapter;
	/** スピナー */
	private View _spinner;

	public DeviceListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * セットアップします。
	 *
	 * @param dataManager データ
	 * @param listener リスナー
	 */
	public void setup(BTDeviceDataManager dataManager, OnItemClickListener listener)
	{
		_dataManager = dataManager;
		_listener = listener;

		// The adapter is an inner class that reads _bondState and _dataManager from this view, so
		// a state change only needs notifyDataSetChanged.
		_adapter = new DeviceAdapter();
		ListView listView = (ListView)findViewById(R.id.deviceList);
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(this);

		_spinner = findViewById(R.id.spinner);
	}

	/**
	 * 表示するボンド状態を設定します。
	 *
	 * @param bondState BluetoothDevice.BOND_*
	 */
	public void setBondState(int bondState)
	{
		_bondState = bondState;
		// The list is refreshed even when the state is unchanged.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * ボンド状態の一覧のデバイスが変わったことを知らせます。表示している一覧なら表示し直します。
	 *
	 * @param bondState 変わった一覧のボンド状態
	 */
	public void tellChangeDevices(int bondState)
	{
		if (bondState == _bondState) {
			_adapter.notifyDataSetChanged();
		}
	}

	public void showSpinning()
	{
		_spinner.setVisibility(View.VISIBLE);
	}

	public void hideSpinning()
	{
		// INVISIBLE hides the spinner but keeps its space in the frame.
		_spinner.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position indexes the shown bond state's list, the same index the adapter passes to
		// getItem. Clicks in the BOND_BONDING list are flagged as module items.
		_listener.onItemClick(this, position, (_bondState == BluetoothDevice.BOND_BONDING));
	}

	/**
	 * 表示しているボンド状態のデバイスの名前を並べるアダプタです。
	 *
	 */
	private class DeviceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// ERROR means no list is shown (the data is set up only when the screen starts).
			if (_bondState == BluetoothDevice.ERROR) {
				return 0;
			}
			return _dataManager.getDeviceCountWithBondState(_bondState);
		}

		@Override
		public Object getItem(int position)
		{
			return _dataManager.getDeviceWithBondStateAtIndex(_bondState, position);
		}

		@Override
		public long getItemId(int position)
		{
			// Positions double as IDs, because items are fetched by index from the manager.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				// The cell layout's root is used directly as a TextView, so that root must be one.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_menu_button_narrow, parent, false);
			}

			// A null device shows an empty cell instead of failing.
			BluetoothDevice device = (BluetoothDevice)getItem(position);
			((TextView)convertView).setText((device != null) ? device.getName() : null);

			return convertView;
		}
	}
}
