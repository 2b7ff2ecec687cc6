/*
 * Shows one switch for each mode of the current app mode that has a minimum-RPM setting. Each
 * switch is labelled with the mode title and the warning-RPM title, and a change is written
 * straight into that mode's Values. The inner Adapter collects those Values once when it is
 * created. getView binds a SwitchCell, and onSwitchChange maps the cell back to its row through
 * the activity's ListView.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.view.list.SwitchCell;

public class MinimumRPMSettingActivity extends BaseActivity {
	
	// --- コア ---
	
	private Adapter _adapter;
	/**
	 * Kept so the adapter can turn a changed cell back into its list position.
	 */
	private ListView _listView;
	
	
	
	
	// --- アクセス ---
	
	public ListView getListView() { return _listView; }
	
	
	
	// --- ライフサイクル ---
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_admin_minimum_rpm_setting);
		setupBars();
		
		_listView = (ListView) findViewById(R.id.list);
		
		_adapter = new Adapter(this);
		
		_listView.setAdapter(_adapter);
	}
	
	
	
	
	// --- 動作 ---
	
	@Override
	public boolean isAdmin() { return true; }
	
	
	
	// --- プライベート：アダプタ ---
	
	class Adapter extends BaseAdapter
	implements SwitchCell.OnSwitchChangeListener {
		
		private MinimumRPMSettingActivity _activity;

		/**
		 * Stays null when no mode has a minimum-RPM setting; getCount then returns 0, so getView
		 * is never called.
		 */
		private Values[] _valuesArray;
		
		
		
		
		// --- ライフサイクル ---
		
		public Adapter(MinimumRPMSettingActivity a) {
			_activity = a;
			
			ValueCenter vc = ValueCenter.getDefault();

			// Modes are kept in the app mode's order, and only those whose delegate reports a
			// minimum-RPM setting are included.
			int[] arr = AppMode.getCurrentAppMode().createModeIdArray();

			List<Values> valuesList = null;
			for (int i: arr) {
				Values vs = vc.getValuesWithMode(i);
				ModeDelegate md = vs.getModeDelegate();
				if (!md.isMinimumRpmExists()) continue;

				if (valuesList == null) {
					valuesList = new ArrayList<Values>();
				}

				valuesList.add(vc.getValuesWithMode(i));
			}
			if (valuesList != null) {
				_valuesArray = valuesList.toArray(new Values[valuesList.size()]);
			}
		}
		
		
		
		// --- アクセス ---
		
		@Override
		public int getCount() { return _valuesArray != null ? _valuesArray.length : 0; }
		
		@Override
		public Object getItem(int position) { return null; }
		
		@Override
		public long getItemId(int position) { return 0; }
		
		
		
		// --- 見た目 ---
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The change listener is set only when a cell is inflated, and recycled cells keep
			// theirs. setupSwitchCell rebinds the cell's contents on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(_activity).inflate(R.layout.cell_switch, null);
				((SwitchCell) convertView).setOnChangeSaveNeededListener(this);
			}
			
			setupSwitchCell(convertView, _valuesArray[position]);
			
			return convertView;
		}
		
		
		// --- 見た目：プライベート ---
		
		private void setupSwitchCell(View view, Values values) {
			Resources res = _activity.getResources();
			
			SwitchCell sc = (SwitchCell) view;
			
			sc.setup(
				res.getString(values.getModeDelegate().getTitleStringId()),
				res.getString(R.string.warningRpm_title),
				values.getMinimumRPMEnabledValueSet().getValue()
			);
		}
		
		
		
		// --- 動作 ---
		
		@Override
		public void onSwitchChange(SwitchCell sc, boolean isOn) {
			// The position is looked up from the view instead of being stored, because a recycled
			// cell may now show another row. INVALID_POSITION means the cell is no longer in the
			// list, so the change is dropped.
			int position = _activity.getListView().getPositionForView(sc);
			
			if (position == AdapterView.INVALID_POSITION) return;

			Values values = _valuesArray[position];
			// The value is written into the Values right away; this screen has no separate save
			// step.
			values.getMinimumRPMEnabledValueSet().setValue(isOn);
		}
	}
}
