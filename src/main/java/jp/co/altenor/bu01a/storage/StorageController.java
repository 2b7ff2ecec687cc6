/*
 * Tracks whether the save or export medium can be written, and walks the user through the Android
 * grants needed to make it so. Progress goes to one listener as negative command values or as
 * media state values. create() picks the StorageInfo from StorageManager. Setting a listener
 * registers the instance for media changes and reports the current state; it then either replays a
 * command held while no listener was set or, for save use, starts the chain. requestPermissions()
 * runs a phase loop that stops at each alert or system screen, and onButtonClick(),
 * onActivityResult() and onRequestPermissionsResult() advance the phase and re-enter it until
 * COMMAND_ACCESS_STARTABLE is sent.
 */
package jp.co.altenor.bu01a.storage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.altenor.bu01a.view.system_file_dialog_guide.SystemFileDialogGuideAlertViewCreater;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**
　セーブやエクスポートで使うストレージの情報と状態を管理するためのクラス。<P>
<P>

*/

public class StorageController
	implements StorageManager.OnChangeMediaStateListener {


	/**
		このクラスのOnStorageStateChangeListenerのcommandに送られるコマンドの値
	*/
	public static final int
		COMMAND_PERMISSION_REQUEST = -1,
		COMMAND_ACCESS_STARTABLE = -2,
		COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT = -3,
		COMMAND_INVALID_MEDIA_SELECTION_ALERT = -4,
		COMMAND_SHOW_USB_WAITING_ALERT = -5,
		COMMAND_HIDE_USB_WAITING_ALERT = -6;


	// onActivityResult()で使う
	private static final int
		REQUEST_PERMISSION = 1,
		REQUEST_WRITE_SETTINGS = 2,
		REQUEST_STORAGE_PERMISSION = 3;


	// Alert用のTag
	private static final int
		TAG_WRITE_SETTINGS = 1301,
		TAG_REQUEST_PERMISSIONS = 1302,
		TAG_REQUEST_STORAGE_PERMISSION = 1303,
    TAG_INVALID_MEDIA_SELECTION = 1304;


	/**
	　★状態遷移スロット<P>

	　for_export	フラグ。エクスポート地専用のインスタンスであるかどうかを示す。<P>
			未設定時はセーブ用インスタンス。<P>
			<P>
	　listener_added	フラグ。OnMediaChangeListnerへの自身のaddが済んでいるかどうかを示す。<P>
	*/
	private static final int
		FLAG_FOR_EXPORT = 0x01,
		FLAG_LISTENER_ADDED = 0x02,
		FLAG_USB_WAITING_ALERT_SHOWN = 0x04,
		FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS = 0x08,
		FLAG_PERMISSION_REQUEST_STARTABLE = 0x10;


	/**
		外部メディアが有効であるかを調べる過程を定義。

	*/
	private static final byte
		PHASE_INIT = 0,
		PHASE_CHECK_WRITE_SETTINGS =	2,
		PHASE_REQUEST_WRITE_SETTINGS = 	3,
		PHASE_CHECK_PERMISSIONS = 		4,
		PHASE_REQUEST_PERMISSIONS =		5,
		PHASE_CHECK_STORAGE_PERMISSION = 6,
		PHASE_REQUEST_STORAGE_PERMISSION = 7,
		PHASE_OVER = 					8;


	/**
	 * Holds only the USB waiting alert; non-null means it is on screen, so showUSBWaitingAlert()
	 * opens at most one and hideUSBWaitingAlert() clears it.
	 */
	private AlertController _alertController;

	/**
	 * Single receiver of commands and states; while it is null, sendState() keeps the last command
	 * in _nextCommand instead.
	 */
	private OnStorageStateChangeListner _listener;
	/**
	 * Last media state passed on by changeState(); it starts at 0 and only changes while this
	 * instance is registered with StorageManager.
	 */
	private int _state;
	/**
	 * Bit set of the FLAG_ values, read and written only through getFlag() and setFlag().
	 */
	private int _flags;

	private StorageInfo _storageInfo;
		// 書き出し先メディア情報

	private String[] _permissions;

	/**
	 * Current step of the requestPermissions() loop; it starts at PHASE_INIT and stays at
	 * PHASE_OVER once access has been reported, so startCheckIfNeeded() does not send the request
	 * command again.
	 */
	private byte _phase;

	/**
	 * 0 means nothing is held, which works because every command value is negative; a later
	 * command overwrites an earlier one.
	 */
	private int _nextCommand;
		// リスナー未登録時に保持されたコマンド

	/**
	　セーブ用またはエクスポート用のインスタンスを生成して返す<P>
	<P>
	対象のメディアがなければ生成しない。<P>
	*/
	public static StorageController create(boolean for_export)	{
		StorageManager storage = StorageManager.getStorageManager();

		StorageInfo	info;

		if (for_export)
			info = storage.getExportStorageInfo();
		else
			info = storage.getSaveStorageInfo();

		// Null when StorageManager has no StorageInfo for the requested use, so callers must check
		// the result.
		if (info == null)
			return null;

		return new StorageController(for_export,info);
		}


	/**
	　コンストラクタ<P>
	<P>
	あくまでcreate()メソッドから呼び出される。<P>

	@param for_export	エクスポート用途の場合はtrue

	*/
	private StorageController(boolean for_export,StorageInfo info)	{
		super();

		setFlag(FLAG_FOR_EXPORT,for_export);

		_storageInfo = info;

		AppEnvironment def = AppEnvironment.getDefault();
		// Requests count as available when either manifest permissions or a data writing path can
		// be requested; this flag gates both createPermissions() and
		// checkPermissionRequestStartable().
		setFlag(FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS,def.isManifestPermissionRequestFunctionExists() || def.isDataWritingPathFunctionExists());

		// Must follow the flag above, since the check returns early without it.
		checkPermissionRequestStartable();
		}


	public void finalize() throws Throwable	{
		try	{
			super.finalize();
			}
		catch(Exception e)	{
			throw e;
			}
		finally	{
			// Runs in finally so the listener is removed even when super.finalize() throws.
			setStorageControllerListener(false);
			}
		}


	/**
	　StorageManagerのOnChangeMediaStateListnerへの自身の脱着<P>
	<P>
	@param set	falseのときは外す
	*/
	private void setStorageControllerListener(boolean set)	{
		// Makes add and remove idempotent, so StorageManager never gets this listener twice and is
		// never asked to remove one it does not hold.
		if (set == getFlag(FLAG_LISTENER_ADDED))
			return;			// 変化しないなら何もしない

		StorageManager stmanager = StorageManager.getStorageManager();
		if (set)
			stmanager.addOnChangeMediaStateListener(this);
		else
			stmanager.removeOnChangeMediaStateListener(this);

		setFlag(FLAG_LISTENER_ADDED,set);
		}


	/**
	　フラグの取得<P>
	<P>
	@param mask	調べるフラグマスク値
	@return	成立していればtrue
	*/
	private boolean getFlag(int mask)	{
		// True if any bit of mask is set in _flags.
		return (mask & _flags) != 0;
		}


	public boolean forSave()	{
		return !getFlag(FLAG_FOR_EXPORT);
		}


	public boolean forExport()	{
		return getFlag(FLAG_FOR_EXPORT);
		}


	/**
	　パーミッションリクエストが有効な環境であればtrue<P>
	*/
	private boolean isPermissionRequestFunctionExists()	{
		return getFlag(FLAG_PERMISSION_REQUEST_FUNCTION_EXISTS);
		}


	/**
	 * 権限リクエストを開始可能であるかを返す<P>
	 *
	 * @return 開始可能であればtrue
	 */

	public boolean isPermissionRequestStartale()	{
		// Reflects the last checkPermissionRequestStartable() run that passed its guard.
		return getFlag(FLAG_PERMISSION_REQUEST_STARTABLE);
		}


	/**
	　フラグの設定/解除<P>
	<P>
	@param mask	設定/解除するフラグマスク値
	@param set	falseの時は解除
	*/
	private void setFlag(int mask,boolean set)	{
		if (set)
			_flags |= mask;
		else
			_flags &= ~mask;
		}


	/**
	　利用可能であればtrue
	*/
	public boolean isAccessable()	{
		MediaState mediaState = _storageInfo.getMediaState();
		// Only logged; a null state makes the result below false.
		if (mediaState == null)	{
			MethodLog.d("mediaState null");
			}
		else	{
			MethodLog.d("mediaState.state %d storageAccessor exists:%b",mediaState.getState(),_storageInfo.getStorageAccessor() != null);
			}
		// Only the mounted media state counts, and a dynamic StorageInfo whose accessor is not yet
		// set is never accessible.
		return mediaState != null && mediaState.getState() == MediaState.STATE_MOUNTED && _storageInfo.getStorageAccessor() != null;
		}


	/**
		外部メディアで書き込めない場合に開始可能であるかを調べる<P>

		開始可能メディアがあればtrueをセットする<P>

		@return 開始可能メディアがあるか返す
	*/
	private boolean checkPermissionRequestStartable()	{
		boolean startable = false;

		// Runs only when requests are possible and the medium is not already usable; otherwise the
		// flag keeps its previous value and false is returned.
		if (isPermissionRequestFunctionExists() && !isAccessable())	{
			StorageManager stmanager = StorageManager.getStorageManager();

			MediaState select_media = null;
			// For export, the medium already used for saving is excluded, so it cannot count as a
			// target.
			if (forExport())	{
				StorageInfo saveinfo = stmanager.getSaveStorageInfo();
				select_media = saveinfo != null ? saveinfo.getMediaState() : null;
				}

              Enumeration<MediaState> states = stmanager.getMediaStateManager().getMediaStateEnumeration();
			while (states.hasMoreElements())	{
				MediaState item = states.nextElement();

				// The first mounted external medium other than the excluded one is enough; the
				// test compares identity, and for save use select_media is null, so nothing is
				// excluded.
				if (item.isExternal() && item != select_media && item.isMounted())	{
					startable = true;
					break;
					}
				}
			setFlag(FLAG_PERMISSION_REQUEST_STARTABLE,startable);
			}

		return startable;
		}


	/**
	　状態変化時のコールバックを登録する<P>
	<P>
	nullのときはコールバックを解除する<P>
	<P>
	@param listner	OnStorageStateChangeListnerインターフェース、またはnull
	*/
	public void	setOnStorageStateChangeListener(OnStorageStateChangeListner listner)	{
		_listener = listner;

		// Registration has to happen before changeState(), which ignores states unless
		// FLAG_LISTENER_ADDED is set.
		setStorageControllerListener(listner != null);


		if (_listener != null)	{
			// セットされたなら

			setAlertState(_storageInfo.isWaitNeeded());
			// A missing media state is reported as STATE_UNKNOWN; changeState() sends it only when
			// it differs from _state.
			MediaState media = _storageInfo.getMediaState();
			int	state = media != null ? media.getState() : MediaState.STATE_UNKNOWN;

			changeState(state);


			// A command held while no listener was set is delivered once, and the automatic start
			// below is then skipped.
			int	last_command = _nextCommand;
			if (last_command != 0)	{
				// 何らかの状態が保持されているなら即座に通知する

				_nextCommand = 0;
				sendState(last_command);

				return;
				}


			// For export use nothing further is sent here.
			if (forSave())	{
				// Save use starts the permission chain when the medium is mounted or a
				// writing-path function exists; otherwise the user is asked to insert external
				// media.
				if (state == MediaState.STATE_MOUNTED || AppEnvironment.getDefault().isDataWritingPathFunctionExists())
					startCheckIfNeeded();
				else
				sendState(COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT);
				}
			}
		}


	private void startCheckIfNeeded()	{
		// Only a controller that has not begun the chain sends COMMAND_PERMISSION_REQUEST; later
		// phases are resumed by their own callbacks.
		if (_phase == PHASE_INIT)	{
			sendState(StorageController.COMMAND_PERMISSION_REQUEST);
			}
		}


	/**
		パーミッションやアプリの特殊アクセス権限のリクエスト<P>
		<P>
		<P>
	*/
	public void	requestPermissions(FragmentActivity activity)	{
		// A fresh call starts at the write-settings check; any other phase resumes where the last
		// callback left it.
		switch (_phase)	{
			case PHASE_INIT:
				_phase = PHASE_CHECK_WRITE_SETTINGS;
				break;

			default:
				break;
			}


		// Each case either advances _phase and loops, or shows an alert or system screen and
		// returns; request phases reset _phase to their check phase before leaving, so the grant
		// is verified again when the loop resumes.
		while (true)	{
			switch (_phase)	{
				case PHASE_INIT:
					_phase = PHASE_CHECK_WRITE_SETTINGS;
					break;


				case PHASE_CHECK_WRITE_SETTINGS:
					if (isWriteSettingsEnabled(activity))	{
						// Recorded before moving on; below API level 23, isWriteSettingsEnabled()
						// is always true.
						AppEnvironment.getDefault().setWriteSettingPermissionGranted();
						_phase = PHASE_CHECK_PERMISSIONS;
						}
					else	{
						AlertController alertController = new AlertController();
						// The tag routes the button press to onButtonClick(), which advances only
						// if _phase is still this check phase.
						alertController.setIntTag(TAG_WRITE_SETTINGS);
						alertController.startWithAlertView(activity,R.string.writeSettingsAlertTitle,R.string.writeSettingsAlertMessage,R.string.ok);
						return;		// あとはAlertのボタンから再開
						}
					break;


				case PHASE_REQUEST_WRITE_SETTINGS:
					// Set back to the check phase first, so the REQUEST_WRITE_SETTINGS result
					// re-tests canWrite() instead of assuming the grant.
					_phase = PHASE_CHECK_WRITE_SETTINGS;

					// 自アプリへの書き込み許可設定
					Intent write_intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					write_intent.setData(Uri.parse("package:" + activity.getPackageName()));
					activity.startActivityForResult(write_intent,REQUEST_WRITE_SETTINGS);
					return;		// あとはonActivityResult()から再開


				case PHASE_CHECK_PERMISSIONS:
					// Kept in a field because PHASE_REQUEST_PERMISSIONS, reached only after the
					// alert, passes this same array to the system; null means nothing is missing
					// or requests are unavailable.
					_permissions = createPermissions(activity);
					if (_permissions == null)	{
						_phase = PHASE_CHECK_STORAGE_PERMISSION;
						}
					else	{
						AlertController alertController = new AlertController();
						alertController.setIntTag(TAG_REQUEST_PERMISSIONS);
						alertController.startWithAlertView(activity,R.string.permissionsAlertTitle,R.string.permissionsAlertMessage,R.string.ok);
						return;		// あとはAlertのボタンから再開
						}
					break;


				case PHASE_REQUEST_PERMISSIONS:
					_phase = PHASE_CHECK_PERMISSIONS;

					ActivityCompat.requestPermissions(activity,
						_permissions,REQUEST_PERMISSION);
					return;		// あとはonRequestPermissionResult()から再開


				case PHASE_CHECK_STORAGE_PERMISSION:
					// Skipped when no writing-path function exists or the medium is already
					// usable, for example after a valid folder was chosen in onActivityResult().
					if (!AppEnvironment.getDefault().isDataWritingPathFunctionExists() || isAccessable())	{
						_phase = PHASE_OVER;
						}
					else	{
						AlertController alertController = new AlertController();
						alertController.setIntTag(TAG_REQUEST_STORAGE_PERMISSION);

						Resources resources = activity.getResources();
						// Save use names the sdCard resource and export the usbMemory resource, in
						// both title and message.
						String target = resources.getString(forSave() ? R.string.sdCard : R.string.usbMemory);

						alertController.startWithAlertView(activity,SystemFileDialogGuideAlertViewCreater.create(forSave()),resources.getString(R.string.storagePermissionAlertTitle,target),resources.getString(R.string.storagePermissionAlertMessage,target),resources.getString(R.string.ok));
						return;		// あとはAlertのボタンから再開
						}
					break;


				case PHASE_REQUEST_STORAGE_PERMISSION:
					_phase = PHASE_CHECK_STORAGE_PERMISSION;

					// 書き込み先ディレクトリの選択
					Intent request_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					// The chosen tree comes back through onActivityResult() with
					// REQUEST_STORAGE_PERMISSION, where it is checked and stored.
					activity.startActivityForResult(request_intent,REQUEST_STORAGE_PERMISSION);
					return;		// あとはonActivityResult()から再開


				case PHASE_OVER:
					// Same test as the storage check; if it fails here, _phase goes back to
					// PHASE_INIT and the loop restarts the whole chain from the write-settings
					// check.
					if (isAccessable() || !AppEnvironment.getDefault().isDataWritingPathFunctionExists())	{
						// _phase stays PHASE_OVER, so startCheckIfNeeded() will not start the
						// chain again.
						sendState(COMMAND_ACCESS_STARTABLE);
						return;
						}

					_phase = PHASE_INIT;
					break;


				default:
					return;
				}
			}
		}


	/**
	　Alertの終了時に呼ばれるメソッド<P>
	<P>
	*/
	public void	onButtonClick(AlertController controller,int button_index)	{
		// Each tag advances only while _phase still matches that alert's check phase, so a stale
		// alert cannot skip a step; COMMAND_PERMISSION_REQUEST then goes to the listener.
		switch	(controller.getIntTag())	{
			case TAG_WRITE_SETTINGS:
				if (_phase == PHASE_CHECK_WRITE_SETTINGS)	{
					_phase = PHASE_REQUEST_WRITE_SETTINGS;
					sendState(COMMAND_PERMISSION_REQUEST);
					}
				break;

			case TAG_REQUEST_PERMISSIONS:
				if (_phase == PHASE_CHECK_PERMISSIONS)	{
					_phase = PHASE_REQUEST_PERMISSIONS;
					sendState(COMMAND_PERMISSION_REQUEST);
					}
				break;

			case TAG_REQUEST_STORAGE_PERMISSION:
				if (_phase == PHASE_CHECK_STORAGE_PERMISSION)	{
					_phase = PHASE_REQUEST_STORAGE_PERMISSION;
					sendState(COMMAND_PERMISSION_REQUEST);
					}
				break;

			case TAG_INVALID_MEDIA_SELECTION:
				// For save use the chain resumes with _phase still at
				// PHASE_CHECK_STORAGE_PERMISSION, so the folder guide is shown again; export use
				// stops here.
				if (forSave())	{
					sendState(COMMAND_PERMISSION_REQUEST);
					}
				break;
			}
		}


	/**
		USB待ちアラートの表示状態をセットする<P>
		<P>
		@param waiting	USB待ちアラートの表示状態
	*/
	private void setAlertState(boolean waiting)	{
		// Only a change is reported: true while the flag is clear sets it and sends
		// COMMAND_SHOW_USB_WAITING_ALERT, and a repeated true does nothing.
		if (waiting == getFlag(FLAG_USB_WAITING_ALERT_SHOWN))
			return;

		setFlag(FLAG_USB_WAITING_ALERT_SHOWN,waiting);
		sendState(waiting ? COMMAND_SHOW_USB_WAITING_ALERT : COMMAND_HIDE_USB_WAITING_ALERT);
		}


	/**
	　現在の状態を取得する<P>
	<P>
	Listenerから得られたマウント状態が設定される<P>
	<P>
	<P>
	@return	状態
	*/
	public int getState()	{
		return _state;
		}


	/**
	　SDカード挿入ダイアログを表示する<P>
	<P>
	*/
	public void	startSDCardInsertAlert(FragmentActivity activity)	{
		new AlertController().startWithAlertView(activity,R.string.sdCardMissingAlertTitle,R.string.sdCardMissingAlertMessage,-1,null);
		}


	/**
		書き込みに必要なPermissionsの作成<P>
		<P>
		ただし、パーミッションリクエストが有効でない環境ではnullを返す<P>
		<P>
		対象となるPermissionが無ければnullを返す<P>
		<P>
		@param context	Contextクラスのインスタンス
		@return	対象となるPermissionの配列。対象が無い場合はnull
	*/
	private String[] createPermissions(Context context)	{
		AppEnvironment environment = AppEnvironment.getDefault();

		// Null rather than an empty array, which requestPermissions() reads as nothing to request.
		if (!isPermissionRequestFunctionExists())
			return null;

		List<String> arlist = null;

		String[] requests = environment.createManifestReqestPermissionsIfNeeded();
		// Only permissions not yet granted are kept; the list is created lazily, so the
		// all-granted case returns null.
		for (String permission:requests)	{
			if (ContextCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED)	{
				if (arlist == null)
					arlist = new ArrayList<>();

				arlist.add(permission);
				}
			}

		if (arlist == null)
			return null;

		return arlist.toArray(new String[arlist.size()]);
		}


	/**
	　onRequestPermissionsResultの委託メソッド<P>

	 *
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */

	public void onRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults)	{
		// エクスポート用で許可が取れない項目があれば中断する
			switch (requestCode)	{
				case REQUEST_PERMISSION:
				// For export, any denied result ends the chain without resuming; for save use,
				// denials do not stop it, and requestPermissions() runs again from
				// PHASE_CHECK_PERMISSIONS, which recomputes the still-missing set.
				for (int result:grantResults)	{
					if (result != PackageManager.PERMISSION_GRANTED)	{
						if (!forSave())
							return;

						if (_phase == PHASE_REQUEST_PERMISSIONS)
							break;
						}
					}

				requestPermissions(activity);

				break;
				}
		}


	/**
	 * WRITE_SETTINGSの許可が得られているかを返す<P>
	 *
	 * API Level23未満であれば無条件にtrue<P>
	 *
	 * @param context	Contextクラスのインスタンス
	 * @return 許可があればtrue
	 */
	private boolean isWriteSettingsEnabled(Context context)	{
		// API Level23未満は無条件にtrue
		return	Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				isWriteSettingsEnabled_(context);
		}


	/**
		対象Android端末にWRITE_SETTINGSの許可があるかを返す<P>
		<P>
		@param context	Contextクラスのインスタンス
		@return	許可があればtrue
	*/
	@TargetApi(Build.VERSION_CODES.M)
	private boolean isWriteSettingsEnabled_(Context context)	{
		// Settings.System.canWrite() exists only from API level 23, which isWriteSettingsEnabled()
		// checks before calling this.
		return Settings.System.canWrite(context);
		}


	/**
	　onActivityResultの委託メソッド<P>
	<P>
	<P>
	*/
	public void	onActivityResult(FragmentActivity activity,int requestCode,int resultCode,Intent data)	{
		switch	(requestCode)	{
			case REQUEST_WRITE_SETTINGS:
				// Whatever the result code, the write-settings check runs again, since _phase was
				// reset to PHASE_CHECK_WRITE_SETTINGS.
				requestPermissions(activity);
				break;


			case REQUEST_STORAGE_PERMISSION:
				if (resultCode == Activity.RESULT_OK)	{
					Uri mediaUri = data.getData();
					// Only a selection whose URI path ends with ':' is accepted; any other path is
					// reported as an invalid selection and the chain waits for that alert.
					if (mediaUri.getPath().endsWith(":"))	{
						StorageManager storageManager = StorageManager.getStorageManager();
						if (forExport())	{
							// Export rejects a volume whose hint, built the same way as
							// StorageInfo hints, equals the save medium's hint.
							if (StringTool.equals(StorageManager.createHintWithVolumePath(mediaUri),storageManager.getSaveStorageInfo().getHint()))	{
								sendState(StorageController.COMMAND_INVALID_MEDIA_SELECTION_ALERT);
								return;
								}
							storageManager.setExportMediaUri(mediaUri);
							}
						else	{
							// The URI is stored in Preferences and its read/write grant made
							// persistable before StorageManager is pointed at it.
							Preferences.getDefault().setDataWritingUri(mediaUri);
							activity.getContentResolver().takePersistableUriPermission(mediaUri,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							storageManager.setSaveMediaUri(mediaUri);
							}
						}
					else	{
						sendState(StorageController.COMMAND_INVALID_MEDIA_SELECTION_ALERT);
						return;
						}
					}
				else if (!forSave())	{
					// エクスポート用で選択されなかった場合は再開しない
					return;
					}

				// Re-entering at PHASE_CHECK_STORAGE_PERMISSION re-tests isAccessable(); for save
				// use after a cancel, this shows the guide alert again.
				requestPermissions(activity);
				break;
			}
		}


	/**
		状態の変化を通知する<P>

		内部stateに値が設定される<P>

		listnerがnullの場合はコールバックを送らない<P>

		@param state	状態値
	*/
	private void changeState(int state)	{
		// Ignored entirely while unregistered, so _state is not updated then either; an unchanged
		// state is not sent twice.
		if (state != _state && getFlag(FLAG_LISTENER_ADDED))	{
			_state = state;

			if (_listener != null)
				sendState(state);
			}
		}


	private void sendState(int command)	{
		// Only values accepted by isStateCommand() are held; other values are dropped while no
		// listener is set.
		if (_listener != null)
			_listener.onStorageStateChange(this,command);
		else
			if (isStateCommand(command))
				_nextCommand = command;
		}


	public void	startInvalidMediaSelectionAlert(FragmentActivity activity)	{
		if (activity == null)	{
			// Activityがnullであればスキップ
			return;
			}
		AlertController	alertController = new AlertController();
		alertController.setIntTag(TAG_INVALID_MEDIA_SELECTION);

		Resources resources = activity.getResources();

		boolean save = forSave();
		// The title names the medium this use expects, and the message names the other one.
		int expectedMediaId = save ? R.string.sdCard : R.string.usbMemory;
		int otherMediaId = save ? R.string.usbMemory : R.string.sdCard;
		alertController.startWithAlertView(activity,resources.getString(R.string.invalidMediaSelectAlertTitle,resources.getString(expectedMediaId)),
							resources.getString(R.string.invalidMediaSelectAlertMessage
										,resources.getString(otherMediaId)),
					resources.getString(R.string.ok));
		}


	public void showUSBWaitingAlert(FragmentActivity activity)	{
		// A null activity shows nothing and leaves the field null, so a later call can still open
		// the alert.
		if (_alertController == null && activity != null)	{
			_alertController = new AlertController();
			_alertController.startWithAlertView(activity,new SpinningAlertViewCreater(),R.string.usbMemoryCheckAlertTitle,R.string.usbMemoryCheckAlertMessage,-1);
			}
		}


	public void hideUSBWaitingAlert()	{
		if (_alertController == null)
			return;

		_alertController.hide();
		_alertController = null;
		}


	/**
    Listener系のインターフェースメソッド


	*/


	/**
	OnChangeMediaStateListenerの実装メソッド<P>
	<P>

	@param	manager		StorageManagerクラスのインスタンス
	@param	info		StorageInfoクラスのインスタンス、または未定義のときはnull
	@param	media_state	MediaStateクラスのインスタンス
	@param	previous_state	変化前の状態を示す値
	*/
	@Override
	public void onChangeMediaState(StorageManager manager,StorageInfo info,MediaState media_state,int previous_state)	{
		// A null info hides the USB waiting alert; the startable flag is refreshed before the
		// state is reported, so a listener reading isPermissionRequestStartale() sees the new
		// value.
		setAlertState(info != null && info.isWaitNeeded());

		checkPermissionRequestStartable();

		changeState(media_state.getState());
		}


	/**
		新しい状態がコマンドかどうかを返す<P>

		@param command	調べる状態
		@return	コマンドであればtrue
	*/
	public static boolean isStateCommand(int command)	{
		// Lists the six command values so callers can tell them apart from media state values
		// passed through the same callback.
		switch(command)	{
			case COMMAND_HIDE_USB_WAITING_ALERT:
			case COMMAND_SHOW_USB_WAITING_ALERT:
			case COMMAND_INVALID_MEDIA_SELECTION_ALERT:
			case COMMAND_SHOW_EXTERNAL_MEDIA_INSERT_ALERT:
			case COMMAND_ACCESS_STARTABLE:
			case COMMAND_PERMISSION_REQUEST:
				return true;
			}

		return false;
		}


	/**
	　状態変化時のコールバックインターフェース<P>

	*/
	public interface OnStorageStateChangeListner	{
		/**
			状態変化時のコールバック。

			@param controller	自身のStorageControllerインスタンス
			@param command	状態、またはコマンド<P>
		*/
		public void onStorageStateChange(StorageController controller,int command);
		}

	}
