/*
 * Admin screen with one setup button that shows the sleep time in minutes. Tapping the button
 * opens an InputController with a slider and ±1 step integer input. onFinish stores the chosen
 * value if it changed, calls the app's screenOff, and refreshes the list. The preference is read
 * and written in seconds, and the text is converted to minutes only for display.
 */
package jp.co.altenor.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.data.InputSliderData;
import jp.co.altenor.bu01a.input.data.step.InputIntegerStepData;
import jp.co.altenor.bu01a.view.setup.SetupButton;

/**
 * スリープ時間設定画面。
 */


public class SleepSettingActivity extends BaseActivity {

	//--------------------------------------------------
	//	field
	//------------------------------

	private Adapter _adapter;

	//--------------------------------------------------
	//	Lifecycle
	//------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		setContentView(R.layout.activity_admin_sleep_setting);
		setupBars();

		// Kept in a field so onFinish can refresh the row after the value changes.
		_adapter = new Adapter(this);
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(_adapter);
	}

	//--------------------------------------------------
	//	BaseActivity
	//------------------------------

	@Override
	public boolean onFinish(InputController controller, boolean cancel) {
		// This tag is the one set in onClick. Input from any other controller goes to the base
		// class.
		switch (controller.getIntTag()) {
		case ActivityDefine.INPUT_TAG_SLEEP_TIME: {
			// A cancelled input leaves the preference as it was, but still reports the event as
			// handled.
			if (!cancel) {
				Preferences pref = Preferences.getDefault();
				int value = controller.getIntegerValueAtIndex(0);
				// An unchanged value neither rewrites the preference nor calls screenOff.
				if (value != pref.getSleepTime()) {
					pref.setSleepTime(value);
					getApp().screenOff();
					_adapter.notifyDataSetChanged();
				}
			}
			break;
		}

		default:
			return super.onFinish(controller, cancel);
		}

		return true;
	}

	@Override
	public boolean isAdmin() {
		return true;
	}

	//--------------------------------------------------
	//	inner class
	//------------------------------

	class Adapter extends BaseAdapter implements View.OnClickListener {
		private SleepSettingActivity _activity;

		public Adapter(SleepSettingActivity activity) {
			super();
			_activity = activity;
		}

		//--------------------------------------------------
		//	BaseAdapter + implements
		//------------------------------
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(_activity);
				convertView = inflater.inflate(R.layout.button_setup_numeric, null);
			
				// The listener is attached once at inflate, and recycled views keep it.
				convertView.setOnClickListener(this);
			}
		
			SetupButton sbutton = (SetupButton)convertView;
			sbutton.setIdentifier(position);
			sbutton.setTitleUnitTextAtIndex(0, R.string.sleepTimeInputTitle, R.string.minute);
			// The stored seconds are divided by 60 with integer division: 300 shows "5", and 330
			// would also show "5".
			sbutton.setValueTextAtIndex(0, Integer.toString(getSleepTime() / 60));
	
		    return convertView;
		}
	
		private int getSleepTime() {
			return Preferences.getDefault().getSleepTime();
		}
	
		//--------------------------------------------------
		//	ListAdapter + implements
		//------------------------------
		
		@Override
		public int getCount() {
			// The list always has exactly one row.
			return 1;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		//--------------------------------------------------
		//	OnClickListener
		//------------------------------
	
		@Override
		public void onClick(View view) {
			final Resources rsrc = _activity.getResources();
			final CommonResources cRsrc = CommonResources.getDefault();
			InputController controller = InputController.create(rsrc, R.string.sleepTimeInputTitle);
			controller.setIntTag(ActivityDefine.INPUT_TAG_SLEEP_TIME);
	
			// 分単位の下限・上限
			final int minValue = 5;
			// minValue and maxValue only fill the caption text. The real limits are the AppDefine
			// constants below, so the two must be kept in step by hand.
			final int maxValue = 30;
			// The value and its limits are in seconds, and each step moves it by 60, one minute.
			// The converter turns seconds into the displayed minute text.
			controller.addAutomaticIntegerInput(
					null,												// content
					rsrc.getString(R.string.sleepTimeInputCaption,		// title
								minValue,
								maxValue),
					"%d", 												// format
					getSleepTime(),										// value
					AppDefine.MIN_SLEEP_SECONDS,						// minimum
					AppDefine.MAX_SLEEP_SECONDS,						// maximum
					cRsrc.getMinuteTimeTextConverter(),					// converter
					InputSliderData.create(25, rsrc, R.string.minute),	// slider
					InputIntegerStepData.create("+", "+1", "-", "-1", 60)	// stepData
			);
			// The result comes back through this activity's onFinish, matched by the int tag set
			// above.
			controller.start(_activity);
		}
	}
}
