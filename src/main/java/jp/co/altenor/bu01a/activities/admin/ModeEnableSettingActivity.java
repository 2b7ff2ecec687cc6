/*
 * Shows an admin list with one check cell per existing mode, and writes each check change back
 * onto that mode or one of its child modes. The adapter's constructor builds a ModeEnabledData for
 * each delegate that ModeTool returns. It also gives each distinct child count its own view type,
 * so a recycled cell always has the child layout it was first set up with. A check change arrives
 * with a parent index and a child index, and the adapter resolves these to the mode to update.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeEnabledData;
import jp.co.altenor.bu01a.data.mode.ModeTool;
import jp.co.altenor.bu01a.view.modeenabledsetting.CheckedCell;

/**
 * モード有効化設定画面。
 * 
 * チェックセルを使ったリスト。
 *
 */
public class ModeEnableSettingActivity extends BaseActivity {

	//--------------------------------------------------
	//	Lifecycle
	//------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_mode_enable_setting);
		setupBars();

		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(new ModeEnableSettingAdapter(this));
	}

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------

	@Override
	public boolean isAdmin() {
		return true;
	}
	
	//--------------------------------------------------
	//	Adapter
	//------------------------------

	class ModeEnableSettingAdapter extends BaseAdapter
			implements CheckedCell.OnCheckChangedListener { 

		private Context _context;
		/**
		 * Maps a child count to a view type index. Indexes are handed out densely in order of
		 * first appearance: child counts 2, 0, 2, 3 give {2→0, 0→1, 3→2}, and three view types.
		 */
		HashMap<Integer,Integer> _childCountToViewTypeHash;
		private ModeEnabledData[] _modeDataArray;

		public ModeEnableSettingAdapter(Context context) {
			super();
			_context = context;

			// モード群を準備する。
			Resources rsrc = context.getResources();
			ModeDelegate[] delegateArray = ModeTool.createExistsModeDelegateArray();
			int count = delegateArray.length;

			_modeDataArray = new ModeEnabledData[count];
			_childCountToViewTypeHash = new HashMap<Integer, Integer>(count);

			for (int i = 0; i < count; i++) {
				ModeEnabledData modeData = new ModeEnabledData(rsrc, delegateArray[i]);
				_modeDataArray[i] = modeData;

				// MEMO:先にモードを作らないと、子数での View 種別数が分からない。
				int childCount = modeData.getChildCount();
				// Only the first sight of a count is recorded. The current size is the next free
				// index, which keeps types in 0..n-1 as the ListView contract requires.
				if (_childCountToViewTypeHash.get(childCount) == null)
					_childCountToViewTypeHash.put(childCount, _childCountToViewTypeHash.size());
			}
		}

		//--------------------------------------------------
		//	BaseAdapter
		//------------------------------

		@Override
		public int getCount() {
			return _modeDataArray.length;
		}
	
		@Override
		public Object getItem(int position) {
			return _modeDataArray[position];
		}
	
		@Override
		public long getItemId(int position) {
			// The id is the child count, so it is not unique per row: rows with equal child counts
			// share an id.
			return _modeDataArray[position].getChildCount();
		}
	
		@Override
		public int getViewTypeCount() {
			return _childCountToViewTypeHash.size();
		}
	
		@Override
		public int getItemViewType(int position) {
			// Never null for a valid position, because the constructor registered the child count
			// of every mode.
			Integer res = _childCountToViewTypeHash.get(_modeDataArray[position].getChildCount());
			return res.intValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModeEnabledData modeData = _modeDataArray[position];
			CheckedCell cell;
	
			// init runs only on a fresh inflate. Reuse is sound because the ListView only hands
			// back a convertView of the same view type, and so with the same child count.
			if (convertView == null) {
				int childCount = modeData.getChildCount();
				LayoutInflater inflater = LayoutInflater.from(_context);
				cell = (CheckedCell)inflater.inflate(R.layout.cell_check, null);
				cell.init(childCount, this);
	
			} else {
				cell = (CheckedCell)convertView;
			}
	
			cell.setup(modeData, position);
			return cell;
		}

		//--------------------------------------------------
		//	OnCheckChangedListener
		//------------------------------

		@Override
		public void onCheckChanged(CheckedCell cell, int parentIndex, int childIndex, boolean checked) {
			ModeEnabledData mode = _modeDataArray[parentIndex];
			// A negative childIndex means the parent row's own check. Otherwise the child at that
			// index is updated.
			mode = childIndex >= 0 ? mode.getChildAtIndex(childIndex) : mode;
			mode.setEnabled(checked);
		}
	}
}
