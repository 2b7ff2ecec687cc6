/*
 * Holds everything one background operation needs: a setupFor call picks the operation type and
 * stores its arguments, setupDialog picks the dialog texts, and a result slot receives the
 * ExecutingResult. AsyncDialogFragment also keeps its run state, progress and current instance
 * here, which is how the operation carries over to a recreated fragment. The result, progress and
 * state fields are volatile because they are shared between the worker thread and the UI thread.
 */
package jp.co.altenor.bu01a.fragments;

import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.bu01a.file.content.FileContentInfo;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.lib.app.dialog.DialogBaseFragmentResource;

/** AsyncProgressFragmentのリソース。処理の引数と結果、ダイアログの設定、処理の状態を持つ。*/
public class AsyncProgressFragmentResource extends DialogBaseFragmentResource {

	/** 処理の状態：未開始。*/
	static final int ASYNC_STATE_NONE = 0;
	/** 処理の状態：実行中。*/
	static final int ASYNC_STATE_RUNNING = 1;
	/** 処理の状態：処理済み、終了処理待ち。*/
	static final int ASYNC_STATE_DONE = 2;
	/** 処理の状態：終了処理済み。*/
	static final int ASYNC_STATE_FINISHED = 3;

	/**
	 * Stays TYPE_NIL until a setupFor method runs; each setup method overwrites the type and only
	 * its own arguments, so fields it does not name keep earlier values.
	 */
	private int _type = AsyncProgressFragment.TYPE_NIL;
	/**
	 * Not touched by setupForMarkedDelete, the preference setups or setupForBackupRestore, which
	 * leave it at its previous value, 0 on a new resource.
	 */
	private int _commandMask;

	private FileInfoList _fileInfoList;
	private FileInfo _paramFileInfo;
	private FileContentResolver _fileContentResolver;
	private String _name;
	private String _label;
	private int _fileCategory;
	private RunResult _runResult;
	private HardwareManager _hardwareManager;
	private FileInfo[] _fileInfos;
	private FileContentInfo _fileContentInfo;
	private int[] _fileCategories;
	private int _succeedAlertTitle;
	private int _failedAlertTitle;

	/**
	 * Volatile, so a write on one thread is visible to reads on another without further locking.
	 */
	private volatile ExecutingResult _result;

	/**
	 * -1 means not set; AsyncDialogFragment treats a negative message id as no message.
	 */
	private int _dialogTitleId = -1;
	private int _dialogMessageId = -1;
	private volatile boolean _progressEnabled;
	/**
	 * Written through setProgress, which may be called from any thread, and read on the UI thread
	 * in reflectProgress.
	 */
	private volatile float _progress;

	/**
	 * Moves from NONE to RUNNING in onCreate, to DONE when the worker's completion runs, and to
	 * FINISHED in finish; a recreated fragment checks it so the work is not started again.
	 */
	private volatile int _asyncState = ASYNC_STATE_NONE;
	/**
	 * The fragment instance currently attached, or null between its onDestroy and the next
	 * resourcePrepared; runnables posted to the main looper read it.
	 */
	private AsyncDialogFragment _fragment;

	//---------------------------------------------
	// 処理の設定
	//--------------------------------------------

	public void setupForLoadFile(FileInfoList fileInfoList, FileInfo fileInfo, int commandMask) {
		_type = AsyncProgressFragment.TYPE_LOAD_FILE;
		_fileInfoList = fileInfoList;
		_paramFileInfo = fileInfo;
		_commandMask = commandMask;
	}

	public void setupForSaveFile(FileInfoList fileInfoList, FileInfo fileInfo, FileContentResolver resolver, String name, String label, int commandMask) {
		_type = AsyncProgressFragment.TYPE_SAVE_FILE;
		_fileInfoList = fileInfoList;
		_paramFileInfo = fileInfo;
		_fileContentResolver = resolver;
		_name = name;
		_label = label;
		_commandMask = commandMask;
	}

	public void setupForLoadList(int fileCategory, int commandMask) {
		_type = AsyncProgressFragment.TYPE_LOAD_LIST;
		_fileCategory = fileCategory;
		_commandMask = commandMask;
	}

	public void setupForAggregate(StopState stopState, HardwareManager hardwareManager, FileInfoList fileInfoList, String label, int commandMask) {
		_type = AsyncProgressFragment.TYPE_AGGREGATE;
		// The RunResult is built from the stop state here, so the worker receives it ready made.
		_runResult = RunResult.create(stopState);
		_hardwareManager = hardwareManager;
		_fileInfoList = fileInfoList;
		_label = label;
		_commandMask = commandMask;
	}

