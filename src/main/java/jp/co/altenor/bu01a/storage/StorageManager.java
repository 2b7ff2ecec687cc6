/*
 * Tracks where the app saves and exports data on Android storage volumes, through one instance
 * created by init and reached with getStorageManager. During init it registers a save and an
 * export StorageInfo in a StorageInfoManager, either from fixed file paths checked against the
 * output of the mount command or from a stored preference URI plus removable external-files
 * directories. When the real file system is used, it then registers a receiver for media
 * broadcasts. Volumes are matched by a hint string taken from a file or content URI path, and
 * mediaConnectionReceived turns broadcasts into MediaState changes, updates the matching
 * StorageInfo and notifies listeners. Directory and file calls go to the accessor of the save or
 * export StorageInfo.
 */
package jp.co.altenor.bu01a.storage;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.lib.io.storage.DocumentStorageAccessor;
import jp.co.altenor.lib.io.storage.FileStorageAccessor;
import jp.co.altenor.lib.io.storage.IStorageFileNameCreater;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**
 * @class	StorageManager
 * @brief	ストレージ管理クラス
 */
public class StorageManager {

	public interface OnChangeMediaStateListener {
		/**
		 * previousState is the byte state read before the change, widened to int; storageInfo is
		 * null when no registered storage has the volume's hint.
		 */
		void onChangeMediaState(StorageManager storageManager, StorageInfo storageInfo, MediaState mediaState, int previousState);
	}

