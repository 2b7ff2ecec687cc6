/*
 * Edits one entry of a ProgramDataList through an input dialog and applies the outcome when the
 * dialog finishes. The button handlers only record the chosen action in _action and close the
 * dialog. onFinish then reads that action, writes the edited copy back with replaceProgramData,
 * and for inserts adds a default entry beside the current step. A subclass fills the dialog in
 * setup and copies the inputs into the editing copy in updateProgramData. If the hosting Activity
 * implements OnProgramDataModifiedListener, it is told which index to select.
 */
package jp.co.altenor.bu01a.data.program.edit;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.util.MethodLog;

/**
 * 	プログラムデータ編集コントローラの基底クラス<br>
 * 	<p>
 * 		ProgramDataListの1つのデータを入力ダイアログで編集する。入力タグはINPUT_TAG_PROGRAM(34)。
 * 		決定で入力値を編集用のコピーに反映してリストのデータと置き換え、前挿入・後挿入ではさらにデフォルトのデータを挿入する。
 * 		削除は確認アラート(ALERT_TYPE_PROGRAM_DATA_EDIT_PERMIT_DELETE)の後に行う。キャンセルではリストを変えない。
 * 		リストを変えたときは、表示しているActivity(OnProgramDataModifiedListener)に伝える。
 * 	</p>
 */
public abstract class ProgramDataEditController extends InputController
{
	/**
	 * 	プログラムデータの変更を受け取るリスナー。表示しているActivityが実装する。
	 */
	public interface OnProgramDataModifiedListener
	{
		/**
		 * 	@param controller		編集コントローラ
		 * 	@param dataIndex		選択するデータインデックス (挿入したデータ、削除では次のデータ)
		 */
		public void onProgramDataModified(ProgramDataEditController controller, int dataIndex);
	}

	/**
	 * 	編集ダイアログのボタンを作るコントローラ
	 */
	public static abstract class InputButtonsController extends InputController.InputButtonsController
	{
		public abstract ProgramDataEditController getProgramDataEditController();
	}

	// 入力を終えるときの操作
	private static final int ACTION_EDIT = 0;
	private static final int ACTION_PREV_INSERT = 1;
	private static final int ACTION_AFTER_INSERT = 2;
	private static final int ACTION_DELETE = 3;

	private ModeDelegate		_modeDelegate;
	private ProgramDataList		_programDataList;
	private int					_programDataIndex;
	private ProgramData			_editingProgramData;			// 編集用のコピー。最初に使うときに作る
	/**
	 * Set by the insert buttons and by a confirmed delete, and reset to ACTION_EDIT each time
	 * onFinish runs.
	 */
	private int					_action;

	/**
	 * 	コンストラクタ
	 * 	<br>
	 * 	@param resources			リソースオブジェクト
	 * 	@param mode					モード
	 * 	@param programDataList		編集するProgramDataList
	 * 	@param programDataIndex		編集するデータインデックス
	 * 	@param title				タイトル (null=無し)
	 */
	protected ProgramDataEditController(Resources resources, int mode, ProgramDataList programDataList, int programDataIndex, String title)
	{
		super(title);
		_modeDelegate = ModeDelegate.getModeDelegate(mode);
		_programDataList = programDataList;
		_programDataIndex = programDataIndex;
		setIntTag(ActivityDefine.INPUT_TAG_PROGRAM);
	}

	/**
	 * 	モードに合った編集コントローラを生成する
	 * 	<br>
	 * 	@return インスタンス。 null=編集できないモード。
	 */
	public static ProgramDataEditController create(Resources resources, int mode, ProgramDataList programDataList, int cellIndex)
	{
		ProgramDataEditController controller;

		// Only the two customize modes get a controller; every other mode logs an error and yields
		// null.
		switch (mode) {
		case AppDefine.MODE_CUSTOMIZE:
		case AppDefine.MODE_WATT_CUSTOMIZE:
			controller = new CustomizeProgramDataEditController(resources, programDataList, cellIndex);
			break;
		default:
			MethodLog.e("モード(%d)の編集コントローラは無い", mode);
			return null;
		}

		// setup runs only after the subclass constructor has finished, so it can use fields that
		// constructor set.
		controller.setup(resources);
		return controller;
	}

	/**
	 * 	入力を追加する
	 */
	protected abstract void setup(Resources resources);

	/**
	 * 	入力値を編集用のデータに反映する
	 */
	protected abstract void updateProgramData();

	/**
	 * 	updateProgramData()がリスト全体に及ぼした変更を、置き換えられなかったときに戻す
	 */
	protected void recoverProgramData()
	{
	}

	/**
	 * 	前挿入・後挿入で挿入するデフォルトのデータを作成する
	 */
	protected ProgramData createInsertData(boolean prevInsert)
	{
		int index = getInsertIndex(prevInsert);

		// A power-test list gets a power-test entry with the current entry's time, the default rpm
		// thresholds and zero additions; the computed index is not used for it.
		if (_programDataList.getPowerTestProgramDataList() != null) {
			ProgramData programData = _programDataList.getProgramDataAtIndex(_programDataIndex);
			return new PowerTestProgramData(programData.getTime(), AppDefine.MIN_POWER_TEST_PROGRAM_DEFAULT_RPM, AppDefine.MAX_POWER_TEST_PROGRAM_DEFAULT_RPM, 0, 0, 0);
		}
		if (_programDataList.getProgramType() == AppDefine.PROGRAM_TYPE_POWER) {
			// The default time is multiplied by 60 here, so a default of 5 becomes 300.
			return SlantProgramData.create(_programDataList, index, AppDefine.INIT_WATT_CUSTOMIZE_PROGRAM_TIME * 60, AppDefine.INIT_WATT_CUSTOMIZE_POWER, false);
		}
		return SlantProgramData.create(_programDataList, index, AppDefine.INIT_CUSTOMIZE_PROGRAM_TIME * 60, AppDefine.INIT_CUSTOMIZE_TORQUE, false);
	}

