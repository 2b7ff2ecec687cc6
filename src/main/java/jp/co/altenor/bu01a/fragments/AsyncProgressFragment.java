/*
 * Runs one chosen file or preferences job (load, save or rename, list load, aggregation, CSV
 * export, deletion of checked files, preferences load or save, backup, restore) inside a progress
 * dialog that cannot be cancelled, then hands the outcome to the hosting activity. A static
 * factory makes the only instance, returning null if one is already in the fragment manager, and
 * fills the resource object _r with the job type, parameters and dialog text. asyncOperation
 * dispatches on that type and stores the ExecutingResult in _r. finish then passes the fragment to
 * the activity's OnFinishListener, which reads results through the accessors and may call
 * startAlertIfNeeded. All job state lives in _r, supplied through createResource and
 * resourcePrepared.
 */
package jp.co.altenor.bu01a.fragments;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.runresult.RunResult;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.set.BoolValueSet;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.content.FileContentInfo;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.file.content.ProgramFileContentResolver;
import jp.co.altenor.bu01a.file.content.ResultFileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.file.info.FileInfoTool;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.hardware.bicycle.BicycleController;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.io.TextWriter;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONObject;

/** 非同期処理を実施するダイアログ。*/
public final class AsyncProgressFragment extends AsyncDialogFragment {

	//=============================================================================
	// 定数群
	//=============================================================================

	//=========================================
	// 処理内容種別
	//========================================

	/** 処理種別：無効値。*/
	public static final int TYPE_NIL = 0;

	/** 処理種別：ファイル読み込み。*/
	public static final int TYPE_LOAD_FILE = 1;

	/** 処理種別：ファイル書き込み。*/
	public static final int TYPE_SAVE_FILE = 2;

	/** 処理種別：ファイルリスト読み込み。*/
	public static final int TYPE_LOAD_LIST = 3;

	/** 処理種別：集計。*/
	public static final int TYPE_AGGREGATE = 4;

	/** 処理種別：エクスポート。*/
	public static final int TYPE_EXPORT = 5;

	/** 処理種別：削除。*/
	public static final int TYPE_DELETE_MARKED_FILES = 6;

	/** 処理種別：環境設定の読み込み。*/
	public static final int TYPE_LOAD_PREFERENCES = 7;

	/** 処理種別：環境設定の保存。*/
	public static final int TYPE_SAVE_PREFERENCES = 8;

	/** 処理種別：バックアップ。*/
	public static final int TYPE_BACKUP = 9;

	/** 処理種別：リストア。*/
	public static final int TYPE_RESTORE = 10;

	//=========================================
	// コマンドマスク
	//========================================

	/** コマンドマスク：無効値。*/
	public static final int COMMAND_MASK_NIL = 0;

	/** コマンドマスク：ファイルコントローラからの呼び出し。*/
	private static final int COMMAND_MASK_FILE_CONTROLLER = 0x0001;

	/** コマンドマスク：「ファイル数制限チェックを実施」フラグ。*/
	private static final int COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED = 0x0002;

	//=============================================================================
	// 型
	//=============================================================================

	/** 終了処理（結果ダイアログ表示など）を行う呼び出し元に要求される機能を定義したインターフェイス。*/
	public interface OnFinishListener {

		/** 処理が完了した際に呼ばれる。
		 * @param caller 処理を完了したフラグメント。
		 */
		void onFinish(AsyncProgressFragment caller);
	}

	//=============================================================================
	// フィールド
	//=============================================================================

	/** 実装に用いるリソース。*/
	private AsyncProgressFragmentResource _r;


	//=============================================================================
	// アクセサ
	//=============================================================================

	/** 処理内容種別を取得。
	 * @return 種別、リソースがない場合はTYPE_NILを返す。
	 */
	public int getType() {
		// Unlike most accessors here, this one tolerates a missing resource and falls back to
		// TYPE_NIL, so it can be called before resourcePrepared has assigned _r.
		return (_r != null ? _r.getType() : TYPE_NIL);
	}

	/** ファイルリストを原本で取得。
	 * @return ファイルリスト。
	 */
	public FileInfoList getFileInfoList() {
		// There is no null check on _r, so this needs resourcePrepared to have run. After a
		// successful TYPE_LOAD_LIST it yields the list that loadList stored.
		return _r.getFileInfoList();
	}

	/** 読み書き対象のファイル情報を取得。
	 * @return ファイル情報。
	 */
	public FileInfo getResultFileInfo() {

		// ファイル情報を取得
		FileInfo fileInfo = _r.getParamFileInfo();
		// The FileInfo given at setup wins. Only when none was given, as when saving a new file
		// with a null FileInfo, is the one from the stored result used. If neither exists, null is
		// returned.
		if(fileInfo == null) {
			ExecutingResult result = _r.getResult();
			if(result != null)
				fileInfo = result.getFileInfo();
		}
		return fileInfo;
	}

	/** 読み取り結果として得られたコンテンツのリゾルバを取得。
	 * @return コンテンツリゾルバ。
	 */
	public FileContentResolver getFileContentResolver() {
		// Holds the resolver that loadFile kept on success, the one passed to createForFileSaving,
		// or the one aggregate built, which is null when the mode has no result file category.
		return (_r != null ? _r.getFileContentResolver() : null);
	}


	/** 実行結果インスタンスを取得。
	 * @return RunResultインスタンス。
	 */
	public RunResult getRunResult() {
		// After TYPE_AGGREGATE this is the RunResult that aggregate filled in place with the
		// after-record values and list data.
		return (_r != null ? _r.getRunResult() : null);
	}

	/** ファイルコントローラからの呼び出しかを判定するフラグ。
	 * @return フラグ。
	 */
	public boolean forFileController() {
		// Tests only the COMMAND_MASK_FILE_CONTROLLER bit. createForFileSaving sets it from its
		// boolean, while createForFileLoading, createForAggregating and createForExport pass the
		// caller's commandMask through as given.
		return	((_r.getCommandMask()& COMMAND_MASK_FILE_CONTROLLER) != 0);
	}


