/*
 * Screens first call setupForNew or setupForModify, then setupNameButton. A name button press
 * opens a text input, and the finished input runs the name checks (empty, unchanged, illegal
 * characters, clash with another file), with a clash going through an override alert.
 * startSaveIfNeeded and startQuit open the save progress dialog or the quit alert. The two
 * onFinish methods and onButtonClick for alerts override nothing, so they run only when called
 * from outside with those events; every outcome reaches the activity through tellResult as 0, 1 or
 * 2.
 */
package jp.co.altenor.bu01a.file;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.widget.NameButton;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**************************************************************************
 * 
 * FileController
 *
 * 編集中の1ファイル（新規または既存）の名前・ラベル・内容の保存と、画面を抜ける時の確認を行う。
 * 画面の再生成を越えて状態を保つため、画面に保持される（setRetainInstance）表示の無いFragmentとする。
 * 結果は画面（OnFileControllerResultListener）に伝える。
 *
**************************************************************************/

public class FileController extends Fragment implements NameButton.OnClickNameButtonListener
{
	/**
	 * 結果を受け取るリスナー。画面が実装する。
	 */
	public interface OnFileControllerResultListener
	{
		/**
		 * @param	type			0=保存の終了 1=抜けることができる 2=修正可能になった
		 */
		public void onFileControllerResult(FileController fileController, int type);
	}



	/**
	 * Fragmentのタグ
	 */
	private static final String FRAGMENT_TAG = "FileController";

	/**
	 * 名前に使えない文字
	 */
	private static final String ILLEGAL_CHARACTERS = "\\/:*?\"<>|";



	private FileInfoList _fileInfoList;		//ファイルリスト
	private FileInfo _fileInfo;			//ファイル情報（新規で未保存ならnull）
	/**
	 * Set only when an override is confirmed; the next save goes into this file instead of
	 * _fileInfo, and a successful save clears it.
	 */
	private FileInfo _overrideFileInfo;		//上書きを確認した同名のファイル情報
	private FileContentResolver _resolver;		//保存する内容のリゾルバ
	private String _name;				//名前
	private String _label;				//ラベル
	private String _overrideName;			//上書きの確認中の名前
	private boolean _isModified;			//保存が必要か
	/**
	 * Set by the admin path of startQuit; the save's onFinish reads it, clears it, and sends
	 * result 1 after result 0.
	 */
	private boolean _isQuitting;			//保存の後に抜けるか

	/**
	 * Null until setupNameButton runs, yet changeName and a label change write to it, so the
	 * button must be set up before any input can finish.
	 */
	private NameButton _nameButton;		//名前ボタン



	/**
	 * 画面のファイルコントローラを取得する。無ければ作成して画面に加える
	 */
	public static FileController getCreateFileController(FragmentActivity activity)
	{
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// After the activity is recreated, the tag lookup returns the retained instance along with
		// its state.
		FileController fileController = (FileController)fragmentManager.findFragmentByTag(FRAGMENT_TAG);

		if (fileController == null)
		{
			fileController = new FileController();
			fileController.setRetainInstance(true);
			// commitNow adds the fragment synchronously, so a second call in the same pass finds
			// it by tag rather than creating another.
			fragmentManager.beginTransaction().add(fileController, FRAGMENT_TAG).commitNow();
		}

		return fileController;
	}



	/**
	 * セットアップ済みならtrueを返す
	 */
	public boolean isSetupped()
	{
		// Only the list is checked, so either setup method makes this true.
		return (_fileInfoList != null);
	}

	/**
	 * 新規ファイル用にセットアップする。新規ファイルは保存が必要な状態で始まる
	 */
	public void setupForNew(FileInfoList fileInfoList, String name, String label, FileContentResolver resolver)
	{
		_fileInfoList = fileInfoList;
		_fileInfo = null;
		_resolver = resolver;
		_name = name;
		_label = label;
		// A new file starts modified, so saving goes ahead and quitting asks, even with no edits.
		_isModified = true;
	}

	/**
	 * 既存ファイルの修正用にセットアップする
	 */
	public void setupForModify(FileInfoList fileInfoList, FileInfo fileInfo, FileContentResolver resolver, boolean isModified)
	{
		_fileInfoList = fileInfoList;
		_fileInfo = fileInfo;
		_resolver = resolver;
		// The file info must not be null here; name and label are copied from it.
		_name = fileInfo.getName();
		_label = fileInfo.getLabel();
		_isModified = isModified;
	}

	/**
	 * 名前ボタンに名前とラベルを表示し、押された時に入力を開始するようにする
	 */
	public void setupNameButton(NameButton nameButton)
	{
		_nameButton = nameButton;
		nameButton.setName(_name);
		nameButton.setLabel(_label);
		nameButton.setNameButtonListener(this);
	}



