package jp.co.altenor.bu01a.storage;

import android.net.Uri;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/** メディアの状態管理 <br>
 * <strong>スレッドセーフではない</strong> <br>
 * 
 *
 */
public class MediaStateManager {

// private field ///////////////////////////////////////////////////////////////////////////////

	private Dictionary<String,MediaState> _dict = new Hashtable<String,MediaState>();

// methods /////////////////////////////////////////////////////////////////////////////////////

	/** 状態列挙を取得 <br>
	 * 
	 * @return Enumeration\<MediaState>
	 */
	public Enumeration<MediaState> getMediaStateEnumeration(){
		// Hashtable gives no defined order for this enumeration.
		return _dict.elements();
	}

	/** メディア状態を取得 <br>
	 * 
	 * @param hint ヒント文字列
	 * @return
	 */
	public MediaState getMediaState(String hint){
		// Hashtable.get throws on a null key, hence this check.
		if (hint == null){
			return null;
		}
		return _dict.get(hint);
	}

	/** メディア状態を取得、無い場合は作成する <br>
	 * 
	 * @param hint
	 * @param isExternal
	 * @return
	 */
	public MediaState getCreateMediaState(String hint,boolean isExternal){
		if (hint == null){
			return null;
		}

		MediaState r = _dict.get(hint);
		if (r == null){
			// This is non-null because hint was already checked, and Hashtable.put would throw on
			// a null value.
			r = MediaState.CreateWithHint(hint,isExternal);
			_dict.put(hint,r);
		}
		return r;
	}

	/** 外部メディアの状態を設定 <br>
	 * 
	 * @param hint
	 * @param action
	 * @return
	 */
	public MediaState setExternalState(String hint,String action){
		// A null action returns before any entry is made. Any other action, even an unrecognised
		// one, creates an entry first.
		if (action == null){
			return null;
		}

		MediaState r = getCreateMediaState(hint,true);
		if (r == null){
			return null;
		}
		// The change flag is dropped. Callers that need it must compare states themselves.
		r.setStateWithIntentAction(action);
		return r;
	}

	/** 状態をマウント済みに設定 <br>
	 * 
	 * @return
	 */
	public MediaState setStateMounted(String hint,boolean isExternal){
		MediaState r = getCreateMediaState(hint,isExternal);
		if (r == null){
			return null;
		}

		r.setStateMounted();
		return r;
	}

	/** 状態を取得 <br>
	 * 
	 * @param hint
	 * @return
	 */
	public MediaState getStateWithHint(String hint){
		if (hint == null){
			return null;
		}
		return _dict.get(hint);
	}

// static //////////////////////////////////////////////////////////////////////////////////////

	/** /storage/ 配下の相対パスを取得 <br>
	 * 
	 * つまり /storage/ 以降の部分を返す <br>
	 * 
	 * @param uri
	 * @return 相対パス、ヌルの場合は未対応のパス
	 */
	public static String createHint(Uri uri){
		String r = null;

		if (uri != null){
			String path = uri.getPath();
			if ((path != null) && path.startsWith("/storage/")){
				// 9 is the length of "/storage/". Example: "/storage/emulated/0" gives
				// "emulated/0", and "/storage/" alone gives "".
				r = path.substring(9);
			}
		}

		return r;
	}

}
