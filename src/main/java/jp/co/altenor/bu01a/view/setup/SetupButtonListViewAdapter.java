/*
 * Backs a ListView of SetupButton rows, one per item ID that has a value in the given Values; the
 * constructor drops IDs without a hash key or value. getView fills a row through setupButton, and
 * a click on a row starts the matching InputHelper input through startInput. The hosting activity
 * passes each finished input to onFinish, which maps the controller's tag back to a shown item
 * with isInputTag, writes the result into Values, refreshes the visible row and notifies the
 * listener. For the type items 23 and 24 it then starts the input for the chosen type's value.
 */
package jp.co.altenor.bu01a.view.setup;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Arrays;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.SetupBaseActivity;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 設定ボタンのリストのアダプタです。項目IDごとに一つのSetupButtonで、Valuesの値を表示します。
 * ボタンを押すとその項目の入力を始め、入力の終了（SetupBaseActivity.onFinish）で値を書き込みます。
 * モードのValuesに値の無い項目は表示しません。
 *
 */
public class SetupButtonListViewAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * 値の変更を受け取るリスナーです。
	 */
	public interface OnChangeValueListener
	{
		/**
		 * @param adapter 通知したアダプタ
		 * @param itemId 値の変わった項目ID
		 */
		public void onChangeValue(SetupButtonListViewAdapter adapter, int itemId);
	}

	/** 負荷の種類（タイムトライアル）ごとのタイトルと単位 */
	private static final int[] TORQUE_TYPE_TITLE_IDS = { R.string.power_title, R.string.torque_title, R.string.alpha_exp };
	/**
	 * -1 marks no unit, so the alpha type's title is shown alone.
	 */
	private static final int[] TORQUE_TYPE_UNIT_IDS = { R.string.power, R.string.kp, -1 };
	/** 目標の種類ごとのタイトルと単位（時間は分で表示） */
	private static final int[] GOAL_TYPE_TITLE_IDS = { R.string.goal_0, R.string.goal_1, R.string.goal_2 };
	/**
	 * The time goal's unit is minutes, matching the minute display in setupButton and the minute
	 * input in startTypeValueInput.
	 */
	private static final int[] GOAL_TYPE_UNIT_IDS = { R.string.work, R.string.meter, R.string.minute };
	/** マシン調整の値のハッシュキーと単位。入力と同じく、シート3つの後にハンドル2つが並びます */
	private static final String[] MACHINE_KEYS = { "SeatHeight", "SeatPosition", "SeatAngle", "HandleHeight", "HandlePosition" };
	/**
	 * Parallel to MACHINE_KEYS by index; machineText appends MACHINE_UNIT_IDS[i] after the value
	 * of MACHINE_KEYS[i].
	 */
	private static final int[] MACHINE_UNIT_IDS = { R.string.seatHeight, R.string.seatPosition, R.string.seatAngle, R.string.handleHeight, R.string.handlePosition };

	private SetupBaseActivity _activity;
	/**
	 * Kept so updateButton can find and refresh the row of an item that is on screen.
	 */
	private ListView _listView;
	private Values _values;
	/**
	 * Only the shown IDs, in the order given; a list position indexes this array.
	 */
	private int[] _itemIds;
	private OnChangeValueListener _onChangeValueListener;

	public SetupButtonListViewAdapter(SetupBaseActivity activity, ListView listView, Values values, int[] itemIds)
	{
		_activity = activity;
		_listView = listView;
		_values = values;

		// 値の無い項目を除く
		int[] shownIds = new int[itemIds.length];
		// count grows only for kept IDs, and copyOf trims the array. For example {0, 5, 9} becomes
		// {0, 9} when item 9 has a value, because getItemKey has no key for 5. Every kept ID is
		// therefore 0 or more.
		int count = 0;
		for (int itemId : itemIds)
		{
			String key = getItemKey(itemId);
			// Items 25 and 27 are checked through the first seat key and item 26 through the first
			// handle key; the other machine keys are not checked here.
			if (key != null && values.getValueSetWithHashKey(key) != null)
				shownIds[count++] = itemId;
			else
				MethodLog.w("項目%dの値が無い", itemId);
		}
		_itemIds = Arrays.copyOf(shownIds, count);
	}

	/**
	 * 値の変更のリスナーを設定します。
	 *
	 * @param listener リスナー（null:無し）
	 */
	public void setOnChangeValueListener(OnChangeValueListener listener)
	{
		_onChangeValueListener = listener;
	}

	//--------------------------------------------------
	//	BaseAdapter
	//------------------------------

	@Override
	public int getCount()
	{
		return _itemIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The row ID is the item ID itself.
		return _itemIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated without a parent, and the click listener is attached only here. Recycled
			// rows keep the listener, and setupButton rewrites their identifier and texts for the
			// new position.
			convertView = LayoutInflater.from(_activity).inflate(R.layout.button_setup_numeric, null);
			convertView.setOnClickListener(this);
		}

		// The cast relies on the root of button_setup_numeric being a SetupButton.
		setupButton((SetupButton)convertView, _itemIds[position]);

		return convertView;
	}

	//--------------------------------------------------
	//	View.OnClickListener
	//------------------------------

	@Override
	public void onClick(View v)
	{
		// The identifier written by setupButton tells which item the clicked row shows now.
		startInput(((SetupButton)v).getIdentifier());
	}

	//--------------------------------------------------
	//	入力
	//------------------------------

	/**
	 * 入力の終了を処理します。キャンセルでなければ値を書き込み、ボタンを更新してリスナーに通知します。
	 *
	 * @param controller 入力コントローラ
	 * @param isCanceled キャンセルの場合はtrue
	 * @return この一覧の入力だった場合はtrue
	 */
	public boolean onFinish(InputController controller, boolean isCanceled)
	{
		// The first shown item whose isInputTag accepts the tag is taken. If item 9 and item 23
		// are both shown, INPUT_TAG_TORQUE goes to whichever comes first in _itemIds.
		int tag = controller.getIntTag();
		int itemId = -1;

		for (int id : _itemIds)
		{
			if (isInputTag(id, tag))
			{
				itemId = id;
				break;
			}
		}

		// -1 can only mean no match, because kept IDs are never negative; returning false tells
		// the caller the input belongs to something else.
		if (itemId < 0) return false;
		// A cancelled input of this list is still reported as handled, but nothing is written or
		// notified.
		if (isCanceled) return true;

		switch (tag)
		{
		case ActivityDefine.INPUT_TAG_MACHINE:	// マシン（シートとハンドル）
		case ActivityDefine.INPUT_TAG_MACHINE_HANDLE:	// ハンドル
		case ActivityDefine.INPUT_TAG_MACHINE_SEAT:	// シート
			setMachineValues(controller, itemId);
			break;

		default:
			// The value set is looked up by the tag's key, not the item's. For item 23 a power
			// input therefore writes "Power", and the type value stays as chosen before.
			ValueSet valueSet = _values.getValueSetWithHashKey(getInputKey(tag));
			// A float value set is tried first; only when there is none is the value written as an
			// int.
			FloatValueSet floatValueSet = valueSet.getFloatValueSet();

			if (floatValueSet != null)
			{
				floatValueSet.setValue(controller.getFloatValueAtIndex(0));
			}
			else
			{
				IntValueSet intValueSet = valueSet.getIntValueSet();
				int value = controller.getIntegerValueAtIndex(0);

				// 体力レベル、性別と目標の種類は、最小値からの番号で選ばれる
				if (tag == ActivityDefine.INPUT_TAG_FITNESS_LEVEL || tag == ActivityDefine.INPUT_TAG_GENDER || tag == ActivityDefine.INPUT_TAG_GOAL_TYPE) value += intValueSet.getMin();

				// For example, with getMin() 1, picking the second entry (index 1) stores 2;
				// setupButton subtracts getMin() again to show it.
				intValueSet.setValue(value);
			}
			break;
		}

		// Refreshes the row only if it is on screen; other rows pick up the new value in their
		// next getView.
		updateButton(itemId);

		if (_onChangeValueListener != null)
			_onChangeValueListener.onChangeValue(this, itemId);

		// 負荷・目標の種類を選んだら、続けてその種類の値を入力させる
		if (tag == ActivityDefine.INPUT_TAG_TIMETRIAL_TORQUE_TYPE || tag == ActivityDefine.INPUT_TAG_GOAL_TYPE)
			startTypeValueInput(itemId);

		return true;
	}

	/**
	 * 項目の入力を始めます。
	 */
	private void startInput(int itemId)
	{
		SetupBaseActivity activity = _activity;
		Values values = _values;
		Resources res = activity.getResources();

		// Each case opens its own InputHelper input with the value set to edit. Cases 25 to 27
		// pass all of Values with a tag that onFinish maps back to the same item.
		switch (itemId)
		{
		case 0:		InputHelper.startInputCount(activity, values.getCountValueSet());						break;
		case 1:		InputHelper.startInputTargetHeartRate(activity, values.getTargetHeartRateValueSet());	break;
		case 2:		InputHelper.startInputIntervalTime(activity, values.getIntervalTimeValueSet());			break;
		case 3:		InputHelper.startInputIntervalTorque(activity, values.getIntervalTorqueValueSet());		break;
		case 4:		InputHelper.startInputOld(activity, values.getOldValueSet());							break;
		case 9:		InputHelper.startInputTorque(activity, values.getTorqueValueSet());						break;
		case 10:	InputHelper.startInputWeight(activity, values.getWeightValueSet());						break;
		case 11:	InputHelper.startInputProperRpm(activity, values.getProperRpmValueSet());				break;
		case 12:	InputHelper.startInputProperRpmRange(activity, values.getProperRpmRangeValueSet());		break;
		case 13:	InputHelper.startInputIntensity(activity, values.getIntensityValueSet());				break;
		case 14:	InputHelper.startInputRestingHeartRate(activity, values.getRestingHeartRateValueSet());	break;
		case 15:	InputHelper.startInputWarningRpm(activity, values.getMinimumRPMValueSet());				break;
		case 22:	InputHelper.startInputWattTorque(activity, values.getWattTorqueValueSet());				break;
		case 25:	InputHelper.startInputMachine(activity, values, ActivityDefine.INPUT_TAG_MACHINE);									break;
		case 26:	InputHelper.startInputMachine(activity, values, ActivityDefine.INPUT_TAG_MACHINE_HANDLE);									break;
		case 27:	InputHelper.startInputMachine(activity, values, ActivityDefine.INPUT_TAG_MACHINE_SEAT);									break;

		case 6:
			// Intermittent mode edits the peak time in seconds and other modes in minutes and
			// seconds, the same choice setupButton uses for the display.
			if (getPeakTimeFormat() == AppDefine.TIME_FORMAT_SECOND)
				InputHelper.startInputPeakTimeSecond(activity, values.getPeakTimeValueSet());
			else
				InputHelper.startInputPeakTimeMinuteSecond(activity, values.getPeakTimeValueSet());
			break;

		case 7:
			// Minute input only when the mode's time format is minutes; any other format uses
			// seconds.
			if (getTimeFormat() == AppDefine.TIME_FORMAT_MINUTE_1)
				InputHelper.startInputTimeMinute(activity, values.getTimeValueSet());
			else
				InputHelper.startInputTimeSecond(activity, values.getTimeValueSet());
			break;

		case 16:
		case 17:
		case 18:
			// Items 16 to 18 share one input that is told which value to edit by the item's hash
			// key.
			InputHelper.startInputTorqueFinisherValue(activity, values, getItemKey(itemId));
			break;

		case 20:
			// The options come from a string array; onFinish turns the picked index back into a
			// value by adding the value set's minimum.
			InputHelper.startInputGender(activity, values.getGenderValueSet(), res.getStringArray(R.array.Genders));
			break;

		case 21:
			InputHelper.startInputFitnessLevel(activity, values.getFitnessLevelValueSet(), res.getStringArray(R.array.FitnessLevels));
			break;

		case 23:
			// The type titles double as the option labels, in the order of TORQUE_TYPE_TITLE_IDS,
			// which setupButton indexes by type.
			InputHelper.startInputTimeTrialTorqueType(activity, values.getTimeTrialTorqueTypeValueSet(), getStrings(res, TORQUE_TYPE_TITLE_IDS));
			break;

		case 24:
			InputHelper.startInputGoalType(activity, values.getGoalTypeValueSet(), getStrings(res, GOAL_TYPE_TITLE_IDS));
			break;

		default:
			MethodLog.e("項目%dの入力は無い", itemId);
			break;
		}
	}

	/**
	 * 負荷の種類（23）・目標の種類（24）で選ばれている種類の値の入力を始めます。
	 */
	private void startTypeValueInput(int itemId)
	{
		SetupBaseActivity activity = _activity;
		Values values = _values;

		if (itemId == 23)
		{
			// Reads the type that onFinish has just written; a value matching none of the cases
			// starts no input.
			switch (values.getTimeTrialTorqueTypeValueSet().getValue())
			{
			case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:	InputHelper.startInputPower(activity, values.getPowerValueSet());	break;
			case AppDefine.TIMETRIAL_TORQUE_TYPE_TORQUE:	InputHelper.startInputTorque(activity, values.getTorqueValueSet());	break;
			case AppDefine.TIMETRIAL_TORQUE_TYPE_ALPHA:	InputHelper.startInputAlpha(activity, values.getAlphaValueSet());	break;
			}
		}
		else
		{
			switch (values.getGoalTypeValueSet().getValue())
			{
			case AppDefine.GOAL_TYPE_WORK:	InputHelper.startInputWork(activity, values.getWorkValueSet());					break;
			case AppDefine.GOAL_TYPE_DISTANCE:	InputHelper.startInputDistance(activity, values.getDistanceValueSet());			break;
			// The goal time is entered in minutes and written back to "Time" through
			// INPUT_TAG_GOAL_TIME.
			case AppDefine.GOAL_TYPE_TIME:	InputHelper.startInputGoalTimeMinute(activity, values.getTimeValueSet());		break;
			}
		}
	}

	/**
	 * マシン調整の入力値を書き込みます。無効な値は入力に並ばないので飛ばします。
	 */
	private void setMachineValues(InputController controller, int itemId)
	{
		// index counts only valid values, matching the inputs' order. For item 25 with SeatAngle
		// invalid: SeatHeight 0, SeatPosition 1, HandleHeight 2, HandlePosition 3.
		int index = 0;

		for (int i = getMachineKeyStart(itemId), end = getMachineKeyEnd(itemId); i < end; i++)
		{
			ValueSet valueSet = _values.getValueSetWithHashKey(MACHINE_KEYS[i]);
			if (valueSet.isInvalid()) continue;

			if (valueSet.getFloatValueSet() != null)
				valueSet.getFloatValueSet().setValue(controller.getFloatValueAtIndex(index));
			else
				valueSet.getIntValueSet().setValue(controller.getIntegerValueAtIndex(index));

			index++;
		}
	}

	//--------------------------------------------------
	//	表示
	//------------------------------

	/**
	 * 表示中の項目のボタンを更新します。
	 */
	private void updateButton(int itemId)
	{
		// Only children currently attached to the ListView are searched, and the loop stops at the
		// first row showing the item.
		for (int i = 0, n = _listView.getChildCount(); i < n; i++)
		{
			View child = _listView.getChildAt(i);

			if ((child instanceof SetupButton) && (((SetupButton)child).getIdentifier() == itemId))
			{
				setupButton((SetupButton)child, itemId);
				break;
			}
		}
	}

	/**
	 * ボタンに項目のタイトル[単位]と値を設定します。
	 */
	private void setupButton(SetupButton button, int itemId)
	{
		Values values = _values;
		int titleId;
		// Stays -1 (no unit) for gender, fitness level and the machine items, which never set it.
		int unitId = -1;
		String text;
		int format;
		int type;

		switch (itemId)
		{
		case 0:		titleId = R.string.countInputTitle;				unitId = R.string.count;		text = intText(values.getCountValueSet());				break;
		case 1:		titleId = R.string.targetBpm_title;				unitId = R.string.bpm;			text = intText(values.getTargetHeartRateValueSet());		break;
		case 3:		titleId = R.string.intervalTorqueInputTitle;	unitId = R.string.kp;			text = floatText("%.1f", values.getIntervalTorqueValueSet());	break;
		case 4:		titleId = R.string.oldInputTitle;				unitId = R.string.old;			text = intText(values.getOldValueSet());					break;
		case 9:		titleId = R.string.torque_title;				unitId = R.string.kp;			text = floatText("%.1f", values.getTorqueValueSet());		break;
		case 10:	titleId = R.string.weight_title;				unitId = R.string.weight;		text = floatText("%.1f", values.getWeightValueSet());		break;
		case 11:	titleId = R.string.properRpmInputTitle;			unitId = R.string.rpm;			text = intText(values.getProperRpmValueSet());			break;
		case 12:	titleId = R.string.properRpmRangeInputTitle;	unitId = R.string.rpm;			text = intText(values.getProperRpmRangeValueSet());		break;
		case 13:	titleId = R.string.intensityInputTitle;			unitId = R.string.percent;		text = intText(values.getIntensityValueSet());			break;
		case 14:	titleId = R.string.restingRpmInputTitle;		unitId = R.string.bpm;			text = intText(values.getRestingHeartRateValueSet());		break;
		case 15:	titleId = R.string.warningRpm_title;			unitId = R.string.rpm;			text = intText(values.getMinimumRPMValueSet());			break;
		case 16:	titleId = R.string.torqueFinisherRisingTorque;	unitId = R.string.kp;			text = floatText("%.1f", values.getTorqueFinisherRisingTorqueValueSet());		break;
		case 17:	titleId = R.string.torqueFinisherFinishingTime;	unitId = R.string.second;		text = floatText("%.1f", values.getTorqueFinisherFinishingTimeValueSet());	break;
		case 18:	titleId = R.string.torqueFinisherFinishingTorque;	unitId = R.string.kp;		text = floatText("%.1f", values.getTorqueFinisherFinishingTorqueValueSet());	break;
		case 22:	titleId = R.string.wattTorque_title;			unitId = R.string.wattTorque;	text = floatText("%.1f", values.getWattTorqueValueSet());	break;

		case 2:
			titleId = R.string.intervalTimeInputTitle;
			unitId = R.string.minuteSecond;
			text = timeText(AppDefine.TIME_FORMAT_MINUTE_SECOND, values.getIntervalTimeValueSet());
			break;

		case 6:
			format = getPeakTimeFormat();
			titleId = R.string.peakTime_title;
			unitId = getTimeUnitId(format);
			text = timeText(format, values.getPeakTimeValueSet());
			break;

		case 7:
			format = getTimeFormat();
			titleId = R.string.time_title;
			unitId = getTimeUnitId(format);
			text = timeText(format, values.getTimeValueSet());
			break;

		case 20:
			IntValueSet gender = values.getGenderValueSet();
			titleId = R.string.genderInputTitle;
			// The stored value minus the minimum picks the label; with minimum 1 and value 2 this
			// shows entry 1, the reverse of the offset in onFinish.
			text = _activity.getResources().getStringArray(R.array.Genders)[gender.getValue() - gender.getMin()];
			break;

		case 21:
			IntValueSet level = values.getFitnessLevelValueSet();
			titleId = R.string.fitnessLevelInputTitle;
			text = _activity.getResources().getStringArray(R.array.FitnessLevels)[level.getValue() - level.getMin()];
			break;

		case 23:
			type = values.getTimeTrialTorqueTypeValueSet().getValue();
			// The type is used directly as an index into both arrays, so it has to lie in 0..2.
			titleId = TORQUE_TYPE_TITLE_IDS[type];
			unitId = TORQUE_TYPE_UNIT_IDS[type];
			switch (type)
			{
			case AppDefine.TIMETRIAL_TORQUE_TYPE_POWER:		text = floatText("%.0f", values.getPowerValueSet());		break;
			case AppDefine.TIMETRIAL_TORQUE_TYPE_TORQUE:		text = floatText("%.1f", values.getTorqueValueSet());		break;
			// Any type other than power or torque is shown as alpha with three decimals.
			default:	text = floatText("%.3f", values.getAlphaValueSet());		break;
			}
			break;

		case 24:
			type = values.getGoalTypeValueSet().getValue();
			titleId = GOAL_TYPE_TITLE_IDS[type];
			unitId = GOAL_TYPE_UNIT_IDS[type];
			switch (type)
			{
			case AppDefine.GOAL_TYPE_WORK:		text = floatText("%.0f", values.getWorkValueSet());		break;
			case AppDefine.GOAL_TYPE_DISTANCE:		text = intText(values.getDistanceValueSet());			break;
			// Any goal type other than work or distance is shown as the time in minutes.
			default:	text = timeText(AppDefine.TIME_FORMAT_MINUTE_1, values.getTimeValueSet());	break;
			}
			break;

		case 25:
		case 26:
		case 27:
			// The three machine items differ only in title and in the key range used by
			// machineText.
			titleId = (itemId == 25) ? R.string.machineInputTitle : (itemId == 26) ? R.string.handle_title : R.string.seat_title;
			text = machineText(itemId);
			break;

		default:
			MethodLog.e("項目%dの表示は無い", itemId);
			// Returns before touching the button, so its identifier and texts keep whatever they
			// held before.
			return;
		}

		// The identifier written here is what onClick and updateButton rely on to know the row's
		// item.
		button.setIdentifier(itemId);
		button.setTitleUnitTextAtIndex(0, titleId, unitId);
		button.setValueTextAtIndex(0, text);
	}

	/**
	 * マシン調整の有効な値を「値単位」で並べた文字列を作ります。
	 */
	private String machineText(int itemId)
	{
		Resources res = _activity.getResources();
		StringBuilder builder = new StringBuilder();

		for (int i = getMachineKeyStart(itemId), end = getMachineKeyEnd(itemId); i < end; i++)
		{
			ValueSet valueSet = _values.getValueSetWithHashKey(MACHINE_KEYS[i]);
			if (valueSet.isInvalid()) continue;

			// Each valid value is followed directly by its unit string, and " / " goes only
			// between entries; invalid values leave no gap.
			if (builder.length() > 0) builder.append(" / ");
			builder.append((valueSet.getFloatValueSet() != null) ? floatText("%.1f", valueSet.getFloatValueSet()) : intText(valueSet.getIntValueSet()));
			builder.append(res.getString(MACHINE_UNIT_IDS[i]));
		}

		return builder.toString();
	}

	//--------------------------------------------------
	//	項目の定義
	//------------------------------

	/**
	 * 項目の値（組になる項目では種類、マシン調整では先頭）のハッシュキーを返します。未対応の項目はnullです。
	 */
	private static String getItemKey(int itemId)
	{
		switch (itemId)
		{
		case 0:		return "Count";
		case 1:		return "TargetHeartRate";
		case 2:		return "IntervalTime";
		case 3:		return "IntervalTorque";
		case 4:		return "Old";
		case 6:		return "PeakTime";
		case 7:		return "Time";
		case 9:		return "Torque";
		case 10:	return "Weight";
		case 11:	return "ProperRpm";
		case 12:	return "ProperRpmRange";
		case 13:	return "Intensity";
		case 14:	return "RestingHeartRate";
		case 15:	return "MinimumRPM";
		case 16:	return "TorqueFinisherRisingTorque";
		case 17:	return "TorqueFinisherFinishingTime";
		case 18:	return "TorqueFinisherFinishingTorque";
		case 20:	return "Gender";
		case 21:	return "FitnessLevel";
		case 22:	return "WattTorque";
		case 23:	return "TimeTrialTorqueType";
		case 24:	return "GoalType";
		case 25:
		// 25 and 27 both start at SeatHeight and 26 at HandleHeight, the same starts as
		// getMachineKeyStart.
		case 27:	return MACHINE_KEYS[0];
		case 26:	return MACHINE_KEYS[3];
		default:	return null;
		}
	}

	/**
	 * 入力タグ（InputHelper）の値のハッシュキーを返します。
	 */
	private static String getInputKey(int tag)
	{
		switch (tag)
		{
		case ActivityDefine.INPUT_TAG_ALPHA:		return "Alpha";
		case ActivityDefine.INPUT_TAG_OLD:		return "Old";
		case ActivityDefine.INPUT_TAG_COUNT:		return "Count";
		case ActivityDefine.INPUT_TAG_DISTANCE:		return "Distance";
		case ActivityDefine.INPUT_TAG_FITNESS_LEVEL:		return "FitnessLevel";
		case ActivityDefine.INPUT_TAG_GENDER:		return "Gender";
		case ActivityDefine.INPUT_TAG_GOAL_TYPE:	return "GoalType";
		case ActivityDefine.INPUT_TAG_TARGET_HEART_RATE:	return "TargetHeartRate";
		case ActivityDefine.INPUT_TAG_INTERVAL_TIME:	return "IntervalTime";
		case ActivityDefine.INPUT_TAG_INTERVAL_TORQUE:	return "IntervalTorque";
		case ActivityDefine.INPUT_TAG_PEAK_TIME:	return "PeakTime";
		case ActivityDefine.INPUT_TAG_TARGET_TIME:
		// The target time and goal time inputs both write the one "Time" value.
		case ActivityDefine.INPUT_TAG_GOAL_TIME:	return "Time";
		case ActivityDefine.INPUT_TAG_TIMETRIAL_TORQUE_TYPE:	return "TimeTrialTorqueType";
		case ActivityDefine.INPUT_TAG_TORQUE:	return "Torque";
		case ActivityDefine.INPUT_TAG_POWER:	return "Power";
		case ActivityDefine.INPUT_TAG_PERCENT_WATT:	return "WattTorque";
		case ActivityDefine.INPUT_TAG_WEIGHT:	return "Weight";
		case ActivityDefine.INPUT_TAG_WORK:	return "Work";
		case ActivityDefine.INPUT_TAG_PROPER_RPM:	return "ProperRpm";
		case ActivityDefine.INPUT_TAG_PROPER_RPM_RANGE:	return "ProperRpmRange";
		case ActivityDefine.INPUT_TAG_INTENSITY:	return "Intensity";
		case ActivityDefine.INPUT_TAG_RESTING_HEART_RATE:	return "RestingHeartRate";
		case ActivityDefine.INPUT_TAG_WARNING_RPM:	return "MinimumRPM";
		case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_RISING_TORQUE:	return "TorqueFinisherRisingTorque";
		case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TIME:	return "TorqueFinisherFinishingTime";
		case ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TORQUE:	return "TorqueFinisherFinishingTorque";
		default:	return null;
		}
	}

	/**
	 * 入力タグが項目の入力のものかを返します。
	 */
	private static boolean isInputTag(int itemId, int tag)
	{
		switch (itemId)
		{
		// Each type item accepts both its type tag and the value tag of every type it offers, so
		// the chained value input finds its way back to the same row.
		case 23:	return (tag == ActivityDefine.INPUT_TAG_TIMETRIAL_TORQUE_TYPE || tag == ActivityDefine.INPUT_TAG_POWER || tag == ActivityDefine.INPUT_TAG_TORQUE || tag == ActivityDefine.INPUT_TAG_ALPHA);	// 負荷の種類、パワー、トルク、α値
		case 24:	return (tag == ActivityDefine.INPUT_TAG_GOAL_TYPE || tag == ActivityDefine.INPUT_TAG_WORK || tag == ActivityDefine.INPUT_TAG_DISTANCE || tag == ActivityDefine.INPUT_TAG_GOAL_TIME);	// 目標の種類、仕事量、距離、時間
		case 25:	return (tag == ActivityDefine.INPUT_TAG_MACHINE);
		case 26:	return (tag == ActivityDefine.INPUT_TAG_MACHINE_HANDLE);
		case 27:	return (tag == ActivityDefine.INPUT_TAG_MACHINE_SEAT);
		// Other items match when their hash key equals the tag's key; for example item 9,
		// "Torque", matches INPUT_TAG_TORQUE.
		default:	return getItemKey(itemId) != null && getItemKey(itemId).equals(getInputKey(tag));
		}
	}

	/** マシン調整の項目の、MACHINE_KEYSの範囲（25:全部、26:ハンドル、27:シート） */
	private static int getMachineKeyStart(int itemId)
	{
		// Key ranges: 25 is [0, 5), 26 is [3, 5) and 27 is [0, 3).
		return (itemId == 26) ? 3 : 0;
	}

	private static int getMachineKeyEnd(int itemId)
	{
		return (itemId == 27) ? 3 : MACHINE_KEYS.length;
	}

	/** ピーク時間の時間形式。間欠テストは秒、他は分秒です */
	private int getPeakTimeFormat()
	{
		// The peak time is kept in seconds for intermittent mode and in minutes and seconds for
		// every other mode.
		return (_values.getModeDelegate().getMode() == AppDefine.MODE_INTERMITTENT) ? AppDefine.TIME_FORMAT_SECOND : AppDefine.TIME_FORMAT_MINUTE_SECOND;
	}

	/** 時間の時間形式。モードの形式が分なら分、他は秒です */
	private int getTimeFormat()
	{
		// Any mode time format other than minutes falls back to seconds.
		return (_values.getModeDelegate().getTimeFormat() == AppDefine.TIME_FORMAT_MINUTE_1) ? AppDefine.TIME_FORMAT_MINUTE_1 : AppDefine.TIME_FORMAT_SECOND;
	}

	private static int getTimeUnitId(int format)
	{
		switch (format)
		{
		case AppDefine.TIME_FORMAT_MINUTE_1:		return R.string.minute;
		case AppDefine.TIME_FORMAT_MINUTE_SECOND:	return R.string.minuteSecond;
		// Any other format, including seconds, gets the seconds unit.
		default:									return R.string.second;
		}
	}

	private static String intText(IntValueSet valueSet)
	{
		return Integer.toString(valueSet.getValue());
	}

	private static String floatText(String format, FloatValueSet valueSet)
	{
		return ValueTool.createStringFloat(format, valueSet.getValue());
	}

	private static String timeText(int format, IntValueSet valueSet)
	{
		// The converter is chosen from the format, so the same stored value reads as minutes,
		// minutes and seconds, or seconds.
		return CommonResources.getDefault().getTimeTextConverterWithTimeFormat(format).convertInteger(valueSet.getValue());
	}

	private static String[] getStrings(Resources res, int[] ids)
	{
		// The strings follow the order of ids, so option i of the input is the title at ids[i].
		String[] strings = new String[ids.length];
		for (int i = 0; i < ids.length; i++) strings[i] = res.getString(ids[i]);
		return strings;
	}
}