	public void setupForExport(FileInfoList fileInfoList, FileInfo[] fileInfos, int commandMask) {
		_type = AsyncProgressFragment.TYPE_EXPORT;
		_fileInfoList = fileInfoList;
		_fileInfos = fileInfos;
		_commandMask = commandMask;
	}

	public void setupForExport(FileInfoList fileInfoList, FileInfo fileInfo, FileContentInfo fileContentInfo, int commandMask) {
		// Delegates to the array overload with a one-element array, then adds the content info for
		// that single file.
		setupForExport(fileInfoList, new FileInfo[] { fileInfo }, commandMask);
		_fileContentInfo = fileContentInfo;
	}

	public void setupForMarkedDelete(FileInfoList fileInfoList) {
		_type = AsyncProgressFragment.TYPE_DELETE_MARKED_FILES;
		_fileInfoList = fileInfoList;
	}

	public void setupForLoadPreferences() {
		_type = AsyncProgressFragment.TYPE_LOAD_PREFERENCES;
	}

	public void setupForSavePreferences() {
		_type = AsyncProgressFragment.TYPE_SAVE_PREFERENCES;
	}

	/**
	 * Keeps the string ids of the alert titles shown when the backup or restore succeeds and when
	 * it fails.
	 */
	public void setupForBackupRestore(int[] fileCategories, boolean isRestore, int succeedAlertTitleId, int failedAlertTitleId) {
		_type = isRestore ? AsyncProgressFragment.TYPE_RESTORE : AsyncProgressFragment.TYPE_BACKUP;
		// The category array is stored by reference, not copied.
		_fileCategories = fileCategories;
		_succeedAlertTitle = succeedAlertTitleId;
		_failedAlertTitle = failedAlertTitleId;
	}

	//---------------------------------------------
	// アクセサ
	//--------------------------------------------

	public int getType() { return _type; }
	public int getCommandMask() { return _commandMask; }
	public FileInfoList getFileInfoList() { return _fileInfoList; }
	public void setFileInfoList(FileInfoList fileInfoList) { _fileInfoList = fileInfoList; }
	public FileInfo getParamFileInfo() { return _paramFileInfo; }
	public FileContentResolver getFileContentResolver() { return _fileContentResolver; }
	public void setFileContentResolver(FileContentResolver resolver) { _fileContentResolver = resolver; }
	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	public String getLabel() { return _label; }
	public int getFileCategory() { return _fileCategory; }
	public RunResult getRunResult() { return _runResult; }
	public HardwareManager getHardwareManager() { return _hardwareManager; }
	/**
	 * Valid only after setupForExport; otherwise the array is null and this throws
	 * NullPointerException.
	 */
	public int getFileInfoCount() { return _fileInfos.length; }
	public FileInfo getFileInfoAtIndex(int index) { return _fileInfos[index]; }
	public FileContentInfo getFileContentInfo() { return _fileContentInfo; }
	/**
	 * Valid only after setupForBackupRestore, for the same reason.
	 */
	public int getFileCategoryCount() { return _fileCategories.length; }
	public int getFileCategoryAtIndex(int index) { return _fileCategories[index]; }
	public int getSucceedAlertTitle() { return _succeedAlertTitle; }
	public int getFailedAlertTitle() { return _failedAlertTitle; }
	public ExecutingResult getResult() { return _result; }
	public void setResult(ExecutingResult result) { _result = result; }

	//---------------------------------------------
	// ダイアログ
	//--------------------------------------------

	/** @param titleOrMessageId メッセージがなければメッセージとして表示する文字列。
	 * @param messageId メッセージ、なしは-1。
	 */
	public void setupDialog(int titleOrMessageId, int messageId) {
		// For example setupDialog(A, -1) shows string A as the message with no title, while
		// setupDialog(A, B) shows A as the title and B as the message.
		_dialogTitleId = titleOrMessageId;
		_dialogMessageId = messageId;
	}

	public int getDialogTitleId() { return _dialogTitleId; }
	public int getDialogMessageId() { return _dialogMessageId; }
	public boolean isProgressEnabled() { return _progressEnabled; }
	public void setProgressEnabled(boolean enabled) { _progressEnabled = enabled; }
	/**
	 * Package-private, for AsyncDialogFragment's use; the value is a fraction from 0 to 1.
	 */
	float getProgress() { return _progress; }
	void setProgress(float progress) { _progress = progress; }

	int getAsyncState() { return _asyncState; }
	void setAsyncState(int state) { _asyncState = state; }
	AsyncDialogFragment getAsyncDialogFragment() { return _fragment; }
	void setAsyncDialogFragment(AsyncDialogFragment fragment) { _fragment = fragment; }
}
