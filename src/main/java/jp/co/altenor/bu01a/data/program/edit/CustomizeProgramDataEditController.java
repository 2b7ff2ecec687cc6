/*
 * Builds and applies the edit dialog for one SlantProgramData entry of a ProgramDataList. setup
 * adds a time input, a force input whose range, step and format depend on the list's program type,
 * and a slant switch; updateProgramData writes the three values back by position. An inner buttons
 * controller adds decide, cancel, insert and delete buttons and enables them from the edit-button
 * mode and the list's size. The input order in setup and the indices read in updateProgramData
 * must stay in step.
 */
package jp.co.altenor.bu01a.data.program.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.input.InputHelper;
import jp.co.altenor.bu01a.input.InputView;
import jp.co.altenor.bu01a.input.data.InputSliderData;
import jp.co.altenor.bu01a.input.data.step.InputFloatStepData;
import jp.co.altenor.lib.lang.FloatTextConverter;

/**
 * 	編集画面コントローラクラス<br>
 * 	<p>
 * 		SlantProgramDataの時間、トルク(またはパワー)、スラントを編集する
 * 	</p>
 */
public class CustomizeProgramDataEditController extends ProgramDataEditController
{
	/**
	 * Only the values 1 and 2 change behavior here: 2 suppresses the buttons controller in setup,
	 * and 1 disables the delete button.
	 */
	private int		_editButtonMode;															// 編集ボタンの表示モードを指定する値

	/**
	 * 	編集ボタンの表示モードを指定する値を返す
	 *  <br>
	 *  @return _editButtonMode
	 */
	public int getEditButtonMode()
	{
		return _editButtonMode;
	}
	/**
	 * 	編集ボタンの表示モードを指定する値を設定
	 *  <br>
	 *  @param editButtonMode 編集モード値
	 */
	public void setEditButtonMode(int editButtonMode)
	{
		_editButtonMode = editButtonMode;
	}

	/**
	 * 	コンストラクタ
	 * 	<br>
	 * 	@param resources			リソースオブジェクト
	 * 	@param programDataList		このオブジェクトが対象とするProgramDataList型オブジェクト
	 * 	@param programDataIndex		programDataListのProgramData配列インデックス値
	 */
	protected CustomizeProgramDataEditController(Resources resources, ProgramDataList programDataList, int programDataIndex)
	{
		// The dialog title shows a one-based number, so index 0 is titled as entry 1.
		super(resources, programDataList.getModeDelegate().getMode(), programDataList, programDataIndex, resources.getString(R.string.torqueDataEditDialogTitle, programDataIndex + 1));
	}