	//=============================================================================
	// メソッド
	//=============================================================================
	//
	//---------------------------------------------
	// 初期処理
	//--------------------------------------------
	//
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder) {
		// Supplies the resource object that resourcePrepared casts into _r, so both methods must
		// agree on AsyncProgressFragmentResource as the type.
		return new AsyncProgressFragmentResource();
	}

	/**
	 * Calls the base first, then keeps the typed reference. Every operation, accessor and factory
	 * setup below reads and writes its state through _r, so none of them can work before this
	 * assignment.
	 */
	@Override
	public void resourcePrepared(
		ControllerResourceHolder holder,
		ControllerResourceHolder.IdentifierListener resource,
		boolean hasBeenSaved) {

		super.resourcePrepared(holder, resource, hasBeenSaved);

		// 必要な参照を保持
		_r = (AsyncProgressFragmentResource)resource;
	}
	//-------------------------------------------------
	// 非同期処理
	//------------------------------------------------
	//
	/** 読み込み。*/
	private ExecutingResult loadFile() {

		FileInfoList fileInfoList = _r.getFileInfoList();		// ファイルリストを原本取得
		// Reads the file chosen at setup through the list kept in _r. On failure the resolver in
		// _r is left untouched, not cleared.
		ExecutingResult result = fileInfoList.loadFile(
			null,
			_r.getParamFileInfo(),
			null
			);

		// 成功時のみリゾルバを設定、失敗時はリゾルバは残さない
		if(result.isSucceed())
			_r.setFileContentResolver(result.getFileContentResolver());
		return result;
	}


	/** 保存。*/
	private ExecutingResult saveFile() {

		// 保存実施
		FileInfoList fileInfoList = _r.getFileInfoList();
		FileInfo fileInfo = _r.getParamFileInfo();
		String name = _r.getName();
		String label = _r.getLabel();
		FileContentResolver resolver = _r.getFileContentResolver();
		ExecutingResult result;
		// The operation is chosen from what setup supplied. No resolver means fileInfo is only
		// renamed. A resolver with no fileInfo appends a new file with a last argument of 0. A
		// resolver with a fileInfo overwrites that entry under the given name and label.
		if(resolver == null) {
			result = fileInfoList.renameFile(fileInfo, name, label);				// 名称変更
		} else {
			if(fileInfo == null) {
				result = fileInfoList.appendFile(resolver, name, label, 0);			// 新規作成
			} else {
				result = fileInfoList.overrideFile(fileInfo, name, label, resolver);	// 上書き/別名保存
			}
		}

		// Runs after the file operation whatever its outcome, so changed preferences are written
		// even when the save failed. Its own outcome never affects the returned result.
		savePreferencesIfNeeded();									// 必要なら環境設定も保存
		return result;
	}

	/** リスト読み込み。*/
	private ExecutingResult loadList() {

		int fileCategory = _r.getFileCategory();
		FileInfoList fileInfoList = FileInfoList.createFileInfoList(fileCategory);

		// A fresh list object for the category is read rather than the one in _r. _r is replaced
		// with the loaded list only on success, so a failed load leaves any earlier list in place.
		ExecutingResult result = fileInfoList.loadList(null, true);
		if(result.isSucceed()) {
			FileInfoList loadedList = result.getFileInfoList();
			_r.setFileInfoList(loadedList);					// インスタンス保持しておく
		}
		return result;
	}

	/** 集計。*/
	private ExecutingResult aggregate() {

		// Needs the fragment to still be attached, since the App instance supplies the current
		// record data set and the program, torque, revolution, heart rate, event flag, pedal pulse
		// and extended data lists.
		App app = (App)getActivity().getApplication();

		// 集計実施
		RunResult runResult = _r.getRunResult();
		ModeDelegate modeDelegate = runResult.getModeDelegate();
		// Values are looked up for the RunResult's own mode. The after-record reflection here and
		// the save-enabled flag below therefore read the same ValueCenter set.
		runResult.reflectAfterRecord(
			app.getCurrentRecordDataSet(),
			ValueCenter.getDefault().getValuesWithMode(modeDelegate.getMode()),
			_r.getHardwareManager().getHardwareInfo()
			);
		runResult.reflectListData(
			app.getCurrentProgramDataList(),
			app.getCurrentTorqueDataList(),
			app.getCurrentRevolutionDataList(),
			app.getCurrentHeartRateDataList(),
			app.getCurrentEventFlagDataList(),
			app.getCurrentPedalPulseDataList(),
			app.getCurrentExtendData()
			);

		// アプリケーション保持
		app.setCurrentRunResult(runResult);

		// 結果ファイルカテゴリがあればリゾルバを作成する
		int resultFileCategory = modeDelegate.getResultFileCategory();
		ResultFileContentResolver resolver;
		// A mode whose result file category is FILE_CATEGORY_NIL gets no resolver. The null still
		// replaces whatever resolver _r held, so getFileContentResolver afterwards reflects only
		// this aggregation.
		if(resultFileCategory == AppDefine.FILE_CATEGORY_NIL) {
			resolver = null;
		} else {
			resolver = ResultFileContentResolver.createForSave(resultFileCategory, app);
		}
		_r.setFileContentResolver(resolver);

		// 実行結果ファイル作成
		ExecutingResult result;
		FileInfoList fileInfoList = _r.getFileInfoList();

		// 保存するかを判定、ファイルリストがないときは保存しない
		boolean hasFileInfoList = (fileInfoList != null);

		// 保存するかを判定、対象のデータからフラグを取得
		boolean saveEnabled = true;
		if(hasFileInfoList) {
			BoolValueSet saveEnabledSet = ValueCenter.getDefault().getValuesWithMode(modeDelegate.getMode()).getSaveEnabledValueSet();
			if(saveEnabledSet != null)
				saveEnabled = saveEnabledSet.getValue();
		}

		// Saving needs both a list and a true save-enabled value, with a missing value set
		// counting as true. Example: list present and set absent leaves saveEnabled true, so a
		// file is appended. With no list at all, success is returned without writing anything.
		if(!(hasFileInfoList && saveEnabled)) {
			// 保存しないときは、成功とする
			result = ExecutingResult.createSucceedResult();
		} else {
			// 保存する場合
			// 名前決定
			String name = fileInfoList.createUnusedName();
			// The generated unused name is written back to _r so it stays with the rest of the job
			// state. The label is the one given at setup.
			_r.setName(name);
			String label = _r.getLabel();

			result = fileInfoList.appendFile(resolver, name, label, 0);	// 新規作成
		}

		// 環境設定が変更されている可能性があるので必要なら保存する
		savePreferencesIfNeeded();

		// データ取り込み中なら終了まで待つ
		int recordMode;
		// Polls the bicycle record mode and leaves only once it no longer reads
		// RECORD_MODE_FINISHING. The wait comes after the result file and the preferences have
		// been written, so aggregate returns only after both have been written and the record mode
		// is no longer finishing.
		for(;;) {

			// 記録モード取得
			recordMode = _r.getHardwareManager().getBicycleRecordMode();
			if(recordMode != BicycleController.RECORD_MODE_FINISHING)
				break;

			// まだ終了していないので少し待ってから再取得を行う
			try {
				// An interrupted or failed sleep is ignored and the 10 ms polling simply
				// continues.
				Thread.sleep(10);
			} catch(Exception e) {
				// DO NOTHING
			}
		}

		return result;
	}


	/** ファイルのエクスポートを行う。*/
	@SuppressWarnings("LoopStatementThatDoesntLoop")
	private ExecutingResult exportFiles() {

		FileInfoList fileInfoList = _r.getFileInfoList();

		// ストレージを選択してアクセサ取得
		Resources resources = getResources();
		StorageManager storageManager = StorageManager.getStorageManager();
		ModeDelegate modeDelegate = fileInfoList.getModeDelegate();
		// The file name joins the mode's export name, in program or result form depending on the
		// list's category, with the current time formatted by the dateTimeFormat resource. The
		// suffix is csv.
		StorageAccessor storageAccessor = storageManager.createFile(
			"OC_LABO",
			String.format("%s_%s",														// ファイル名
				modeDelegate.createExportFileName(AppDefine.isFileCategoryProgram(fileInfoList.getCategory())),	// モード名
				new SimpleDateFormat(resources.getString(R.string.dateTimeFormat)).format(new Date())	// 日付時間
				),
			"csv",																		// 接尾子
			true
			);

		// ライター取得
		OutputStreamAccessor streamAccessor;
		try {
			// If the output stream cannot be created, the export stops at once with a failed
			// result carrying code 7, before any progress is shown or any file is read.
			streamAccessor = storageAccessor.createOutputStreamAccessor(false);
		} catch(Exception e) {
			return ExecutingResult.createFailedResult(e, 7, null);
		}

		// 出力
		boolean isProgramCategory = AppDefine.isFileCategoryProgram(fileInfoList.getCategory());
		// The second StringBuilder is created only for non-program categories. The TextWriter
		// below is handed the builder's string and char buffers.
		ExportBuilder exportBuilder = new ExportBuilder(
			resources,
			new StringBuilder(1024),
			(isProgramCategory ? null : new StringBuilder(1024)),
			new SimpleDateFormat(resources.getString(R.string.dateFormat)),
			new SimpleDateFormat(resources.getString(R.string.timeFormat))
			);
		TextWriter textWriter = streamAccessor.getTextWriter(true, exportBuilder.getStringBuffer(), exportBuilder.getCharBuffer());
		ExecutingResult result = null;
		boolean isFirst = true;
		FileInfo lastFileInfo = null;
		int count = _r.getFileInfoCount();
		// The progress bar is enabled only for more than one file. With count 4 it reads 0, 0.25,
		// 0.5 and 0.75 after each file in turn, then 1.0 once the stream is closed.
		_r.setProgressEnabled(count > 1);
		setProgress(0.0f);

		FileContentInfo contentInfo = _r.getFileContentInfo();
		// The do-while(false) runs a single pass. A break inside the for loop leaves only the for
		// loop, after which the stream is still closed and progress still set to 1.0.
		do {
			for(int index=0; index<count; index++) {

				// ファイル反映
				FileInfo fileInfo = _r.getFileInfoAtIndex(index);
				lastFileInfo = fileInfo;
				// Before every file after the first, beginLine and endLine are called with nothing
				// between them. isFirst is also passed to addExportString, which receives true
				// only for the first file.
				if(!isFirst) {
					exportBuilder.beginLine();
					exportBuilder.endLine();
				}

				if(isProgramCategory) {
					// Program and result categories use their own resolver's static
					// addExportString with the same arguments. A null return ends the export with
					// code 8 and the failing file's name, and that file's text is never appended.
					if(
						ProgramFileContentResolver.addExportString(
							exportBuilder,
							null,
							fileInfoList,
							fileInfo,
							contentInfo,
							isFirst
							) == null
						) {
						// 失敗
						ExecutingResult.setException(null);
						result = ExecutingResult.createResult(8, lastFileInfo.getName());
						break;
					}
				} else {
					if(
						ResultFileContentResolver.addExportString(
							exportBuilder,
							null,
							fileInfoList,
							fileInfo,
							contentInfo,
							isFirst
							) == null
						) {
						// 失敗
						ExecutingResult.setException(null);
						result = ExecutingResult.createResult(8, lastFileInfo.getName());
						break;
					}
				}
				// Each file's text is appended and the builder cleared before the next file, so
				// the builder holds at most one file's text at a time.
				textWriter.appendString(exportBuilder.toString());
				exportBuilder.clearString();
				setProgress((float)index / count);
				isFirst = false;
			}
		} while(false);

		// クローズ
		streamAccessor.close();

		// 結果反映
		setProgress(1.0f);
		// A per-file failure takes precedence. Otherwise the TextWriter's own status chooses
		// between code 4 and 0, so errors raised during appendString show up only here.
		if(result == null) {
			if(!textWriter.isSucceed()) {
				// 書き込みでエラーが発生していた場合
				result = ExecutingResult.createResult(4, null);
			} else {
				// エクスポート成功
				result = ExecutingResult.createResult(0, null);
			}
		}

		return result;
	}


	/** マークされたファイルを削除する。*/
	private ExecutingResult deleteMarkedFiles() {

		FileInfoList fileInfoList = _r.getFileInfoList();
		// The list kept in _r removes every checked entry itself, and its result is returned
		// unchanged.
		return fileInfoList.removeCheckedFiles();
	}

	/** 環境設定の読み込みを行う。
	 * @return 実行結果。
	 */
	private ExecutingResult loadPreferences() {

		// 環境設定ファイルを開く
		StorageAccessor preferencesAccessor = StorageManager.getStorageManager().openFile(
			"bu01",
			"Prefs",
			"json",
			false
			);
		// A missing preferences file is not an error. The in-memory preferences stay as they are
		// and success is returned either way.
		if(preferencesAccessor != null) {
			// アクセサ取得可→読み込み

			// JSONファイル読み込み
			JSONObject savedJSONObject = preferencesAccessor.getJSON(null, null);

			// 環境設定反映
			Preferences prefs = Preferences.getDefault();
			prefs.reflectSavedPreferences(savedJSONObject);
		}

		return ExecutingResult.createSucceedResult();
	}

	/** 環境設定の保存を行う。
	 * @return 実行結果。
	 */
	private ExecutingResult savePreferences() {

		// Writes without looking at the save-needed flag, unlike savePreferencesIfNeeded. It
		// returns success because savePreferences_ reports no status.
		savePreferences_();
		return ExecutingResult.createSucceedResult();
	}

	/** 環境設定が変更されているなら保存を行う。*/
	private void savePreferencesIfNeeded() {

		Preferences preferences = Preferences.getDefault();
		// Shared by saveFile and aggregate. Preferences are written only while the save-needed
		// flag is set, and writing clears it.
		if(preferences.isSaveNeeded()) {
			savePreferences_();
		}
	}

	/** 環境設定の保存を行う。*/
	private void savePreferences_() {

		Preferences preferences = Preferences.getDefault();

		// 環境設定ファイルを開く
		StorageAccessor preferencesAccessor = StorageManager.getStorageManager().createFile(
			"bu01",
			"Prefs",
			"json",
			false
			);
		if(preferencesAccessor != null) {
			// アクセサ取得可→書き込み

			// JSONファイル書き込み
			preferencesAccessor.putJSON(preferences.createSavedJSONObject());
		}

		// アクセサ取得の成否にかかわらず保存済みとして扱う
		preferences.resetSaveNeeded();
	}


	/** バックアップ/リストアを行う。*/
	private ExecutingResult backupRestore(boolean isRestore) {

		// バックアップの場合は消去処理を行う
		if(!isRestore) {
			// Backup first opens the bu01 directory with true and removes it. If it exists but
			// cannot be removed, the job fails with code 7 before anything is copied; a missing
			// directory is fine. Restore skips this step.
			StorageAccessor directoryAccessor = StorageManager.getStorageManager().openDirectory(true, "bu01");
			if((directoryAccessor != null) && !directoryAccessor.remove())
					return ExecutingResult.createFailedResult(null, 7, null);
		}

		// コピーする。
		// ExportBuilderとバッファは必要なときにだけ作成する
		byte[] buffer = null;
		ExportBuilder exportBuilder = null;
		ExecutingResult result = null;
		int categoryCount = _r.getFileCategoryCount();
		_r.setProgressEnabled(categoryCount > 1);
		// The factory refuses empty category arrays, so categoryCount is at least 1 and step never
		// divides by zero. Example: three categories give step 1/3 and starting progress 0, 1/3
		// and 2/3.
		float step = 1.0f / categoryCount;
		float progress;
		for(int iFileCategory=0; iFileCategory<categoryCount; iFileCategory++) {

			// 準備
			progress = iFileCategory / (float)categoryCount;
			setProgress(progress);		// 前倒し進捗表示
			int fileCategory = _r.getFileCategoryAtIndex(iFileCategory);

			// コピー実施
			if(fileCategory == AppDefine.FILE_CATEGORY_PREFERENCES) {

				// 環境設定コピー
				if(isRestore ? !restorePreferences() : !backupPreferences()) {
					// A preferences copy failure stops the loop with code 4. backupPreferences and
					// restorePreferences return only a boolean, so no further detail is kept.
					result = ExecutingResult.createResult(4, null);
					break;
				}

			} else {

				// ファイルカテゴリ
				if(AppDefine.isFileCategory(fileCategory)) {
					// ファイルカテゴリであればコピー

					// 作成を遅らせる
					if(buffer == null)
						buffer = new byte[512];
					// The 512-byte buffer and the builder are created for the first file category
					// met and reused for all later ones, so a preferences-only job allocates
					// neither.
					if(exportBuilder == null) {
						exportBuilder = new ExportBuilder(
							getResources(),
							new StringBuilder(),
							null,
							null,
							null
							);
					}
					// コピー実行
					result = backupRestoreModeData(isRestore, fileCategory, buffer, exportBuilder, progress, step);
					// backupRestoreModeData returns null both on success and when the source has
					// nothing to copy, so only a real failure ends the loop.
					if(result != null)
						break;		// エラー終了
				} else {
					// 不当なカテゴリ→ロジックミス、ただし処理自体は異常なし
					MethodLog.e(StringTool.format("ファイルカテゴリ%dが不当", fileCategory));
				}
			}
		}

		// A category that is neither preferences nor a file category is only logged and skipped.
		// It never makes the job fail, so with no recorded failure the job reports success.
		return (result == null ? ExecutingResult.createSucceedResult() : result);
	}


	/** 環境設定のバックアップを行う。
	 * @return 成功時はtrue。
	 */
	private boolean backupPreferences() {

		// The preferences copy is created with true as last argument. This is the same file that
		// restorePreferences later opens as its source.
		StorageAccessor preferencesAccessor = StorageManager.getStorageManager().createFile(
			"bu01",
			"Prefs",
			"json",
			true
			);
		if(preferencesAccessor == null)
			return false;
		// Returns putJSON's own success flag. A null accessor counts as failure.
		return preferencesAccessor.putJSON(Preferences.getDefault().createSavedJSONObject());
	}


	/** 環境設定のリストアを行う。
	 * @return 成功時はtrue。
	 */
	private boolean restorePreferences() {

		StorageManager storageManager = StorageManager.getStorageManager();

		// コピー元の環境設定を読み込む
		StorageAccessor stockedAccessor = storageManager.openFile(
			"bu01",
			"Prefs",
			"json",
			true
			);
		// Reading stops with false if the stored file is missing or its JSON cannot be obtained.
		// This happens before the active preferences file is touched.
		if(stockedAccessor == null)
			return false;
		JSONObject savedJSONObject = stockedAccessor.getJSON(null, null);
		if(savedJSONObject == null)
			return false;

		// コピー先へ書き込み
		StorageAccessor activeAccessor = storageManager.createFile(
			"bu01",
			"Prefs",
			"json",
			false
			);
		// The active file, the one loadPreferences reads with false, is overwritten only once the
		// source JSON is in hand.
		if(activeAccessor == null)
			return false;
		if(!activeAccessor.putJSON(savedJSONObject))
			return false;

		// 環境設定反映
		Preferences.getDefault().reflectSavedPreferences(savedJSONObject);
		// The restored values are applied in memory only after the active file is written.
		return true;
	}


	/** カテゴリごとのモードデータコピー実行。
	 * @param isRestore リストアを実行する際にはtrue。
	 * @param fileCategory ファイルカテゴリ。
	 * 	そのカテゴリのものはすべてコピーされる
	 * @param buffer バッファ。
	 * @param exportBuilder ファイルコピーに用いるエクスポートビルダー。
	 * @param baseProgress このカテゴリ実行に割り当てられた範囲の開始進捗。
	 * @param scale このカテゴリ実行に割り当てられた進捗の幅。
	 * @return コピー実行結果（成功時またはコピー元がない場合はnull、失敗時は失敗理由つきで返す）。
	 */
	private ExecutingResult backupRestoreModeData(
		boolean isRestore,
		int fileCategory,
		byte[] buffer,
		ExportBuilder exportBuilder,
		float baseProgress,
		float scale
		) {

		StorageManager storageManager = StorageManager.getStorageManager();

		// コピー元のリストを読み込んで、ファイルをコピーする

		// リスト読み込み
		FileInfoList fileInfoList = FileInfoList.createFileInfoList(fileCategory);
		String directoryPath = fileInfoList.getDirectoryPath();	// ディレクトリパスはどちらも同じ

		// コピー元のディレクトリにあるリストを読み込む
		StorageAccessor stockedDirectoryAccessor = storageManager.openDirectory(isRestore, directoryPath);
		// Source and destination share one directory path. The source is opened with isRestore and
		// the destination created with !isRestore. No source directory, or no list.txt in it,
		// means nothing to copy and returns null like a success.
		if(stockedDirectoryAccessor == null)
			return null;
		StorageAccessor stockedListAccessor = stockedDirectoryAccessor.openFile(
			null,
			"list",
			"txt"
			);
		if(stockedListAccessor == null)
			return null;
		// Reads the stored list through the source accessor into the fresh list object for this
		// category. A failure is returned unchanged.
		ExecutingResult result = fileInfoList.loadList(stockedListAccessor, false);	// 読み込み
		if(!result.isSucceed())
			return result;			// 失敗

		// 目算を出す
		if(fileInfoList.getCount() > 1) {
			// 2つ以上あるときのみ表示
			_r.setProgressEnabled(true);
		}
		Collection<FileInfo> fileInfoCollection = fileInfoList.getFileInfoCollection();
		// Each file counts twice, once for the load and once for the copy, plus two for reading
		// and writing the list. Example: 3 files with baseProgress 0.5 and scale 0.5 give a total
		// of 8. Progress reads 0.5625 after the list read, 0.75 after three loads and 0.9375 after
		// three copies. The list save then sets 1.0.
		int totalProgressCount = (fileInfoCollection != null ? fileInfoCollection.size() * 2 : 0);
		// ファイルごとに読み込みとコピーの2回分を数える
		totalProgressCount += 2;			// リストの読み込みと保存分

		// 読み込みを1つ分完了
		int progressCount = 1;
		float targetProgress = baseProgress + progressCount * scale / totalProgressCount;
		setProgress(targetProgress);

		// ストックから読み込み
		if(fileInfoCollection != null) {

			// One resolver serves every file of the category. All files are loaded before the
			// destination is cleared, so a load failure returns with the destination untouched.
			FileContentResolver resolver = FileContentResolver.createForLoad(fileInfoList.getCategory(), exportBuilder);
			for(FileInfo fileInfo: fileInfoCollection) {

				// 読み込み
				result = fileInfoList.loadFile(stockedDirectoryAccessor, resolver, fileInfo, exportBuilder);
				if(!result.isSucceed())
					return result;

				// 読み込みを1つ分完了
				progressCount++;
				targetProgress = baseProgress + (float)progressCount / totalProgressCount * scale;
				if(baseProgress >= 0.0f)
					setProgress(targetProgress);
			}
		}

		// コピー先のディレクトリを開き、中身を消去する
		StorageAccessor activeDirectoryAccessor = storageManager.createDirectory(!isRestore, directoryPath);
		// The whole destination directory is emptied before anything is written into it. Failing
		// to create or empty it gives code 4.
		if((activeDirectoryAccessor == null) || !activeDirectoryAccessor.removeContent())
			return ExecutingResult.createFailedResult(null, 4, null);

		// ファイルをactiveに上書き
		if(fileInfoCollection != null) {
			for(FileInfo fileInfo: fileInfoCollection) {

				// ファイル識別名を生成
				String fileIdentifier = fileInfo.createStringIdentifier();
				// ファイルコピー→.jsonファイルのコピーに成功したら.datファイルもコピーする
				// .jsonファイル
				result = copyFile(
					stockedDirectoryAccessor.openFile(null, fileIdentifier, "json"),
					activeDirectoryAccessor.createFile(null, fileIdentifier, "json"),
					buffer,
					fileInfo
					);
				// .datファイル
				if(result == null) {
					// The .dat copy is attempted only when the .json copy of the same identifier
					// succeeded.
					result = copyFile(
						stockedDirectoryAccessor.openFile(null, fileIdentifier, "dat"),
						activeDirectoryAccessor.createFile(null, fileIdentifier, "dat"),
						buffer,
						fileInfo
						);
				}
				// On failure only the result code is carried into a fresh failed result. The
				// exception and file name recorded by copyFile are not passed on.
				if(result != null)
					return ExecutingResult.createFailedResult(null, result.getResult(), null);

				// コピー完了
				progressCount++;
				targetProgress = baseProgress + (float)progressCount / totalProgressCount * scale;
				if(baseProgress >= 0.0f)
					setProgress(targetProgress);
			}
		}

		// リストファイルを出力
		StorageAccessor listFileAccessor = activeDirectoryAccessor.createFile(
			null,
			"list",
			"txt"
			);
		// The list is written last, after all files. Only then is progress set to the end of this
		// category's range. A missing list accessor gives code 4.
		if(listFileAccessor != null) {

			result = fileInfoList.saveList(listFileAccessor);	// リスト保存
			if(!result.isSucceed())
				return result;		// 失敗

			setProgress(baseProgress + scale);
		} else {
			// 失敗
			result = ExecutingResult.createFailedResult(null, 4, null);
			return result;
		}

		return null;			// コピー成功
	}


	/** ファイルコピー実行。
	 * @param inputFileAccessor 入力アクセサ。
	 * @param outputFileAccessor 出力アクセサ。
	 * @param buffer バッファ。
	 * @param fileInfo 対象のファイル（名前取得用）。
	 * @return コピー実行結果、成功時はnull。
	 */
	private ExecutingResult copyFile(
		StorageAccessor inputFileAccessor,
		StorageAccessor outputFileAccessor,
		byte[] buffer,
		FileInfo fileInfo
		) {

		// A missing input or output accessor fails with code 4 before any stream is opened.
		if((inputFileAccessor == null) || (outputFileAccessor == null))
			return ExecutingResult.createFailedResult(null, 4, null);
		MethodLog.d(String.format(
			"copy %s -> %s",
			inputFileAccessor.getUri(),
			outputFileAccessor.getUri()
			));				// デバッグ確認

		// 入/出力ストリームアクセサ作成
		ExecutingResult result = null;
		InputStreamAccessor istreamAccessor = null;
		try {
			istreamAccessor = inputFileAccessor.createInputStreamAccessor();
		} catch(FileNotFoundException e) {
			result = ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
		}

		// The output stream is attempted even when the input failed. The input-side code 3 is kept
		// over the output-side code 4 when both fail, and any stream that did open is closed
		// below.
		OutputStreamAccessor ostreamAccessor = null;
		try {
			ostreamAccessor = outputFileAccessor.createOutputStreamAccessor(false);
		} catch(FileNotFoundException e) {
			if(result == null)
				result = ExecutingResult.createFailedResult(e, 4, fileInfo.getName());
		}

		// コピー実施
		if(result == null) {

			int length;
			InputStream inputStream = istreamAccessor.getInputStream();
			OutputStream outputStream = ostreamAccessor.getOutputStream();
			// Copies in chunks of at most buffer.length bytes, 512 from backupRestore, until read
			// returns a negative count. A read failure records code 3 and a write failure code 4,
			// and either one stops the loop.
			for(;;) {
				// 読み取り
				try {
					length = inputStream.read(buffer);
				} catch(IOException e) {
					// 読み取り失敗
					result = ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
					break;
				}

				if(length < 0)
					break;			// ファイル終端、正常終了

				// 書き込み
				try {
					outputStream.write(buffer, 0, length);
				} catch(IOException e) {
					// 書き込み失敗
					result = ExecutingResult.createFailedResult(e, 4, fileInfo.getName());
					break;
				}
			}
		}

		// クローズ
		if(istreamAccessor != null)
			istreamAccessor.close();
		if(ostreamAccessor != null)
			ostreamAccessor.close();

		return result;
	}

	//----------------------------------
	// 非同期処理
	//---------------------------------
	//
	@Override
	protected long asyncOperation() {

		// 処理内容に応じて実行
		int type = _r.getType();
		ExecutingResult result;
		// Dispatches on the type set by the factory. Any other value, TYPE_NIL included, becomes
		// code 9 after ExecutingResult.setException(null).
		switch(type) {
		case TYPE_LOAD_FILE:
			result = loadFile();
			break;
		case TYPE_SAVE_FILE:
			result = saveFile();
			break;
		case TYPE_LOAD_LIST:
			result = loadList();
			break;
		case TYPE_AGGREGATE:
			result = aggregate();
			break;
		case TYPE_EXPORT:
			result = exportFiles();
			break;
		case TYPE_DELETE_MARKED_FILES:
			result = deleteMarkedFiles();
			break;
		case TYPE_LOAD_PREFERENCES:
			result = loadPreferences();
			break;
		case TYPE_SAVE_PREFERENCES:
			result = savePreferences();
			break;
		case TYPE_RESTORE:
			result = backupRestore(true);
			break;
		case TYPE_BACKUP:
			result = backupRestore(false);
			break;
		default:
			ExecutingResult.setException(null);
			result = ExecutingResult.createResult(9, null);
			break;
		}
		// The result is stored in _r rather than returned, because the finish listener and
		// startAlertIfNeeded read it from there.
		_r.setResult(result);

		return 1000;
	}


	/**
	 * The listener is notified before super.finish runs, while this fragment and its results in _r
	 * are still available to it.
	 */
	@Override
	protected void finish() {

		// 呼び出し元へ終了を通知
		// リスナが実装されていなければすべき処理が行われないためログを出す
		FragmentActivity activity = getActivity();
		// The activity must implement OnFinishListener; otherwise an error is logged, the dialog
		// still finishes and the caller never sees the result.
		try {
			((OnFinishListener)activity).onFinish(this);
		}
		catch(ClassCastException e) {
			MethodLog.e("クラス(%s)がonFinish(FileLoader)を実装していない", activity.getClass().getName());
		}

		// ダイアログ終了へ
		super.finish();
	}


	/** 必要ならアラートを表示
	 * @param activity アラートを表示するFragmentActivity。
	 * @return アラートコントローラ、表示しない場合はnull。
	 */
	public AlertController startAlertIfNeeded(FragmentActivity activity) {

		// ダイアログ作成
		int type = _r.getType();
		// Needs asyncOperation to have stored a result; a null result would fail at isSucceed.
		ExecutingResult result = _r.getResult();
		String message = null;
		int tag = ActivityDefine.ALERT_TYPE_NIL;
		// A titleResId of -1 means no alert. Each case below opts in by setting a title, and tag
		// stays ALERT_TYPE_NIL unless a case sets it.
		int titleResId = -1;

		Resources resources = activity.getResources();
		AlertController alertController = null;

		if(result.isSucceed()) {
			// リスト読み込み時のみ、ファイル数制限のアラートを出すことがある
			switch(type) {
			case TYPE_EXPORT:
				titleResId = R.string.exportSucceedAlertTitle;
				break;
			case TYPE_LOAD_LIST:
				// On a successful list load this is the only path that can produce an alert.
				// titleResId stays -1, so the generic alert below never replaces it. With the bit
				// clear, a successful list load shows nothing.
				boolean willAddMax = ((_r.getCommandMask() & COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED) != 0);	// 上限チェックをするか
				if(willAddMax) {
					// ファイル数制限を超えていたならアラート表示
					alertController = FileInfoTool.startFileMaxCountAlertIfNeeded(
						activity,
						_r.getFileInfoList()
						);
				}
				break;
			case TYPE_BACKUP:
			case TYPE_RESTORE:
				// Backup and restore take their success title from the id passed to
				// createForBackup or createForRestore.
				titleResId = _r.getSucceedAlertTitle();
				break;

			default:
				break;
			}

		} else {
			// 原因表示メッセージ
			switch(type) {
			case TYPE_LOAD_FILE:
				tag = ActivityDefine.ALERT_TYPE_FILE_LOAD_FAILED;
				titleResId = R.string.loadingAlertFailedTitle;

				break;
			case TYPE_SAVE_FILE:
				tag = ActivityDefine.ALERT_TYPE_FILE_SAVE_FAILED;
				titleResId = R.string.savingAleartFailedTitle;
				break;

			case TYPE_LOAD_LIST:
				titleResId = R.string.loadingAlertFailedTitle;
				break;

			case TYPE_AGGREGATE:
				tag = ActivityDefine.ALERT_TYPE_FILE_AGGREGATE_SAVE_FAILED;
				titleResId = R.string.savingAleartFailedTitle;
				break;

			case TYPE_EXPORT:
				titleResId = R.string.exportFailedAlertTitle;
				break;

			case TYPE_DELETE_MARKED_FILES:
				titleResId = R.string.deleteFailedTitle;
				break;

			case TYPE_RESTORE:
			case TYPE_BACKUP:
				titleResId = _r.getFailedAlertTitle();
				break;

			// 以下の処理で失敗時の処理なし
			case TYPE_LOAD_PREFERENCES:
			// Preferences jobs set no title, so even though a failure message is still built
			// below, no alert appears and null is returned.
			case TYPE_SAVE_PREFERENCES:
				break;
			default:
				break;
			}

			// メッセージ生成
			message = result.createFailedMessage(resources);
		}

		// アラート表示
		if((alertController == null) && (titleResId >= 0)) {

			// An alert is built only when none was started above and a title was chosen. Example:
			// a successful export uses exportSucceedAlertTitle with a null message and tag
			// ALERT_TYPE_NIL.
			alertController = new AlertController();
			alertController.setIntTag(tag);
			alertController.startWithAlertView(
				activity,
				titleResId>=0 ? resources.getString(titleResId) : null,
				message,
				resources.getString(R.string.ok)
				);
		}

		return alertController;
	}

	//=============================================================================
	// staticインターフェイス
	//=============================================================================
	//
	//-------------------
	// フラグメント作成
	//-----------------
	/** FragmentManagerに本クラスのインスタンスがなければ作成、あればnullを返す。*/
	private static AsyncProgressFragment prepareAsyncProgressFragment(FragmentManager fragmentManager) {

		// FragmentManagerから本クラスのインスタンスを列挙して確認
		List<Fragment> fragments = fragmentManager.getFragments();
		// Any instance already in the manager blocks creation, so every factory returns null while
		// a job dialog is present and callers must handle that null.
		if(fragments != null) {
			for(Fragment fragment: fragments) {

				if(fragment instanceof AsyncProgressFragment) {
					// 既にインスタンスがあれば作成しない
					return null;
				}
			}
		}
		// 一つも存在しないため作成

		AsyncProgressFragment fileLoader = new AsyncProgressFragment();
		// prepareResource has to run here, because every factory touches fileLoader._r right
		// afterwards and _r is assigned in resourcePrepared.
		fileLoader.prepareResource();
		fileLoader.setCancelable(false);						// キャンセル不可
		fileLoader.setCanceledOnTouchOutside(false);			// 外側タッチでのキャンセルも不可

		return fileLoader;
	}

	/** 読み込み対応の設定を行う。*/
	private void setupForLoading() {

		_r.setupDialog(R.string.loadingDialogMessage, -1);
	}

	/** 保存/リネーム対応の設定を行う。*/
	private void setupForSaving() {

		_r.setupDialog(R.string.savingDialogMessage, -1);
	}


	/** ファイル読み取りを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileInfoList ファイルリスト。
	 * @param paramFileInfo 読み込むファイル情報。
	 * @param commandMask コマンドマスク。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForFileLoading(
		FragmentManager fragmentManager,
		FileInfoList fileInfoList,
		FileInfo paramFileInfo,
		int commandMask
		) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// Resource setup comes first and dialog text second, the same order every factory follows
		// once prepareAsyncProgressFragment returns an instance.
		fileLoader._r.setupForLoadFile(fileInfoList, paramFileInfo, commandMask);
		fileLoader.setupForLoading();

		return fileLoader;
	}

	/** ファイル書き込みを行う。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileInfoList ファイルリスト。
	 * @param fileInfo 保存するファイル情報。nullの場合は新規作成となる。
	 * @param fileContentResolver 書き込むファイルのコンテンツリゾルバ、nullの場合は名称変更となる。
	 * @param name 保存するファイル名。
	 * @param label 保存するファイルの表示名。
	 * @param forFileController ファイルコントローラからの呼び出しの場合はtrue。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForFileSaving(
		FragmentManager fragmentManager,
		FileInfoList fileInfoList,
		FileInfo fileInfo,
		FileContentResolver fileContentResolver,
		String name,
		String label,
		boolean forFileController
		) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// The boolean becomes COMMAND_MASK_FILE_CONTROLLER or COMMAND_MASK_NIL, which
		// forFileController later tests. A null fileInfo or resolver picks the append or rename
		// path in saveFile.
		fileLoader._r.setupForSaveFile(
			fileInfoList,
			fileInfo,
			fileContentResolver,
			name,
			label,
			(forFileController ? AsyncProgressFragment.COMMAND_MASK_FILE_CONTROLLER : AsyncProgressFragment.COMMAND_MASK_NIL)
			);
		fileLoader.setupForSaving();

		return fileLoader;
	}


	/** ファイルリスト読み込みを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileCategory ファイルカテゴリ。
	 * @param enabledFileMaxCountCheck ファイルの最大数制限を行うかを決定するフラグ、制限を行う場合はtrue、行わない場合はfalse。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForFileListLoading(
		FragmentManager fragmentManager,
		int fileCategory,
		boolean enabledFileMaxCountCheck
		) {

		// The boolean maps to the max-count check bit, which startAlertIfNeeded reads only after a
		// successful list load.
		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// ファイルリストの読み込みであることに関するコマンド
		fileLoader._r.setupForLoadList(
			fileCategory,
			(enabledFileMaxCountCheck ? AsyncProgressFragment.COMMAND_MASK_FILE_INFO_LIST_MAX_COUNT_CHECK_ENABLED : AsyncProgressFragment.COMMAND_MASK_NIL)
			);
		fileLoader.setupForLoading();

		return fileLoader;
	}


	/** 集計を行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param stopState 停止状態インスタンス。
	 * @param hardwareManager ハードウェアをホールドするマネージャー。
	 *	記録が終了するまで待つ。
	 * @param fileInfoList ファイルリスト。
	 * @param label 保存するファイルのラベル。
	 * @param commandMask コマンドマスク。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForAggregating(
		FragmentManager fragmentManager,
		StopState stopState,
		HardwareManager hardwareManager,
		FileInfoList fileInfoList,
		String label,
		int commandMask
		) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// aggregate polls the hardware manager passed here for the record mode and asks it for
		// hardware info. A null fileInfoList makes aggregate succeed without saving a file.
		fileLoader._r.setupForAggregate(stopState, hardwareManager, fileInfoList, label, commandMask);
		fileLoader._r.setupDialog(R.string.aggregatingDialogMessage, -1);

		return fileLoader;
	}


	/** エクスポートを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileInfoList ファイルリスト。
	 * @param selectedFileInfos エクスポート対象のファイル情報列挙。
	 * @param commandMask コマンドマスク。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForExport(
		FragmentManager fragmentManager,
		FileInfoList fileInfoList,
		FileInfo[] selectedFileInfos,
		int commandMask
		) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// All selected files are written into one CSV file, and the progress bar is shown only
		// when there is more than one file to export.
		fileLoader._r.setupForExport(fileInfoList, selectedFileInfos, commandMask);
		fileLoader._r.setupDialog(R.string.exportDialogTitle, R.string.exportDialogMessage);

		return fileLoader;
	}


	/** エクスポートを行うファイルローダー作成（1つのファイルのみ）。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileInfoList ファイルリスト。
	 * @param selectedFileInfo エクスポート対象のファイル情報。
	 * @param fileContentInfo ファイルコンテンツにあるエクスポート項目。
	 * @param commandMask コマンドマスク。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForExport(
		FragmentManager fragmentManager,
		FileInfoList fileInfoList,
		FileInfo selectedFileInfo,
		FileContentInfo fileContentInfo,
		int commandMask
		) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// The single-file form also stores fileContentInfo, which exportFiles reads back from _r
		// and passes to addExportString.
		fileLoader._r.setupForExport(fileInfoList, selectedFileInfo, fileContentInfo, commandMask);
		fileLoader._r.setupDialog(R.string.exportDialogTitle, R.string.exportDialogMessage);

		return fileLoader;
	}


	/** 削除を行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param fileInfoList ファイルリスト。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForMarkedDelete(FragmentManager fragmentManager, FileInfoList fileInfoList) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// Only the list is stored. Which files are removed is decided by their checked state
		// inside that list.
		fileLoader._r.setupForMarkedDelete(fileInfoList);
		fileLoader._r.setupDialog(R.string.deleteDialogTitle, -1);

		return fileLoader;
	}

	/** 環境設定読み込みを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForLoadPreferences(FragmentManager fragmentManager) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		fileLoader._r.setupForLoadPreferences();
		fileLoader._r.setupDialog(R.string.loadingDialogMessage, -1);

		return fileLoader;
	}


	/** 環境設定保存を行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForSavePreferences(FragmentManager fragmentManager) {

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		fileLoader._r.setupForSavePreferences();
		fileLoader._r.setupDialog(R.string.savingDialogMessage, -1);

		return fileLoader;
	}


	/** バックアップ/リストアを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param isRestore リストアのときにはtrue、バックアップのときにはfalse。
	 * @param succeedAlertTitleId 成功時のアラートのタイトルの文字列ID。
	 * @param failedAlertTitleId 失敗時のアラートのタイトルの文字列ID。
	 * @param fileCategories ファイルカテゴリ配列。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	private static AsyncProgressFragment createForBackupRestore(
		FragmentManager fragmentManager,
		boolean isRestore,
		int succeedAlertTitleId,
		int failedAlertTitleId,
		int... fileCategories
		) {

		// A null or empty array is refused before any fragment is created, which keeps
		// backupRestore from dividing by zero categories.
		if((fileCategories == null) || (fileCategories.length == 0)) {
			MethodLog.e("fileCategoriesが空");
			return null;
		}

		AsyncProgressFragment fileLoader = prepareAsyncProgressFragment(fragmentManager);
		if(fileLoader == null)
			return null;

		// The clone keeps later changes to the caller's array from altering the categories the job
		// walks.
		fileLoader._r.setupForBackupRestore(
			fileCategories.clone(),			// 内部保持用配列→複製
			isRestore,
			succeedAlertTitleId,
			failedAlertTitleId
			);
		// Restore shows importDialogTitle, while backup reuses exportDialogTitle as its dialog
		// text.
		fileLoader._r.setupDialog(
			(isRestore ? R.string.importDialogTitle : R.string.exportDialogTitle),
			-1
			);

		return fileLoader;
	}


	/** バックアップを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param succeedAlertTitleId 成功時のアラートのタイトルの文字列ID。
	 * @param failedAlertTitleId 失敗時のアラートのタイトルの文字列ID。
	 * @param fileCategories ファイルカテゴリ配列。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForBackup(
		FragmentManager fragmentManager,
		int succeedAlertTitleId,
		int failedAlertTitleId,
		int... fileCategories
		) {

		// Passes false for isRestore, so backupRestore removes the directory it opens with true
		// before copying.
		return createForBackupRestore(
			fragmentManager,
			false,
			succeedAlertTitleId,
			failedAlertTitleId,
			fileCategories
			);
	}


	/** リストアを行うファイルローダー作成。
	 * @param fragmentManager フラグメントマネージャー。
	 * @param succeedAlertTitleId 成功時のアラートのタイトルの文字列ID。
	 * @param failedAlertTitleId 失敗時のアラートのタイトルの文字列ID。
	 * @param fileCategories ファイルカテゴリ配列。
	 * @return ファイルローダー、作成不可の場合はnull。
	 */
	public static AsyncProgressFragment createForRestore(
		FragmentManager fragmentManager,
		int succeedAlertTitleId,
		int failedAlertTitleId,
		int... fileCategories
		) {

		// Passes true for isRestore, so each category's source is opened with true and the
		// destination created with false before being overwritten.
		return createForBackupRestore(
			fragmentManager,
			true,
			succeedAlertTitleId,
			failedAlertTitleId,
			fileCategories
			);
	}
}
