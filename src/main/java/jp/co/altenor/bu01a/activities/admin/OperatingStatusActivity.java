/*
 * Shows two operating statistics read from Preferences, total run time and total roll count, in a
 * fixed two-row list. The bottom bar also offers backup and restore of the preferences file
 * category. A button press stores a file access type and calls tryFileAccess. The base class then
 * calls startFileAccess, which reads that type back to choose a backup or restore progress
 * fragment. The two buttons are enabled only while storage is accessible or a permission request
 * can be started, and checkFileAccessTryable also agrees.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.storage.StorageController;
import jp.co.altenor.bu01a.view.bar.BottomBar;
import jp.co.altenor.bu01a.view.list.CommonSeparatedView;
import jp.co.altenor.bu01a.view.list.OperatingStatusListCell;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 稼働状況表示画面。
 *
 */
public class OperatingStatusActivity extends BaseActivity implements StorageController.OnStorageStateChangeListner {	

	//--------------------------------------------------
	//	Lifecycle
	//------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prepareStorageController(true);

		setContentView(R.layout.activity_admin_operating_status);
		setupBars();

		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(new Adapter(this));

		// The buttons start as the storage allows now (accessible, or a permission request is
		// startable); onStorageStateChange updates them when the storage changes.
		setBottomBarEnabled(true);
	}

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------
	
	@Override
	protected void startFileAccess() {
		FragmentManager manager = getSupportFragmentManager();
		AsyncProgressFragment fragment;

		// The type was stored by onBottomBarButtonClick. For any other value the method logs and
		// returns before show, so no fragment is shown.
		switch (getFileAccessType()) {
		case ActivityDefine.FILE_ACCESS_TYPE_WRITE: {
			// Backup is the write direction. The two string resources are the alert titles for
			// success and failure.
			fragment = AsyncProgressFragment.createForBackup(
					manager,
					R.string.statusBackupSucceedAlertTitle,
					R.string.statusBackupFailedAlertTitle,
					AppDefine.FILE_CATEGORY_PREFERENCES);
			break;
		}

		case ActivityDefine.FILE_ACCESS_TYPE_READ: {
			fragment = AsyncProgressFragment.createForRestore(
					manager,
					R.string.statusRestoreSucceedAlertTitle,
					R.string.statusRestoreFailedAlertTitle,
					AppDefine.FILE_CATEGORY_PREFERENCES);
			break;
		}

		default:
			MethodLog.e("ファイルアクセスタイプが正しくセットされていない");
			return;
		}

		fragment.show(manager, null);
	}

	@Override
	protected boolean onBottomBarButtonClick(int buttonType) {
		int accessType;

		switch (buttonType) {
		// Button type 5 maps to write (backup) and 6 to read (restore). Every other type is left
		// to the base class.
		case 5:
			accessType = ActivityDefine.FILE_ACCESS_TYPE_WRITE;
			break;
			
		case 6:
			accessType = ActivityDefine.FILE_ACCESS_TYPE_READ;
			break;

		default:
			return super.onBottomBarButtonClick(buttonType);
		}

		// The type must be set before tryFileAccess, because startFileAccess reads it when access
		// begins.
		setFileAccessType(accessType);
		tryFileAccess();

		return true;
	}

	@Override
	public void onStorageStateChange(StorageController controller, int state) {
		super.onStorageStateChange(controller, state);
		setBottomBarEnabled(controller.isAccessable() || controller.isPermissionRequestStartale());
	}

	private void setBottomBarEnabled(boolean enabled) {
		// The caller's value is ANDed with checkFileAccessTryable, so passing true can still leave
		// both buttons disabled.
		enabled &= checkFileAccessTryable();
		BottomBar bbar = getBottomBar();
		bbar.setButtonEnabled(0, enabled);
		bbar.setButtonEnabled(1, enabled);
	}

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------

	@Override
	public boolean isAdmin() {
		return true;
	}

	//--------------------------------------------------
	//	inner class
	//------------------------------

	private class Adapter extends BaseAdapter {
		/**
		 * The row count is fixed. Positions 0 and 1 select the two statistics in getView.
		 */
		private static final int COUNT = 2;
		private static final int INDEX_TOTAL_TIME = 0;
		private static final int INDEX_ROLL_COUNT = 1;

		private Context _context;
		/**
		 * Created from the first inflated cell, then shared by every cell after it.
		 */
		private CommonSeparatedView.DisplayResource _dispRsrc;

		public Adapter(Context context) {
			super();
			_context = context;
		}

		//--------------------------------------------------
		//	BaseAdapter + implements
		//------------------------------
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval;

			if (convertView == null) {
				final OperatingStatusListCell cell = (OperatingStatusListCell)
					LayoutInflater.from(_context).inflate(R.layout.cell_operating_status, null);

				if (_dispRsrc == null)
					_dispRsrc = cell.createDisplayResource();

				cell.setDisplayResource(_dispRsrc);
				retval = cell;

			} else {
				retval = convertView;
			}

			Resources rsrc = getResources();
			Preferences pref = Preferences.getDefault();
	
			// These defaults remain only for a position outside 0..1.
			int titleResId = -1;
			String valueText = null;
			
			switch (position) {
			case INDEX_TOTAL_TIME: {
				titleResId = R.string.maintenanceTotalTimeTitle; // 総稼働時間
				
				// The stored time is in milliseconds and is split by successive division and
				// remainder. For example, 90,061,000 ms gives 1 day, then 3,661,000 gives 1 hour,
				// then 61,000 gives 1 minute and 1 second, shown as "1:01:01:01". Leftover
				// milliseconds are dropped.
				long ageingTime = pref.getAgeingTime();
				int day = (int)(ageingTime / DateUtils.DAY_IN_MILLIS);
				ageingTime %= DateUtils.DAY_IN_MILLIS;
				int hour = (int)(ageingTime / DateUtils.HOUR_IN_MILLIS);
				ageingTime %= DateUtils.HOUR_IN_MILLIS;
				int minute = (int)(ageingTime / DateUtils.MINUTE_IN_MILLIS);
				ageingTime %= DateUtils.MINUTE_IN_MILLIS;
				int second = (int)(ageingTime / DateUtils.SECOND_IN_MILLIS);
				valueText = StringTool.format("%d:%02d:%02d:%02d", day, hour, minute, second); // 例)0:00:00:00
				break;
			}

			case INDEX_ROLL_COUNT:
				titleResId = R.string.maintenanceRollCountTitle;  // 総稼働ロール数
				// The count is boxed as a Long so the format resource receives an object argument.
				valueText = rsrc.getString(
						R.string.maintenanceRollCount,
						Long.valueOf(pref.getRollCount()));
				break;
			}

			OperatingStatusListCell operatingStatusCell = (OperatingStatusListCell)retval;
			operatingStatusCell.setTitleWithResourceId(titleResId);
			operatingStatusCell.setValue(valueText);

			return retval;
		}

		@Override
		public int getCount() {
			return COUNT;
		}

		/**
		 * Rows are not backed by data objects, so the item is null and the id is always 0.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