	/**
	 * @brief	ブロードキャストレシーバクラス
	 */
	private static class MediaConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reaches the manager through the static instance, which init assigns before _init
			// registers this receiver.
			_storageManager.mediaConnectionReceived(intent.getAction(), intent.getData());	// メディア接続通知を受け取った。
		}

	}

	/**
	 * The list is created on first add; a null listener is ignored, and the same listener added
	 * twice is notified twice.
	 */
	public void addOnChangeMediaStateListener(OnChangeMediaStateListener listener) {
		if (listener == null) return;
		if (_changeMediaStateListeners == null) {
			_changeMediaStateListeners = new ArrayList<>();
		}
		_changeMediaStateListeners.add(listener);
	}
	/**
	 * Removes only one occurrence per call.
	 */
	public void removeOnChangeMediaStateListener(OnChangeMediaStateListener listener) {
		if (listener == null) return;
		if (_changeMediaStateListeners == null) {
			return;
		}
		_changeMediaStateListeners.remove(listener);
	}
	/**
	 * Listeners are called one after another, in the order they were added, on the caller's
	 * thread.
	 */
	private void callOnChangeMediaStateListener(StorageInfo storageInfo, MediaState mediaState, int previousState) {
		if (_changeMediaStateListeners == null) return;
		for (OnChangeMediaStateListener listener: _changeMediaStateListeners) {
			listener.onChangeMediaState(this, storageInfo, mediaState, previousState);
		}

	}

	public MediaStateManager getMediaStateManager() { return _mediaStateManager; }
	public StorageInfo getSaveStorageInfo() { return _saveStorageInfo; }
	public StorageInfo getExportStorageInfo() { return _exportStorageInfo; }

	public StorageAccessor createUpdatePackageStorageAccessor() {
		// Returns null outside the real file system, or when the export storage has no accessor
		// yet.
		if (!_isRealFileSystem) return null;

		StorageAccessor exportStorageAccessor = _exportStorageInfo.getStorageAccessor();
		if (exportStorageAccessor == null) return null;

		// Opens the file named bu01 with extension apk in the export root, since the directory is
		// null.
		return exportStorageAccessor.openFile(null, "bu01", "apk");
	}

	public void mediaConnectionReceived(String action, Uri uri) {
		// A URI whose path gives no hint, or whose scheme is neither file nor content, is ignored.
		String hint = createHintWithVolumePath(uri);
		if (hint == null) return;

		MediaState mediaState = _mediaStateManager.getCreateMediaState(hint, true);

		// Read before the state is updated, so listeners can compare the old and new states.
		byte previousState = mediaState.getState();	// 変更前の状態取得

		// The storage info and listeners are touched only when the intent action changes the state
		// (true is returned).
		if (mediaState.setStateWithIntentAction(action)) {
			StorageInfo storageInfo = _storageInfoManager.getStorageInfoWithHint(hint);
			if (storageInfo != null) {
				if (storageInfo.isDynamic()) {	// 動的アクセスモード
					if (!mediaState.isMounted()) {	// マウントされていない。
						// Dropping the state and the accessor makes later file calls for this
						// storage return null until a URI is set again through setSaveMediaUri or
						// setExportMediaUri.
						storageInfo.setMediaState(null);
						storageInfo.setStorageAccessor(null);
					}
				} else {	// 固定アクセスモード
					// Fixed storage keeps its accessor when unmounted and only takes the state
					// back when mounted again.
					if (mediaState.isMounted()) {	// マウントされている。
						storageInfo.setMediaState(mediaState);
					}
				}
			}
			callOnChangeMediaStateListener(storageInfo, mediaState, previousState);
		}
	}

	/**
	 * @brief	ファイルアクセスモードのセットアップ
	 */
	private void setupForFile(MediaStateManager mediaStateManager, StorageInfoManager storageInfoManager) {
		AppEnvironment ae = AppEnvironment.getDefault();

		// 内蔵SDカードのセットアップ
		File file = new File(SDCardDirPath);

		// For example, "/storage/sdcard1" gives the hint "sdcard1".
		String hint = createHintWithVolumePath(Uri.fromFile(file));
		StorageAccessor storageAccessor = FileStorageAccessor.create(file);
		storageAccessor.setFileNameCreater(_saveFileNameCreater);
		storageInfoManager.registerStorageInfo(StorageInfo.createStatic(StorageInfo.TYPE_SAVE, hint, storageAccessor));

		// USBドライブのセットアップ (★要再検討)
		Uri uri = Uri.parse(ae.getUsbVolumePath());
		// The USB path comes from AppEnvironment as a URI string, and its path part is used as the
		// root directory.
		file = new File(uri.getPath());
		hint = createHintWithVolumePath(uri);
		storageAccessor = FileStorageAccessor.create(file);
		storageAccessor.setFileNameCreater(_exportFileNameCreater);
		storageInfoManager.registerStorageInfo(StorageInfo.createStatic(StorageInfo.TYPE_EXPORT, hint, storageAccessor));

		// マウントコマンドの実行で状態取得
		int count = storageInfoManager.getStorageInfoCount();
		BufferedReader buffer = null;
		try {
			Process process = Runtime.getRuntime().exec("mount");
			buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s;
			while ((s = buffer.readLine()) != null) {
				MethodLog.d(s);	// debug
				for (int i = 0; i < count; i++) {
					StorageInfo storageInfo = storageInfoManager.getStorageInfoAtIndex(i);
					// Only the first mount line that contains a storage's hint sets its state.
					if (storageInfo.getMediaState() != null) {		// 既に状態がセットされている場合はスルー。
						continue;
					}
					String hntStr = storageInfo.getHint();
					if (s.contains(hntStr)) {
						int type = storageInfo.getType();
						// The second argument is true for every storage type except TYPE_INTERNAL.
						storageInfo.setMediaState(mediaStateManager.setStateMounted(hntStr, type != StorageInfo.TYPE_INTERNAL));
					}
				}
			}
		} catch(Exception e) {
			// On any failure, storages not yet matched keep no media state.
			MethodLog.e("mount: %s", e.toString());
		}
		// Closed outside the try so the reader is released after an exception too.
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException e) {
			}
		}
	}

	private static final String SDCardDirPath = "/storage/sdcard1";

	/**
	 * @brief	ドキュメントファイルアクセスモードのセットアップ
	 */
	private void setupForDocumentFile(MediaStateManager mediaStateManager, StorageInfoManager storageInfoManager, Context context) {
		Preferences prefs = Preferences.getDefault();

		// With no stored URI, saveHint stays null and the save storage is registered without a
		// hint.
		Uri saveUri = prefs.getDataWritingUri();	// 保存用URI取得
		String saveHint = null;	// デフォルトの保存先
		if (saveUri != null) {
			saveHint = createHintWithVolumePath(saveUri);
		}
		MethodLog.d("uri:%s hint:%s", (saveUri != null) ? saveUri : "null", (saveHint != null) ? saveHint : "null");

		StorageInfo savedStorageInfo = StorageInfo.createDynamic(StorageInfo.TYPE_SAVE, saveHint);
		storageInfoManager.registerStorageInfo(savedStorageInfo);
		// The export storage starts with no hint and gets an accessor only through
		// setExportMediaUri.
		storageInfoManager.registerStorageInfo(StorageInfo.createDynamic(StorageInfo.TYPE_EXPORT, null));

		// 動的に変更される可能性のあるストレージのセットアップ
		File[] files = context.getExternalFilesDirs(null);
		for (File file : files) {
			if (file == null) continue;
			if (!Environment.isExternalStorageRemovable(file)) continue;	// 固定外部追加ストレージなのでスルー
			// For example, "/storage/1234-ABCD/Android/data/app/files" gives "1234-ABCD", the same
			// form as the hint from a tree content URI.
			String hint = createHintWithExternalFileDir(file.getAbsolutePath());
			MediaState mediaState = mediaStateManager.getMediaState(hint);	// 作成済みの状態チェック (<- 同名ストレージが存在する場合 (microSD) のための対処)
			if (mediaState == null) {
				mediaState = mediaStateManager.getCreateMediaState(hint, true);
			}
			mediaState.setStateMounted();		// マウント状態にセット (<- 同名ストレージが存在する場合 (microSD) の問題あり)
			// Only the removable volume whose hint equals the saved hint gets an accessor built
			// from the stored URI.
			if (StringTool.equals(saveHint, hint)) {	// 今のところデータ保存先は一つのみなのでこれでOK
				savedStorageInfo.setMediaState(mediaState);
				StorageAccessor storageAccessor = DocumentStorageAccessor.create(context, saveUri);
				storageAccessor.setFileNameCreater(_saveFileNameCreater);
				savedStorageInfo.setStorageAccessor(storageAccessor);
				MethodLog.d("save hint:%s", saveHint);
			}
		}

		// 設定でデータ書き込み先が選ばれているけどメディア接続されていない場合に、一旦、分かりやすくするためにnull化しておく。
		if (!savedStorageInfo.isMounted()) prefs.setDataWritingUri(null);
	}

	/*
	 * Volumeを表すヒント関連処理
	 */

	/**
	 * @brief	URI(Volume)からヒント文字列を作成する。
	 * @param uri URI
	 * @return	ヒント文字列。作成できなかったら、nullを返す。
	 */
	public static String createHintWithVolumePath(Uri uri) {
		// Relies on the static instance for the lazily compiled patterns, so it must run only
		// after init has assigned it. Content example: path "/tree/1234-ABCD:Docs" or
		// "/tree/1234-ABCD%3ADocs" gives "1234-ABCD"; file example: "/storage/emulated/0" gives
		// "emulated/0".
		if (uri == null) return null;

		String hint = null;
		String scheme = uri.getScheme();
		String path = uri.getPath();
		switch (scheme) {
		case "file":
			if (_storageManager._fileRegex == null) {
				_storageManager._fileRegex = Pattern.compile("^\\/storage\\/(.*).*$");
			}
			hint = getMatchingString(_storageManager._fileRegex, path);	// path == "/storage/xxxxxxxxxxxx" の時点でgetMatchingString()で"/files"などが付加されていないことが重要。
			break;
		case "content":
			if (_storageManager._contentRegex == null) {
				_storageManager._contentRegex = Pattern.compile("^\\/tree\\/((?:[0-9]|[A-Z]|[a-z])+\\-(?:[0-9]|[A-Z]|[a-z])+)(?:%3A|\\:).*$");
			}
			hint = getMatchingString(_storageManager._contentRegex, path);
			break;
		default:
			MethodLog.e("スキーム%sには非対応", scheme);
		}
		return hint;
	}
	private static String getMatchingString(Pattern pattern, String path) {
		// Both patterns match the whole path, so replaceFirst("$1") leaves only the captured
		// group; null means no match.
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			return matcher.replaceFirst("$1");
		}
		return null;
	}
	public static String createHintWithExternalFileDir(String path) {
		// A path without an "/Android/" segment under "/storage/" matches nothing and is returned
		// unchanged.
		if (path == null) return null;
		return path.replaceFirst("^\\/storage\\/(.*)\\/Android\\/.*$", "$1");
	}

	/**
	 * @brief	BU01a用初期化処理
	 * @param context アプリコンテキスト
	 * @param isRealFileSystem 実ファイルシステムを使用するか
	 */
	private void _init(Context context, boolean isRealFileSystem) {
		_context = context;
		_isRealFileSystem = isRealFileSystem;
		AppEnvironment ae = AppEnvironment.getDefault();
		// Created first because StorageInfoManager.create takes the save namer.
		_saveFileNameCreater = new SaveFileNameCreater();
		_exportFileNameCreater = new ExportFileNameCreater();

		MediaStateManager mediaStateManager = new MediaStateManager();
		StorageInfoManager storageInfoManager = StorageInfoManager.create(mediaStateManager, _saveFileNameCreater);
		if (isRealFileSystem) {
			int style = ae.getStorageAccessorStyle();
			// A style other than 1 or 2, or style 2 before Android 5.0, registers nothing here, so
			// both lookups below depend only on what StorageInfoManager.create registered.
			switch (style) {
			case 1:	// レガシー状態
				setupForFile(mediaStateManager, storageInfoManager);
				break;
			case 2:	// ドキュメントファイル状態
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					setupForDocumentFile(mediaStateManager, storageInfoManager, context);	// Version 5.0以上
				}
				break;
			}
			_saveStorageInfo = storageInfoManager.getStorageInfoWithType(StorageInfo.TYPE_SAVE);
			_exportStorageInfo = storageInfoManager.getStorageInfoWithType(StorageInfo.TYPE_EXPORT);
		} else {
			// Without the real file system the internal storage is used for saving, and the export
			// storage stays null, so export calls return null.
			_saveStorageInfo = storageInfoManager.getStorageInfoWithType(StorageInfo.TYPE_INTERNAL);
		}

		// Set after setup because the setup methods work on the local managers, while broadcast
		// handling and setMediaUri read these fields.
		_mediaStateManager = mediaStateManager;
		_storageInfoManager = storageInfoManager;

		if (_isRealFileSystem) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Only broadcasts with file-scheme data are delivered to the receiver.
			filter.addDataScheme(ContentResolver.SCHEME_FILE);
			context.registerReceiver(new MediaConnectionReceiver(), filter);
		}
	}

	private boolean isSame(Uri uri, Uri tgr) {
		// Two null URIs count as the same; otherwise equals decides.
		if (uri == tgr) return true;
		if ((uri != null) && (tgr != null) && (uri.equals(tgr))) return true;
		return false;
	}

	/**
	 * @brief	動的ストレージ操作モードのストレージにURIをセットする。
	 * @param storageInfo ストレージ情報
	 * @param uri URI(null可能)
	 * @return	セットしたらtrue、セットしなかったらfalseを返す。
	 */
	private boolean setMediaUri(StorageInfo storageInfo, Uri uri, IStorageFileNameCreater fileNameCreater) {
		// Fixed storage cannot be retargeted, so false is returned.
		if ((storageInfo == null) || (!storageInfo.isDynamic())) return false;
		// Setting the URI already in use returns true without checking the volume again.
		if (isSame(uri, storageInfo.getMediaUri())) return true;

		String hint = createHintWithVolumePath(uri);	// URIからヒント文字列を生成する
		MediaState mediaState = _mediaStateManager.getMediaState(hint);	// 対応する状態を取得
		// The volume must already have a media state, from the setup scan or a broadcast;
		// otherwise the storage stays unchanged and false is returned.
		if (mediaState != null) {
			StorageAccessor storageAccessor = DocumentStorageAccessor.create(_context, uri);	// DocumentFileAccessorを生成して、
			// The new accessor is kept only if its target exists; on failure the previous state
			// and accessor remain.
			if (storageAccessor.exists()) {	// 成功するかチェック
				storageAccessor.setFileNameCreater(fileNameCreater);
				storageInfo.setMediaState(mediaState);
				storageInfo.setStorageAccessor(storageAccessor);
				return true;
			}
		}
		return false;
	}

	/**
	 * @brief	データ保存先URIをセットする。
	 * @param uri データ保存先のURI
	 * @return	セットしたらtrue、セットしなかったらfalseを返す。
	 */
	public boolean setSaveMediaUri(Uri uri) {
		return setMediaUri(_saveStorageInfo, uri, _saveFileNameCreater);
	}
	/**
	 * @brief	エクスポート先URIをセットする。
	 * @param uri エクスポート先のURI
	 * @return	セットしたらtrue、セットしなかったらfalseを返す。
	 */
	public boolean setExportMediaUri(Uri uri) {
		return setMediaUri(_exportStorageInfo, uri, _exportFileNameCreater);
	}

	private StorageAccessor getStorageAccessor(boolean isExport) {
		// Returns null when the chosen storage info was never registered or has no accessor.
		StorageInfo storageInfo = (isExport) ? _exportStorageInfo : _saveStorageInfo;
		return (storageInfo != null) ? storageInfo.getStorageAccessor() : null;
	}

	/**
	 * Returns null when the selected storage has no accessor; the same holds for the three methods
	 * below.
	 */
	public StorageAccessor openDirectory(boolean isExport, String directory) {
		StorageAccessor storageAccessor = getStorageAccessor(isExport);
		if (storageAccessor == null) return null;
		return storageAccessor.openDirectory(directory);
	}

	public StorageAccessor createDirectory(boolean isExport, String directory) {
		StorageAccessor storageAccessor = getStorageAccessor(isExport);
		if (storageAccessor == null) return null;
		return storageAccessor.createDirectory(directory);
	}

	public StorageAccessor openFile(String directory, String fileName, String extension, boolean isExport) {
		StorageAccessor storageAccessor = getStorageAccessor(isExport);
		if (storageAccessor == null) return null;
		return storageAccessor.openFile(directory, fileName, extension);
	}

	public StorageAccessor createFile(String directory, String fileName, String extension, boolean isExport) {
		StorageAccessor storageAccessor = getStorageAccessor(isExport);
		if (storageAccessor == null) return null;
		return storageAccessor.createFile(directory, fileName, extension);
	}

	public static boolean init(Context context, boolean isRealFileSystem) {	// <- テスト時などにfalseにすると良い。
		// Only the first call creates the instance; later calls return false and ignore their
		// arguments.
		if (_storageManager != null) return false;
		_storageManager = new StorageManager();
		_storageManager._init(context, isRealFileSystem);
		return true;
	}

	public static StorageManager getStorageManager() {
		return _storageManager;
	}

	/**
	 * The single instance, also read by the static hint methods and the broadcast receiver.
	 */
	private static StorageManager _storageManager = null;

	private boolean _isRealFileSystem;
	private Context _context;
	private MediaStateManager _mediaStateManager;
	private StorageInfoManager _storageInfoManager;
	private StorageInfo _saveStorageInfo;
	private StorageInfo _exportStorageInfo;
	private SaveFileNameCreater _saveFileNameCreater;			// セーブ用ファイル命名器
	private ExportFileNameCreater _exportFileNameCreater;		// エクスポート用ファイル命名器

	/**
	 * Compiled on first use by createHintWithVolumePath and reused afterwards.
	 */
	private Pattern _fileRegex;
	private Pattern _contentRegex;
	/**
	 * Null until the first listener is added.
	 */
	private List<OnChangeMediaStateListener> _changeMediaStateListeners;
}
