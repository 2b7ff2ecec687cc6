/*
 * Links the state tray's views to the stored targets for time, calorie, max heart rate and RPM
 * threshold, and routes their editing. The constructor fills styles 0 to 4 and registers itself
 * for clicks. If both time and calorie targets are valid, it invalidates the calorie target so
 * time wins. Clicks open the matching InputHelper input. onFinish writes the result into Values,
 * keeps the time and calorie targets mutually exclusive, and refreshes views through
 * setTargetState.
 */
package jp.co.altenor.bu01a;

import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.IntValueSet;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.view.state.StateTray;
import jp.co.altenor.bu01a.view.state.StateView;

//==============================
//運動状態マネージャクラス

public class RunStateManager
		implements StateView.OnStateViewClickListener, InputController.OnFinishListener {

	//--------
	//privateインスタンス変数
	private RunBaseActivity _activity;
	/**
	 * The tray's view for style 0, the target time; it is null when the tray has none.
	 */
	private StateTray _stateTray;
	private StateView _timeStateView;
	/**
	 * The tray's view for style 3, the target calorie; it is null when the tray has none.
	 */
	private StateView _calStateView;

	private Values _values;

	//==============================
	//パブリックインスタンス初期化

	//コンストラクタ
	public RunStateManager (RunBaseActivity activity, Values values,
			StateTray stateTray) {

		_activity = activity;
		_stateTray = stateTray;
		_values = values;

		//一旦全部初期化
		_timeStateView = initState(0);
		// Style 4 has no case in setTargetState, so only initValue runs on it.
		initState(1);
		initState(2);
		_calStateView = initState(3);
		initState(4);

		//リスナーを設定
		stateTray.setOnStateViewClickListener(this);

		//初期表示状態
		//設定時間か設定熱量が無い場合
		if (_timeStateView == null || _calStateView == null) {
			// Without both views there is no time and calorie conflict to resolve.
			return;
		}
		//dataView前提
		if (!_timeStateView.isEditable() || !_calStateView.isEditable()) {
			// Non-editable views show live data rather than targets, so the targets are left
			// alone.
			return;
		}

		//設定時間があれば優先
		IntValueSet timeValueSet = _values.getTimeValueSet();
		FloatValueSet calValueSet = _values.getCalorieValueSet();
		// A conflict exists only when both targets are valid.
		if (timeValueSet.isInvalid() || calValueSet.isInvalid()) {
			return;
		}

		//両方設定されている場合は熱量の設定を消す。
		calValueSet.setInvalid(true);
		// Refreshes style 3 so it shows -1, meaning no calorie target.
		setTargetState(3);

	}

	//==============================
	//パブリックインスタンスメソッド

	//--------
	//StateTrayを返す

	public StateTray getStateTray () {
		return _stateTray;
	}

	//==============================
	//インターフェースの実装

	//********************************
	//********************************
	//StateView.OnStateViewClickListenerインターフェース
	//********************************
	//********************************

	//--------
	//状態ビューがクリックされた時

	@Override
	public void onStateViewClick (StateView stateView) {

		int type = stateView.getType();

		// Types not listed here are ignored. Types 3 and 5 open time input in different time
		// formats.
		switch (type) {
		case 3:
			startInputTime(AppDefine.TIME_FORMAT_MINUTE_1);
			break;

		case 5:
			startInputTime(AppDefine.TIME_FORMAT_SECOND);
			break;

		case 7:
			startInputRpm();
			break;

		case 9:
			InputHelper.startInputMaxHeartRate(_activity,
					_values.getMaxHeartRateValueSet());
			break;

		case 11:
			startInputCal();
			break;

		case 13:
			// Type 13 is handed to the activity with its type rather than opening an input.
			_activity.onStateButtonClick(type);
			break;
		}

	}

	//--------
	//下部時間設定

	private void startInputTime (int timeFormat) {

		IntValueSet timeValueSet = _values.getTimeValueSet();
		// With no time value set, no input is opened.
		if (timeValueSet == null) {
			return;
		}

		InputHelper.startInputTargetTime(_activity, timeFormat, timeValueSet);

	}

	//--------
	//下部RPM設定

	private void startInputRpm () {

		//何もしない

	}

	//--------
	//下部熱量設定

	private void startInputCal () {

		FloatValueSet calValueSet = _values.getCalorieValueSet();
		if (calValueSet == null) {
			return;
		}

		InputHelper.startInputTargetCalorie(_activity, calValueSet);

	}

	//********************************
	//********************************
	//InputController.OnFinishListenerインターフェース
	//********************************
	//********************************

	//--------
	//入力編集終了時

	@Override
	public boolean onFinish (InputController controller, boolean cancel) {

		ValueSet valueSet = null;

		// The tag identifies which input finished; unknown tags make the method return false.
		int inputTag = controller.getIntTag();

		boolean consumed = true;

		int intValue = 0;
		float floatValue = 0.0f;

		switch (inputTag) {

		case ActivityDefine.INPUT_TAG_MAX_HEART_RATE:
			valueSet = _values.getMaxHeartRateValueSet();
			// Cancelling clears the target by marking it invalid rather than leaving the old value
			// in place.
			valueSet.setInvalid(cancel);
			if (!cancel) {
				intValue = controller.getIntegerValueAtIndex(0);
			}
			break;

		case ActivityDefine.INPUT_TAG_TARGET_TIME:
			valueSet = _values.getTimeValueSet();
			valueSet.setInvalid(cancel);
			if (!cancel) {
				intValue = controller.getIntegerValueAtIndex(0);

				//設定時間を設定した場合、設定熱量を無効にする
				ValueSet calValueSet = _values.getCalorieValueSet();
				if (calValueSet != null && _calStateView != null) {
					calValueSet.setInvalid(true);
					setTargetState(3);
				}

			}
			break;

		case ActivityDefine.INPUT_TAG_TARGET_CALORIE:
			valueSet = _values.getCalorieValueSet();
			valueSet.setInvalid(cancel);
			if (!cancel) {
				// The calorie is read through the integer accessor and widened, so 150 becomes
				// 150.0f.
				floatValue = controller.getIntegerValueAtIndex(0);

				//設定熱量を設定した場合、設定時間を無効にする
				ValueSet timeValueSet = _values.getTimeValueSet();
				if (timeValueSet != null && _timeStateView != null) {
					timeValueSet.setInvalid(true);
					setTargetState(0);
				}

			}
			break;

		case ActivityDefine.INPUT_TAG_THRESHOLD_RPM:
			// Cancelling leaves valueSet null, so the threshold keeps its value and is never
			// invalidated.
			if (!cancel) {
				valueSet = _values.getRPMThresholdValueSet();
				intValue = controller.getIntegerValueAtIndex(0);
			}
			break;

		default:
			consumed = false;
			break;
		}

		// The value is stored only on accept, using the int or float setter that matches the value
		// set's type.
		if (valueSet != null && !cancel) {

			switch (valueSet.getValueType()) {
			case ValueSet.VALUE_TYPE_INT:
				valueSet.getIntValueSet().setValue(intValue);
				break;
			case ValueSet.VALUE_TYPE_FLOAT:
				valueSet.getFloatValueSet().setValue(floatValue);
				break;
			}

		}

		// Runs even on cancel, so a cleared target shows -1 in its view.
		setTargetState(StateView.getStyleWithInputTag(inputTag));

		return consumed;

	}

	//==============================
	//privateインスタンスメソッド

	//--------
	//stateViewを設定する。初期化用

	private StateView initState (int style) {

		StateView stateView = setTargetState(style);
		if (stateView != null) {
			stateView.initValue();
		}

		return stateView;

	}

	//--------
	//stateViewを設定する。

	private StateView setTargetState (int style) {

		// Returns null when the tray has no view for the style.
		StateView stateView = _stateTray.getStateViewForStyle(style);
		if (stateView == null) {
			return null;
		}

		//既にdataViewの場合は何もしない
		if (!stateView.isEditable()) {
			// Non-editable views are returned without writing any target into them.
			return stateView;
		}

		IntValueSet intValueSet;
		FloatValueSet floatValueSet;

		switch (style) {

		case 0:

			intValueSet = _values.getTimeValueSet();
			if (intValueSet != null) {
				// An invalid target is passed as -1.0f, which shows no target.
				stateView.setTargetTime(
						intValueSet.isInvalid() ? -1.0f : intValueSet.getValue());
			}

			break;

		case 1:

			intValueSet = _values.getRPMThresholdValueSet();
			if (intValueSet != null) {
				// The RPM threshold has no invalid check and always shows its stored value.
				stateView.setTargetRPM(intValueSet.getValue());
			}

			break;

		case 3:

			floatValueSet = _values.getCalorieValueSet();
			if (floatValueSet != null) {
				stateView.setTargetCalorie(
						floatValueSet.isInvalid() ? -1.0f : floatValueSet.getValue());
			}

			break;

		case 2:

			intValueSet = _values.getMaxHeartRateValueSet();
			if (intValueSet != null) {
				// An invalid max heart rate is passed as the integer -1.
				stateView.setMaxHeartRate(
						intValueSet.isInvalid() ? -1 : intValueSet.getValue());
			}

			break;

		}

		return stateView;

	}

}