	/**
	 * 保存が必要ならtrueを返す
	 */
	public boolean isModified()
	{
		return _isModified;
	}

	/**
	 * 内容が変わり、保存が必要になったことを伝える
	 */
	public void tellSaveNeeded()
	{
		_isModified = true;
	}

	/**
	 * ファイル情報を取得する（新規で未保存ならnull）
	 */
	public FileInfo getFileInfo()
	{
		return _fileInfo;
	}

	/**
	 * ファイルのロックを解除する。ロックはリストに持つので、リストを保存する
	 */
	public void unlock()
	{
		// Needs a file that exists, so it fails on a new file that has never been saved; a failed
		// list save is only logged, and the in-memory unlock stays.
		_fileInfo.unlock();

		if (_fileInfoList.saveList(null).isSucceed() != true)
		{
			MethodLog.e("ロックを解除したリスト(%d)の保存に失敗", _fileInfoList.getCategory());
		}
	}



	/**
	 * 保存が必要なら保存を開始する。終了すると結果0を伝える
	 *
	 * @return	<code>true</code>保存を開始した／
	 *			<code>false</code>保存するものがない
	 */
	public boolean startSaveIfNeeded()
	{
		// With nothing to save, no dialog opens and no result 0 is sent.
		if (_isModified != true)
		{
			return false;
		}

		// 上書きを確認した同名のファイルがあれば、そのファイルに保存する
		FileInfo fileInfo = (_overrideFileInfo != null) ? _overrideFileInfo : _fileInfo;
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		AsyncProgressFragment fragment = AsyncProgressFragment.createForFileSaving(fragmentManager,
			_fileInfoList, fileInfo, _resolver, _name, _label, true);

		// When the progress fragment cannot be made, the method reports that no save started, and
		// no result 0 follows.
		if (fragment == null)
		{
			return false;
		}

		fragment.show(fragmentManager, null);

		return true;
	}

	/**
	 * 画面を抜けてよいか調べる。保存されていない変更があれば、確認のアラートを出して結果1を待つ。
	 * 管理者の画面には保存ボタンが無いので、変更を保存してから結果1を伝える
	 *
	 * @return	<code>true</code>すぐに抜けてよい／
	 *			<code>false</code>結果1を待つ
	 */
	public boolean startQuit(boolean isAdmin)
	{
		if (_isModified != true)
		{
			return true;
		}

		if (isAdmin)
		{
			// Admin quit traced: if the save starts, _isQuitting is true and false is returned, so
			// the screen waits for result 1; if it cannot start, _isQuitting is false and the
			// screen may leave at once.
			_isQuitting = startSaveIfNeeded();
			return (_isQuitting != true);
		}

		// The non-admin path does not save; the alert's answer comes back through onButtonClick,
		// where any non-cancel button sends result 1.
		AlertController alertController = new AlertController();
		alertController.setIntTag(ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_QUIT_CONFIRM);
		alertController.startWithAlertView(getActivity(), R.string.fileControllerQuitAlertTitle,
			R.string.fileControllerQuitAlertMessage, R.string.cancel, R.string.back);

		return false;
	}



	/**
	 * 結果を画面に伝える
	 */
	private void tellResult(int type)
	{
		FragmentActivity activity = getActivity();

		// When the fragment is detached, getActivity is null, the instanceof check fails, and the
		// result is only logged.
		if (activity instanceof OnFileControllerResultListener)
		{
			((OnFileControllerResultListener)activity).onFileControllerResult(this, type);
		}
		else
		{
			MethodLog.e("画面がOnFileControllerResultListenerを実装していないので、結果(%d)を伝えられない", type);
		}
	}

	/**
	 * 名前を変更し、修正可能になったことを伝える
	 */
	private void changeName(String name, FileInfo overrideFileInfo)
	{
		// A plain rename passes null as the override and clears any earlier override target; every
		// rename marks the file modified and sends result 2.
		_name = name;
		_overrideFileInfo = overrideFileInfo;
		_isModified = true;

		_nameButton.setName(name);

		tellResult(2);
	}

	/**
	 * 文字列の入力を開始する
	 */
	private void startInput(int titleResId, String value, int tag)
	{
		Resources resources = getResources();
		InputController inputController = InputController.create(resources, titleResId);

		// A single text field pre-filled with the current value; onFinish reads it back at index
		// 0.
		inputController.addStringInput(InputType.TYPE_CLASS_TEXT, null, value, null);
		inputController.setCancelButtonTitle(resources, R.string.inputControllerCancel);
		inputController.setOKButtonTitle(resources, R.string.inputControllerOK);
		// The tag is what tells onFinish whether it is handling a name or a label.
		inputController.setIntTag(tag);
		inputController.start(getActivity());
	}