	/*
	 * 	(non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#setup(android.content.res.Resources)
	 */
	@Override
	protected void setup(Resources resources)
	{
		// Assumes the editing entry is a SlantProgramData; for another type getSlantProgramData
		// returns null.
		SlantProgramData slantProgramData = getEditingProgramData().getSlantProgramData();
		ModeDelegate modeDelegate = getModeDelegate();

		// Time and its limits are truncated to whole numbers for the integer time input, e.g. 12.7
		// becomes 12.
		int time = (int) slantProgramData.getTime();
		int timeMin = (int) modeDelegate.getMinTime();
		int timeMax = (int) modeDelegate.getMaxTime();

		InputHelper.addTime(this, resources, modeDelegate.getTimeFormat(), null, resources.getString(R.string.time_title), time, timeMin, timeMax);

		int programType = getProgramDataList().getProgramType();

		float torque;
		final float torqueMin = 0.0f;
		float torqueMax;
		int labelResourceID;
		int titleResourceID;
		int captionResourceID;
		int sliderValueMax;
		InputFloatStepData stepData;
		String textFormat;

		CommonResources commonResources = CommonResources.getDefault();
		torqueMax = getProgramDataList().getTorqueLimit();
		torque = slantProgramData.getKPTorque();
		if (programType == AppDefine.PROGRAM_TYPE_POWER) {
			// パワー入力 (整数刻み)
			labelResourceID = R.string.power;
			titleResourceID = R.string.power_title;
			captionResourceID = R.string.powerInputCaption;
			// Power uses whole-unit slider steps, so a limit of 50 gives a slider maximum of 50.
			sliderValueMax = (int) (torqueMax - torqueMin);
			stepData = commonResources.getOneTenFloatStepData();
			textFormat = "%.0f";
		} else {
			// トルク入力 (0.1刻み)
			labelResourceID = R.string.kp;
			titleResourceID = R.string.torque_title;
			captionResourceID = R.string.torqueInputCaption;
			// Torque uses tenths, so the range is scaled by 10: a limit of 12.5 gives a slider
			// maximum of 125, each position being 0.1.
			sliderValueMax = (int) ((torqueMax - torqueMin) * 10.0f);
			stepData = commonResources.getOneTenthOneFloatStepData();
			textFormat = "%.1f";
		}

		// 力の設定
		addAutomaticFloatInput(null, String.format("%s %s", resources.getString(titleResourceID), resources.getString(captionResourceID, torqueMin, torqueMax)),
				textFormat, torque, torqueMin, torqueMax, new FloatTextConverter(textFormat),
				InputSliderData.create(sliderValueMax, resources, labelResourceID), stepData);

		// スラントの設定
		boolean slantEnabled = slantProgramData.isSlantEnabled();
		String slantName = resources.getString(R.string.slant);
		// This is input index 2, after time at 0 and force at 1; updateProgramData reads them back
		// in this order.
		addAutomaticBooleanInput(null, null, slantName, slantEnabled);

		// Mode 2 leaves the dialog without this buttons controller.
		if (_editButtonMode != 2)
			setButtonsController(new CustomizeInputButtonsController(this));
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.altenor.bu01a.data.program.edit.ProgramDataEditController#updateProgramData()
	 */
	@Override
	protected void updateProgramData()
	{
		ProgramData programData = getEditingProgramData();
		SlantProgramData slantProgramData = programData.getSlantProgramData();

		// The setters' results are ignored; setTime rejects a time that is not positive and the
		// old value stays.
		int time = getIntegerValueAtIndex(0);
		slantProgramData.setTime(time);

		float torque = getFloatValueAtIndex(1);
		slantProgramData.setKPTorque(torque);

		boolean slantEnabled = getBooleanValueAtIndex(2);
		slantProgramData.setSlantEnabled(slantEnabled);
	}

	class CustomizeInputButtonsController extends InputButtonsController
	{
		private CustomizeProgramDataEditController	_ctrl;

		/**
		 * 	コンストラクタ
		 * 	<br>
		 * 	@param ctrl		このインスタンスが属する ProgramDataEditController オブジェクト
		 */
		public CustomizeInputButtonsController(CustomizeProgramDataEditController ctrl)
		{
			super();
			_ctrl = ctrl;
		}

		/**
		 * 	この InputButtonsController が属する ProgramDataEditController オブジェクトを返す
		 * 	<br>
		 * 	@return ProgramDataEditController
		 */
		@Override
		public ProgramDataEditController getProgramDataEditController()
		{
			return _ctrl;
		}

		/**
		 * 	ボタン部分を初期化する
		 * 	<br>
		 * 	@param context			コンテキスト
		 * 	@param inputView		ボタンを登録する InputView オブジェクト
		 * 	<br>
		 * 	@return ボタン部のView
		 */
		@Override
		public View createButtonsView(Context context, InputView inputView)
		{
			// レイアウトインフレータを作成
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			// レイアウトファイルより、レイアウトインスタンスをボタンビューとして作成
			ViewGroup buttonsView = (ViewGroup) layoutInflater.inflate(R.layout.input_buttons_torque, null);

			// ダイアログのボタン登録
			View button;

			// 決定ボタンの登録
			button = buttonsView.findViewById(R.id.decideButton);
			inputView.registerOKButton(button);

			// キャンセルボタンの登録
			button = buttonsView.findViewById(R.id.cancelButton);
			inputView.registerCancelButton(button);

			// 挿入ボタンの登録
			button = registerOtherButton(inputView, buttonsView, R.id.prevInsertButton, true);
			View afterInsertButton = registerOtherButton(inputView, buttonsView, R.id.afterInsertButton, true);
			// Delete is left disabled and unregistered when the edit-button mode is 1.
			View deleteButton = registerOtherButton(inputView, buttonsView, R.id.deleteButton, _ctrl.getEditButtonMode() != 1);

			// 最大ステップ数へ達していた場合は、挿入ボタンは無効にする
			ProgramDataList programDataList = _ctrl.getProgramDataList();
			// The button variable still holds the before-insert button here, so both insert
			// buttons are disabled once the list has reached its maximum step count.
			if (programDataList.isReachMaxStepCount()) {
				button.setEnabled(false);
				afterInsertButton.setEnabled(false);
			}

			// データが1個しかない場合、削除ボタンは無効にする
			if (programDataList.getCount() == 1) {
				// Disabling delete for a single entry keeps the list from being emptied through
				// this dialog.
				deleteButton.setEnabled(false);
			}

			return buttonsView;
		}

		/**
		 * 	ボタンの登録
		 * 	<br>
		 * 	@param inputView		ボタンを登録する InputView オブジェクト
		 * 	@param buttonsView		ボタンを含むビュー
		 * 	@param id				ボタンのid値
		 * 	@param enabled			有効/無効
		 * 	<br>
		 * 	@return View オブジェクト。 null=ボタンが見つからない。
		 */
		private View registerOtherButton(InputView inputView, ViewGroup buttonsView, int id, boolean enabled)
		{
			View button = buttonsView.findViewById(id);
			if (button == null)
				return null;

			// A disabled button is not registered with the InputView, so only enabled buttons are
			// wired to it; a button missing from the layout yields null.
			if (!enabled) {
				button.setEnabled(false);
			} else {
				// 挿入ボタンの登録
				inputView.registerOtherButton(button);
			}
			return button;
		}
	}
}
