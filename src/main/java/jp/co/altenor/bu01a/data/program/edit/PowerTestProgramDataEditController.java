/*
 * Builds and applies the power-test edit dialog for one entry of a PowerTestProgramDataList, or
 * for the list's rest interval, choosing its inputs by a category number: 1 time, 2 two rpm
 * thresholds, 3 torque, 4 rest time. The constructor stores the category and then runs setup,
 * which adds the inputs, sets a step-numbered title and attaches a buttons controller whose
 * enabled buttons come from bit flags. updateProgramData writes the inputs back in the order setup
 * added them and records the old rest time so recoverProgramData can restore it. createInsertData
 * builds its own entry when inserting before the first one.
 */
package jp.co.altenor.bu01a.data.program.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.input.InputView;

/**
 * Each of the three optional buttons is enabled by one bit of _bits, e.g. 0x03 enables both insert
 * buttons and leaves delete disabled.
 */
public class PowerTestProgramDataEditController extends ProgramDataEditController {
	
	/** ビット値でボタンの有効・無効を指定するボタンコントローラ */
	class InputButtonsController extends ProgramDataEditController.InputButtonsController {
		
		/** 前挿入ボタン有効化フラグ */
		public static final int	BIT_PREV_INSERT_ENABLED	= 0x01;
		/** 後挿入ボタン有効化フラグ */
		public static final int BIT_AFTER_INSERT_ENABLED = 0x02; 
		/** 削除ボタン有効化フラグ */
		public static final int BIT_DELETE_ENABLED = 0x04; 
		
		private PowerTestProgramDataEditController _ctrl;
		private int	_bits;	// 有効化フラグ用のビット値
		
		/**
		 * コンストラクタ<br>
		 * <p>
		 * 	 ボタンの有効化を行うだけの場合、各種ボタンの有効化設定用のビット値を指定して使う
		 * </p> 
		 *
		 * @param bits ボタンの有効化
		 * @param ctrl	PowerTestProgramDataEditController{@link PowerTestProgramDataEditController}
		 */
		public InputButtonsController(int bits, PowerTestProgramDataEditController ctrl) {
			super();
			_ctrl = ctrl;
			_bits = bits;
		}
		/**
		 * 	このInputButtonsControllerが属するProgramDataEditControllerオブジェクトを返す<br>
		 * 	@return ProgramDataEditController 
		 */
		@Override
		public ProgramDataEditController	getProgramDataEditController() {
			return _ctrl;
		}
		
		/**
		 * ボタンを表示するViewを作成する
		 * 
		 * @param context ViewGroupオブジェクトのレイアウトに使用する Context {@link Context}
		 * @param inputView Viewオブジェクトからボタンの状態の取得に使用する InputView {@link InputView}
		 * @return ViewGroupオブジェクト
		 */
		@Override
		public View	createButtonsView(Context context, InputView inputView) {
			
			LayoutInflater layoutInflater = LayoutInflater.from(context);							// レイアウトインフレータを作成
			ViewGroup buttonsView = (ViewGroup)layoutInflater.inflate(R.layout.input_buttons_torque, null);	// レイアウトファイルより、レイアウトインスタンスをボタンビューとして作成
			
			View button;

			// 決定ボタンの登録
			button = buttonsView.findViewById(R.id.decideButton);
			inputView.registerOKButton(button);

			// キャンセルボタンの登録
			button = buttonsView.findViewById(R.id.cancelButton);
			inputView.registerCancelButton(button);
			
			// 挿入ボタンの登録
			registerOtherButton(inputView, buttonsView, R.id.prevInsertButton, (_bits & BIT_PREV_INSERT_ENABLED) != 0);
			registerOtherButton(inputView, buttonsView, R.id.afterInsertButton, (_bits & BIT_AFTER_INSERT_ENABLED) != 0);
			registerOtherButton(inputView, buttonsView, R.id.deleteButton, (_bits & BIT_DELETE_ENABLED) != 0);

			return buttonsView;
		}