	/**
	 * 	タイトルに表示するステップ番号
	 */
	protected int createStepWithProgramIndex(int programIndex)
	{
		return programIndex + 1;
	}

	// 挿入位置。後挿入では次のステップの先頭 (休憩区間のあるリストでは休憩区間の後)
	private int getInsertIndex(boolean prevInsert)
	{
		int index = _programDataIndex;
		if (!prevInsert) {
			// For an after insert, the index moves past every entry of the current step: steps 0,
			// 0, 1 with the current index 0 give index 2.
			int step = _programDataList.getStepWithIndex(index);
			do {
				index++;
			} while (_programDataList.getStepWithIndex(index) == step);
		}
		return index;
	}

	public ProgramData getEditingProgramData()
	{
		if (_editingProgramData == null) {
			// The copy is made on first use. An edit that never asks for it leaves the field null,
			// and onFinish then skips the replacement.
			_editingProgramData = _programDataList.getProgramDataAtIndex(_programDataIndex).duplicate();
		}
		return _editingProgramData;
	}

	public ProgramDataList getProgramDataList()
	{
		return _programDataList;
	}

	public int getProgramDataIndex()
	{
		return _programDataIndex;
	}

	public ModeDelegate getModeDelegate()
	{
		return _modeDelegate;
	}

	@Override
	protected void onOtherButtonClick(View button)
	{
		int id = button.getId();

		if (id == R.id.deleteButton) {
			AlertController alert = new AlertController();
			alert.setIntTag(ActivityDefine.ALERT_TYPE_PROGRAM_DATA_EDIT_PERMIT_DELETE);
			// Delete only shows the confirmation; onButtonClick sets the action later, and only if
			// the user confirms.
			alert.startWithAlertView(getActivity(), R.string.programDataDeleteAlertTitle, R.string.programDataDeleteAlertMessage,
					R.string.inputControllerCancel, R.string.inputButtonDelete);
		} else if (id == R.id.prevInsertButton || id == R.id.afterInsertButton) {
			_action = (id == R.id.prevInsertButton) ? ACTION_PREV_INSERT : ACTION_AFTER_INSERT;
			// The action is recorded before finish so that onFinish sees it.
			finish(false);
		}
	}

	/**
	 * 	削除の確認アラートのボタンが押された
	 * 	<br>
	 * 	@param buttonIndex		0=キャンセル 1=削除
	 */
	public void onButtonClick(AlertController alertController, int buttonIndex)
	{
		// Button 0 is the cancel button, and pressing it does nothing here.
		if (buttonIndex != 0) {
			_action = ACTION_DELETE;
			finish(false);
		}
	}

	/**
	 * 	入力の終了。表示しているActivityのOnFinishListenerから呼ばれる。
	 * 	<br>
	 * 	@return true=閉じる。 false=データを置き換えられなかったので開いたままにする。
	 */
	public boolean onFinish(InputController inputController, boolean isCanceled)
	{
		int action = _action;
		// Reset first so that a later finish, including a cancel, defaults to a plain edit.
		_action = ACTION_EDIT;

		if (isCanceled) {
			return true;
		}

		FragmentActivity activity = getActivity();
		int dataIndex = _programDataIndex;

		if (action == ACTION_DELETE) {
			_programDataList.removeProgramDataAtIndex(dataIndex);
			// Selection stays on the entry that now sits at the same index, or moves to the last
			// entry if the removed one was last: with 3 entries, deleting index 2 selects 1.
			// Emptying the list gives -1.
			dataIndex = Math.min(dataIndex, _programDataList.getCount() - 1);
		} else {
			updateProgramData();

			// 休憩区間の時間のように、編集用のコピーを使わない編集ではリスト全体が既に変わっている
			CheckResult result = (_editingProgramData != null) ? _programDataList.replaceProgramData(dataIndex, _editingProgramData) : null;
			// When the replace fails, the subclass changes are undone, the reason is shown, and
			// returning false keeps the dialog open.
			if (result != null) {
				recoverProgramData();
				result.startAlert(activity);
				return false;
			}

			if (action != ACTION_EDIT) {
				boolean prevInsert = (action == ACTION_PREV_INSERT);
				int insertIndex = getInsertIndex(prevInsert);
				result = _programDataList.insertProgramData(insertIndex, createInsertData(prevInsert));
				// On success the inserted entry is selected; on failure the edit stays applied and
				// the original index remains selected.
				if (result == null) {
					dataIndex = insertIndex;
				} else {
					// 編集は反映したまま閉じる
					result.startAlert(activity);
				}
			}
		}

		// The listener is told about edits, inserts and deletes, but not about a cancel, which has
		// already returned.
		if (activity instanceof OnProgramDataModifiedListener) {
			((OnProgramDataModifiedListener)activity).onProgramDataModified(this, dataIndex);
		}

		return true;
	}
}