	/**
	 * 名前ボタンが押された
	 */
	@Override
	public void onButtonClick(NameButton button, int type)
	{
		// Any button type other than the name is treated as the label.
		if (type == NameButton.BUTTON_TYPE_NAME)
		{
			startInput(R.string.fileControllerNameInputTitle, _name, ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_NAME);
		}
		else
		{
			startInput(R.string.fileControllerLabelInputTitle, _label, ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL);
		}
	}

	/**
	 * 名前・ラベルの入力が終了した
	 *
	 * @return	入力を閉じるならtrue
	 */
	public boolean onFinish(InputController inputController, boolean isCanceled)
	{
		if (isCanceled)
		{
			// Cancelling closes the input and changes nothing.
			return true;
		}

		String value = inputController.getStringValueAtIndex(0);

		if (inputController.getIntTag() == ActivityDefine.INPUT_TAG_FILE_CONTROLLER_CHANGE_LABEL)
		{
			// Labels are not checked for emptiness or characters; an unchanged label sends no
			// result.
			if (StringTool.equals(value, _label) != true)
			{
				_label = value;
				_isModified = true;
				_nameButton.setLabel(value);
				tellResult(2);
			}

			return true;
		}

		// 空の名前と変わらない名前は、なにもしない
		if (StringTool.isEmpty(value) || StringTool.equals(value, _name))
		{
			return true;
		}

		// Scans every character: "a/b" hits '/', so the alert lists the forbidden characters, the
		// old name stays and the input closes.
		for (int idx = 0, count = value.length(); idx < count; ++idx)
		{
			if (ILLEGAL_CHARACTERS.indexOf(value.charAt(idx)) >= 0)
			{
				AlertController alertController = new AlertController();
				alertController.setIntTag(ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_ILLEGAL_CHARACTER);
				alertController.startWithAlertView(getActivity(), getString(R.string.fileControllerIllegalCharacterAlertTitle),
					getString(R.string.fileControllerIllegalCharacterAlertMessage, ILLEGAL_CHARACTERS), getString(R.string.ok));
				return true;
			}
		}

		// For a new file _fileInfo is null, so any file found under this name counts as another
		// file.
		FileInfo fileInfo = _fileInfoList.getFileInfoWithName(value);

		// 他のファイルが同じ名前なら、上書きを確認する
		if ((fileInfo != null) && (fileInfo != _fileInfo))
		{
			// The pending name is kept until the override alert is answered.
			_overrideName = value;

			AlertController alertController = new AlertController();
			alertController.setIntTag(ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_OVERRIDE_CONFIRM);
			alertController.startWithAlertView(getActivity(), getString(R.string.fileControllerOverrideAlertTitle),
				getString(R.string.fileControllerOverrideAlertMessage, value), getString(R.string.cancel),
				getString(R.string.fileControllerOverrideButton));
			return true;
		}

		// A name no other file uses is applied at once.
		changeName(value, null);

		return true;
	}

	/**
	 * アラートのボタンが押された（0はキャンセルボタン）
	 */
	public void onButtonClick(AlertController alertController, int buttonIndex)
	{
		switch (alertController.getIntTag())
		{
			case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_QUIT_CONFIRM:
			{
				// Button 0 cancels, and any other button lets the screen quit without saving.
				if (buttonIndex != 0)
				{
					tellResult(1);
				}
				break;
			}

			case ActivityDefine.ALERT_TYPE_FILE_CONTROLLER_OVERRIDE_CONFIRM:
			{
				if (buttonIndex != 0)
				{
					// The file is looked up by name again when the alert is answered, so the list
					// as it stands at that moment decides the override target.
					changeName(_overrideName, _fileInfoList.getFileInfoWithName(_overrideName));
				}
				// Cleared whichever button was pressed.
				_overrideName = null;
				break;
			}

			default:
				break;
		}
	}

	/**
	 * 保存が終了した
	 *
	 * @param	isSucceed		保存に成功し、アラートを出さなかったならtrue
	 */
	public void onFinish(AsyncProgressFragment fragment, boolean isSucceed)
	{
		// The quit request is copied and then cleared before success is checked, so a failed save
		// also drops it and the screen stays.
		boolean isQuitting = _isQuitting;

		_isQuitting = false;

		if (isSucceed != true)
		{
			return;
		}

		// Adopts the file the save produced, so a new file now has file info and later saves go to
		// it.
		_fileInfo = fragment.getResultFileInfo();
		_overrideFileInfo = null;
		_isModified = false;

		// Records the saved file as the app's current file for this list's category.
		App.getApp().setCurrentFileInfo(_fileInfoList.getCategory(), _fileInfo);

		// Result 0 is always sent before result 1, so the screen sees the save end before it is
		// allowed to leave.
		tellResult(0);

		if (isQuitting)
		{
			tellResult(1);
		}
	}
}