		/**
		 *	ボタンの登録
		 *	<p>
		 * 	@param inputView ボタンと状態の取得に使用するInputViewオブジェクト {@link InputView} 
		 * 	@param buttonsView 設定対象となるボタンが含まれるViewGroupオブジェクト
		 * 	@param id ボタンのリソースID値
		 * 	@param enabled 有効・無効の指定。 true=有効 false=無効
		 *
		 * 	@see InputView#registerOtherButton(View)
		 */
		private void	registerOtherButton(InputView inputView, ViewGroup buttonsView, int id, boolean enabled)
		{
			View button = buttonsView.findViewById(id);
			if (button == null)
				return;

			// A disabled button is not registered with the InputView; a button missing from the
			// layout is skipped silently.
			if (!enabled) {
				button.setEnabled(false);
			} else {
				// 挿入ボタンの登録
				inputView.registerOtherButton(button);
			}
		}
	}

	/**
	 * Category selecting the inputs: 1 time, 2 rpm, 3 torque, 4 rest.
	 */
	private int _category;
	/**
	 * Rest time as it was before the last category-4 update, used by recoverProgramData.
	 */
	private int _prevTime;

	/**
	 * 	コンストラクタ
	 * 	<br>
	 * 	@param resources			リソースオブジェクト
	 * 	@param programDataList		このオブジェクトが対象とするProgramDataList型オブジェクト
	 * 	@param category				編集対象のカテゴリ (1=時間 2=回転数 3=トルク 4=休憩)
	 * 	@param programDataIndex		データインデックス値
	 * 	<br>
	 * 	@see #setup(Resources)
	 */
	public PowerTestProgramDataEditController(Resources resources, ProgramDataList programDataList, int category, int programDataIndex)
	{
		// No title is passed here; setup sets one once _category is known.
		super(resources, AppDefine.MODE_POWER_TEST, programDataList, programDataIndex, null);

		_category = category;
		// Must follow the assignment above because setup switches on _category.
		setup(resources);	
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#createStepWithProgramIndex(int)
	 */
	@Override
	protected int	createStepWithProgramIndex(int programIndex) {
		// Two list indices map to one displayed step, counted from 1: indices 0 and 1 give step 1,
		// 2 and 3 give step 2, 5 gives step 3.
		return programIndex / 2 + 1;
	}
	
	/*
	 * (non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#setup(android.content.res.Resources)
	 */
	@Override
	protected void setup(Resources resources) {
		setIntTag(ActivityDefine.INPUT_TAG_PROGRAM);

		PowerTestProgramDataList powerTestProgramDataList = getProgramDataList().getPowerTestProgramDataList();
		int programDataIndex = getProgramDataIndex();
		ProgramData programData = powerTestProgramDataList.getProgramDataAtIndex(programDataIndex);
		int step = createStepWithProgramIndex(programDataIndex);
		PowerTestProgramData powerTestProgramData = programData.getPowerTestProgramData();
		
		String title;

		switch (_category) {
			case 1:
				title = resources.getString(R.string.powerTestTimeEditTitle, step);
				addTimeInput(this, resources, (int) programData.getTime());
				break;
			case 2:
				title = resources.getString(R.string.powerTestRpmEditTitle, step);
				InputHelper.addRpm(this, resources, powerTestProgramData.getThresholdRpm0(), AppDefine.MIN_POWER_TEST_RPM, AppDefine.MAX_POWER_TEST_RPM);
				InputHelper.addRpm(this, resources, powerTestProgramData.getThresholdRpm1(), AppDefine.MIN_POWER_TEST_RPM, AppDefine.MAX_POWER_TEST_RPM);
				break;
			case 3:
				title = resources.getString(R.string.powerTestTorqueEditTitle, step);
				// The first entry edits a single torque through getKPTorque; later entries edit
				// three added torques as input indices 0 to 2.
				if (programDataIndex == 0) {
					InputHelper.addTorque(this, resources, programData.getKPTorque());
				} else {
					InputHelper.addTorque(this, resources, powerTestProgramData.getKPTorqueAddAtIndex(0));
					InputHelper.addTorque(this, resources, powerTestProgramData.getKPTorqueAddAtIndex(1));
					InputHelper.addTorque(this, resources, powerTestProgramData.getKPTorqueAddAtIndex(2));
				}
				break;
			case 4:
				title = resources.getString(R.string.powerTestRestEditTitle);
				// The rest time is a value of the list rather than of the entry, and its title
				// carries no step number.
				addTimeInput(this, resources, (int) powerTestProgramDataList.getIntervalTime());
				break;
			default:
				// Any other category adds no inputs and leaves the title null.
				title = null;
				break;			
		}

		setTitle(title);

		int bits;
		if (_category == 4) {
			bits = 0;	// 休憩用ダイアログでは、挿入・削除ボタンは不要
		} else {
			// Index 0 enables before-insert and after-insert. Every other entry enables before-insert,
			// after-insert and delete.
			bits = programDataIndex == 0 ? InputButtonsController.BIT_PREV_INSERT_ENABLED | InputButtonsController.BIT_AFTER_INSERT_ENABLED : InputButtonsController.BIT_PREV_INSERT_ENABLED | InputButtonsController.BIT_AFTER_INSERT_ENABLED
				| InputButtonsController.BIT_DELETE_ENABLED;
		}
		// Bits are 0x03 for index 0 and 0x07 for other entries, so only the rest dialog goes
		// without a buttons controller.
		if (bits != 0) {
			setButtonsController(new InputButtonsController(bits, this));
		}
	}


	private static int	addTimeInput(InputController inputController, Resources resources, int time)
	{
		// Uses minute-second format and the power-test unit-time limits; whatever
		// InputHelper.addTime returns is passed back unchanged.
		return InputHelper.addTime(inputController, resources, AppDefine.TIME_FORMAT_MINUTE_SECOND, null, null, time, AppDefine.MIN_POWER_TEST_UNIT_TIME, AppDefine.MAX_POWER_TEST_UNIT_TIME);
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#updateProgramData()
	 */
	@Override
	protected void updateProgramData()
	{
		PowerTestProgramDataList powerTestProgramDataList = getProgramDataList().getPowerTestProgramDataList();
		int programDataIndex = getProgramDataIndex();
		if (_category == 4) {
			// The old interval is saved before it is overwritten so recoverProgramData can put it
			// back; the early return keeps this case away from the switch below, which works on an
			// entry.
			_prevTime = (int) powerTestProgramDataList.getIntervalTime();
			powerTestProgramDataList.setIntervalTime(getIntegerValueAtIndex(0));
			return;		
		}

		ProgramData programData = getEditingProgramData();
		PowerTestProgramData powerTestProgramData = programData.getPowerTestProgramData();

		switch (_category) {
			
			case 1:
				// Input indices match the order setup added them for the same category.
				programData.setTime(getIntegerValueAtIndex(0));
				break;
			case 2:
				powerTestProgramData.setThresholdRpm0(getIntegerValueAtIndex(0));
				powerTestProgramData.setThresholdRpm1(getIntegerValueAtIndex(1));
				break;
			case 3:
				if (programDataIndex == 0) {
					programData.setKPTorque(getFloatValueAtIndex(0));
				} else {
					powerTestProgramData.setKPTorqueAddAtIndex(0, getFloatValueAtIndex(0));
					powerTestProgramData.setKPTorqueAddAtIndex(1, getFloatValueAtIndex(1));
					powerTestProgramData.setKPTorqueAddAtIndex(2, getFloatValueAtIndex(2));
				}
				break;
		}
	}

	@Override
	protected ProgramData	createInsertData(boolean prevInsert) {
		ProgramData insertProgramData;
		// Before-insert at index 0 first commits the dialog's values through updateProgramData,
		// then copies the entry's time and single torque, the torque going into all three torque
		// arguments of the new entry; the two other numeric arguments are fixed.
		if (prevInsert && getProgramDataIndex() == 0) {
			// 前挿入指定時に先頭アイテムが選択されている場合は、デフォルトパラメータの挿入は行わず、
			// 選択アイテムの時間とトルクを使ったデータを作成する。
			updateProgramData();
			ProgramData editingProgramData = getEditingProgramData();
			float torque = editingProgramData.getKPTorque();
			insertProgramData = new PowerTestProgramData(editingProgramData.getTime(), 100, 200, torque, torque, torque);
		} else {
			// All other cases use the parent's default insert data.
			insertProgramData = super.createInsertData(prevInsert);
		}

		return insertProgramData;
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#recoverProgramData()
	 */
	@Override
	protected void recoverProgramData()
	{
		PowerTestProgramDataList powerTestProgramDataList = getProgramDataList().getPowerTestProgramDataList();
		// The rest time is restored only when the edit index equals the list's entry count;
		// _prevTime holds the value the last category-4 update replaced.
		if (getProgramDataIndex() == powerTestProgramDataList.getCount()) { 
			powerTestProgramDataList.setIntervalTime(_prevTime);
		}
	}
}
