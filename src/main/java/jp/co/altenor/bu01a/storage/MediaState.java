/*
 * Tracks the mount state of one storage medium, keyed by a hint string. Media broadcast Intent
 * actions are mapped to a byte state, and a flag records whether a bad removal was reported. Both
 * setters return true only when the state byte actually changes, so callers can react to
 * transitions alone. Static helpers classify a state byte or compare two of them. A new instance
 * starts at STATE_UNKNOWN with the flag false, since those are the field defaults.
 */
package jp.co.altenor.bu01a.storage;

import android.content.Intent;

/** メディアの状態 <br>
 * <strong>スレッドセーフではない</strong> <br>
 *
 */
public class MediaState {

// static //////////////////////////////////////////////////////////////////////////////////////

	/** 状態：不明 */
	public static final byte STATE_UNKNOWN = 0;

	/** 状態：チェック中 */
	public static final byte STATE_CHECKING = 1;

	/** 状態：マウント済み */
	public static final byte STATE_MOUNTED = 2;

	/** 状態：アンマウント */
	public static final byte STATE_UNMOUNTED = 3;

	/** 状態：アクセス不可 */
	public static final byte STATE_UNACCESABLE = 4;

	/**
	 * A null hint yields null instead of an instance, so every created state has a non-null hint.
	 */
	public static MediaState CreateWithHint(String hint,boolean isExternal){
		if (hint == null){
			return null;
		}
		return new MediaState(hint,isExternal);
	}

// private field ///////////////////////////////////////////////////////////////////////////////

	private String _hint;

	/**
	 * Holds one of the STATE_ constants; the default 0 equals STATE_UNKNOWN.
	 */
	private byte _state;

	/** 正しくないマウント解除が行われていた場合はtrue */
	private boolean _badRemoval;

	/** 外部ストレージか否か */
	private boolean _external;

// private constructor /////////////////////////////////////////////////////////////////////////

	private MediaState(String hint,boolean isExternal){
		_hint = hint;
		_external = isExternal;
	}

// methods /////////////////////////////////////////////////////////////////////////////////////

	public String getHint(){
		return _hint;
	}

	public byte getState(){
		return _state;
	}

	/** メディアが外部ストレージかを取得 <br>
	 * 
	 * @return
	 */
	public boolean isExternal(){
		return _external;
	}

	/** 正しくないマウント解除が行われていた場合の、フラグを取得 <br>
	 * 
	 * @return
	 */
	public boolean isBadRemoval(){
		return _badRemoval;
	}

	/** 状態をマウント済みに設定 <br>
	 * 
	 * @return 状態が変化した場合はtrue
	 */
	public boolean setStateMounted(){
		// The comparison happens before the assignment, so a repeated call reports no change.
		boolean r = (_state != STATE_MOUNTED);
		_state = STATE_MOUNTED;
		return r;
	}

	/** Intentアクション文字列から状態を設定 <br>
	 * 
	 * @param action
	 * @return 状態が変化した場合はtrue
	 */
	public boolean setStateWithIntentAction(String action){
		if (action == null){
			return false;
		}

		byte state = STATE_UNKNOWN;
		boolean isBadRemoval = false;
		// refresh decides whether _badRemoval is overwritten. Eject and unmountable keep the
		// earlier flag, so a bad removal followed by an eject still reports isBadRemoval true.
		boolean refresh = true;
		switch (action){
		case Intent.ACTION_MEDIA_BAD_REMOVAL :
			state = STATE_UNACCESABLE;
			isBadRemoval = true;
			break;
		case Intent.ACTION_MEDIA_CHECKING :
			state = STATE_CHECKING;
			break;
		case Intent.ACTION_MEDIA_EJECT :
			state = STATE_UNMOUNTED;
			refresh = false;
			break;
		case Intent.ACTION_MEDIA_MOUNTED :
			state = STATE_MOUNTED;
			break;
		case Intent.ACTION_MEDIA_UNMOUNTABLE :
			state = STATE_UNACCESABLE;
			refresh = false;
			break;
		// Only eject produces STATE_UNMOUNTED; an unmounted action maps to STATE_UNACCESABLE, so
		// isUnmounted is false after it.
		case Intent.ACTION_MEDIA_UNMOUNTED :
			state = STATE_UNACCESABLE;
			break;
		default :
			// Unlisted actions change nothing, including the bad-removal flag.
			return false;
		}

		if (refresh){
			_badRemoval = isBadRemoval;
		}
		// The flag is already updated even if the state is unchanged. Example: a bad removal while
		// already inaccessible sets the flag but returns false.
		if (_state == state){
			return false;
		}
		_state = state;

		return true;
	}

	/** 現在マウント済みかを取得 <br>
	 *
	 * @return
	 */
	public boolean isMounted(){
		return isMounted(_state);
	}

	/** 現在アンマウント済みかを取得 <br>
	 * 
	 * @return
	 */
	public boolean isUnmounted(){
		return isUnmounted(_state);
	}

	/** 現在ウェイトが必要な状態かを取得 <br>
	 * 
	 * @return
	 */
	public boolean isWaitNeeded(){
		return isWaitNeeded(_state);
	}

// static //////////////////////////////////////////////////////////////////////////////////////

	/** マウント状態が変わったかを取得 <br>
	 * 
	 * @param oldState
	 * @param newState
	 * @return
	 */
	public static boolean isMountStateChanged(byte oldState,byte newState){
		// Only mounted-or-not counts: checking to unmounted gives false, mounted to checking gives
		// true.
		return (isMounted(oldState) != isMounted(newState));
	}

	/** 引数の状態がマウント済みかを取得 <br>
	 * 
	 * @param state
	 * @return
	 */
	public static boolean isMounted(byte state){
		return (state == STATE_MOUNTED);
	}

	/** 引数の状態がアンマウント済みかを取得 <br>
	 * 
	 * @param state
	 * @return
	 */
	public static boolean isUnmounted(byte state){
		return (state == STATE_UNMOUNTED);
	}

	/** 引数の状態がウェイトが必要か否かを取得 <br>
	 * 
	 * @param state
	 * @return
	 */
	public static boolean isWaitNeeded(byte state){
		return (state == STATE_CHECKING);
	}

}
