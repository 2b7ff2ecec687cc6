/*
 * Captures, once per process, properties of the running OS and device as bit flags, plus a storage
 * accessor style and a USB volume path. The constructor decides all of them from the API level and
 * the model string. initDefault builds the shared instance from the device model only if none
 * exists, and getDefault returns it, which is null before initDefault. The write-settings flag is
 * the only value that can change afterwards, through setWriteSettingPermissionGranted.
 */
package jp.co.altenor.bu01a;

import android.Manifest;
import android.os.Build;

import jp.co.altenor.lib.lang.StringTool;

/**
 * 実行環境に応じた条件を保持する.
 * 
 *
 */
public class AppEnvironment {

	/** Manifestにパーミッション要求機能が存在するかのフラグ */
	private final static int IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS = 1;
	/** Setting.System.WRITE_SETTINGSパーミッションが付与されているフラグ */
	private final static int IS_WRITE_SETTING_PERMISSION_GRANTED = 2;
	/** DataWritingPath の考え方が採用済みかどうかのフラグ */
	private final static int IS_DATA_WRITING_PATH_FUNCTION_EXISTS = 4;
	/** 時刻制御が特別に許可された端末であることのフラグ */
	private final static int IS_TIMEDATE_CONTROL_ENABLED = 8;

	/** フラグ */
	private int _flags;

	/** ストレージアクセサのスタイル */
	private int _storageAccessorStyle;

	/**
	 * USBメモリのパス
	 */
	private String _usbVolumePath;

	/** デフォルト環境 */
	private static AppEnvironment _default;


	/**
	 * コンストラクタ.
	 * @param model	モデル名。
	 */
	public AppEnvironment(final String model) {

		// OSバージョンが 5.1 (Api version 22)
		//                LMP_MR1
		_storageAccessorStyle = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) ? 2 : 1;

		// OSバージョンが 6.0になったか (Api version 23)
		//                   M
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// マニュフェストファイルでパーミッション要求する必要あり
			setFlag(IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS, true);
		} else {
			// 6.0未満ではパーミッション付与済み扱い
			setFlag(IS_WRITE_SETTING_PERMISSION_GRANTED, true);
		}

		// From API 21 the data-writing-path flag is set; below that it stays clear.
		setFlag(IS_DATA_WRITING_PATH_FUNCTION_EXISTS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		// Time-date control is enabled only when the model matches one exact string.
		setFlag(IS_TIMEDATE_CONTROL_ENABLED, StringTool.equals(model, "TVE1001I"));

		// The USB volume path follows the same API 21 threshold as the data-writing-path flag.
		_usbVolumePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				"file:///storage/usbdisk" : "file:///storage/usbcard1";
	}


	private boolean getFlag(int flag) {
		// Each flag is a distinct power of two, so masking tests a single bit; for example, with
		// flags 5 bits 1 and 4 are set, so the write-settings bit 2 reads false.
		return (flag & _flags) != 0;
	}

	private void setFlag(int flag, boolean value) {

		// Setting ORs the bit in and clearing ANDs with its complement, so other bits are left
		// untouched.
		if (value)
			_flags = _flags | flag;
		else
			_flags = _flags & ~flag;
	}


	/**
	 * Manifestファイルでパーミッション要求する必要があるかどうかを調べる.
	 * @return	Manifestファイルでパーミッション要求の必要があればtrue
	 */
	public boolean isManifestPermissionRequestFunctionExists() {

		return getFlag(IS_MANIFEST_PERMISSION_REQUEST_FUNCTION_EXISTS);
	}


	/**
	 * Manifestファイルで要求するパーミッションの配列を生成する.
	 * OSバージョンに応じて配列を返す。
	 * @return	必要ならpermission配列、要らなければ空配列
	 */
	public String[] createManifestReqestPermissionsIfNeeded() {

		String[] permissions;
		// Below API 23 an empty array is returned, so the result is never null.
		if (isManifestPermissionRequestFunctionExists()) {
			permissions = new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};
		} else {
			// パーミッション取得の必要なし
			permissions = new String[0];
		}

		return permissions;
	}


	/**
	 * DataWritingPath の考え方が採用済みであるかどうかのフラグを取得する。
	 * @return	採用済みであれば true
	 */
	public boolean isDataWritingPathFunctionExists() {
		return getFlag(IS_DATA_WRITING_PATH_FUNCTION_EXISTS);
	}


	/**
	 * 時刻制御が特別に許可された端末であることを返す.
	 * @return	特別に許可された端末であればtrue
	 */
	public boolean isTimeDateControlEnabled() {
		return getFlag(IS_TIMEDATE_CONTROL_ENABLED);
	}


	/**
	 * WRITE_SETTINGパーミッション付与済みかどうかを調べる.
	 * @return	WRITE_SETTINGパーミッションが付与済みであれば、true。
	 */
	public boolean isWriteSetingPermissionGranted() {
		return getFlag(IS_WRITE_SETTING_PERMISSION_GRANTED);
	}

	/**
	 * パーミッション付与済みにする.
	 */
	public void setWriteSettingPermissionGranted() {
		// From API 23 the constructor leaves this bit clear, so screen-timeout writes stay off
		// until this is called; below 23 it is already set.
		setFlag(IS_WRITE_SETTING_PERMISSION_GRANTED, true);
	}


	/**
	 * ストレージアクセサのスタイルを取得する.
	 * @return	ストレージアクセサのスタイル
	 */
	public int getStorageAccessorStyle() {
		return _storageAccessorStyle;
	}


    /**
     * USBボリュームのカレントパスを取得
     * @return  USBボリュームのカレントパス
     *          file:///storage/usbcard1 形式。
     */
    public String getUsbVolumePath() {
        return _usbVolumePath;
    }


	/**
	 * デフォルト環境を取得する.
	 * @return	デフォルト環境
	 */
	public static AppEnvironment getDefault() {
		return _default;
	}

	/**
	 * 今の環境を保持するデフォルト環境を未生成なら生成する.
	 */
	public static void initDefault() {
		if (_default == null) {
			// Repeated calls keep the first instance, so the flags reflect the model and OS seen
			// at the first call.
			_default = new AppEnvironment(Build.MODEL);
		}
	}
}
