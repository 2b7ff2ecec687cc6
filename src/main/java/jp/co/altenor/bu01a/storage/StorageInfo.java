/*
 * Holds one storage target: its type, identifying hint, optional StorageAccessor and current
 * MediaState. Static instances are built with hint and accessor fixed; dynamic ones start without
 * an accessor, which can be replaced later. Replacing the accessor recomputes the hint from the
 * accessor's URI. The mount and wait queries all give an answer when no MediaState is set.
 */
package jp.co.altenor.bu01a.storage;

import android.net.Uri;

import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.util.MethodLog;

/**
　外部メディアの情報を保持するためのクラス。<P>

　具体的には、識別文字列、ストレージへのアクセスインスタンス、そしてデバイス状態クラス<P>
　<P>
　★Static、Dynamicについて<P>
	static	StorageAccessor、hintともにnullではない状態で生成される<P>
	dynamic	StorageAccessorが未定義の状態で生成され、後から付け替えられる可能性がある<P>

*/
public class StorageInfo	{
	/**
	 * TYPE_NIL is rejected by createCommon(); only the other three types produce an instance.
	 */
	public static final byte
		TYPE_NIL = 0,
		TYPE_INTERNAL = 1,
		TYPE_SAVE = 2,
		TYPE_EXPORT = 3;


	private MediaState _mediaState;
		// デバイスの状態

	private StorageAccessor _storageAccessor;
		// ファイル操作クラス

	private int _type;
		// ストレージの種類

	private String _hint;
		/*
		識別文字列<P>
		<P>
		Dynamicの場合はStorageAccessorのURIから生成される。<P>
		*/

	private boolean _dynamic;
		// falseに設定されている場合はstatic


	/**
	　コンストラクタ<P>
	*/
	private StorageInfo(byte type,boolean dynamic,String hint,StorageAccessor sa)	{
		_type = type;
		_dynamic = dynamic;
		_hint = hint;
		_storageAccessor = sa;
		}


	/**
		生成<P>
	*/
	private static StorageInfo createCommon(byte type,boolean dynamic,String hint,StorageAccessor sa)	{
		// An unknown type is logged and null is returned, so every factory method can return null.
		if (type != TYPE_INTERNAL && type != TYPE_SAVE && type != TYPE_EXPORT)
			{ MethodLog.e("type%dは不当",type); return null; }

		return new StorageInfo(type,dynamic,hint,sa);
		}


	public static StorageInfo createStatic(byte type,String hint,StorageAccessor sa)	{
		// Static use requires both values, since setStorageAccessor() refuses to change them
		// later.
		if (hint == null || sa == null)
			{ MethodLog.e("hintまたはstorageAccessorがnull"); return null; }

		return createCommon(type,false,hint,sa);
		}

	public static StorageInfo createDynamic(byte type,String hint)	{
		// The accessor starts as null, and the given hint stands until setStorageAccessor()
		// replaces it.
		return createCommon(type,true,hint,null);
		}

	/**
	　ストレージタイプを取得する<P>
	*/
	public int getType()	{
		return _type;
		}


	public boolean isDynamic()	{
		return _dynamic;
		}


	public boolean isStatic()	{
		return !_dynamic;
		}


	/**
	　識別文字列を取得する<P>
	*/
	public String getHint()	{
		return _hint;
		}


	/**
		ファイルアクセス クラスを取得する<P>
		<P>
		Dynamicで未設定の場合はnullを返す<P>
		<P>
		@return	StorageAccessorクラスのインスタンス、またはnull
	*/
	public StorageAccessor getStorageAccessor()	{
		return _storageAccessor;
		}


	/**
		StorageAccessorをセットする<P>
		<P>
		Dynamic時のみ、hintのセット<P>
		<P>
		@param storageAccessor	セットするもの。nullも可
	*/
	public void	setStorageAccessor(StorageAccessor storageAccessor)	{
		if (!_dynamic)	{
			MethodLog.e("staticなStorageInfoにStorageAccessorをセットすることはできない");
			return;
			}

		// A null accessor also clears the hint, so hint lookups stop matching this info.
		_hint = storageAccessor != null ? StorageManager.createHintWithVolumePath(storageAccessor.getUri()) : null;
		_storageAccessor = storageAccessor;
		}


	/**
		Storageが指し示しているメディアのURIを取得する<P>
		<P>
		@return StorageAccessorが未設定の場合はnull
	*/
	public Uri getMediaUri()	{
		// Read once into a local, so the null check and the call use the same accessor.
		StorageAccessor accessor = _storageAccessor;
		return accessor != null ? accessor.getUri() : null;
		}


	/**
	　デバイスの状態クラス（MediaStateクラス）のインスタンスを返す<P>
	<P>
	定義されていないときはnullを返す<P>
	*/
	public MediaState	getMediaState()	{
		return _mediaState;
		}


	public void	setMediaState(MediaState mediaState)	{
		_mediaState = mediaState;
		}


	/**
	　内部状態がMOUNTEDであればtrue<P>
	*/
	public boolean	isMounted()	{
		return _mediaState != null ? _mediaState.isMounted() : false;
		}


	/**
	　内部状態がUNMOUNTEDであればtrue<P>
	*/
	public boolean	isUnmounted()	{
		// With no MediaState this returns true while isMounted() returns false, so both agree
		// there is no usable medium.
		return _mediaState != null ? _mediaState.isUnmounted() : true;
		}


	/**
	　待機が必要な状態であればtrue。デバイスの状態が未定義のときはfalse<P>
	*/
	public boolean isWaitNeeded()	{
		return _mediaState != null ? _mediaState.isWaitNeeded() : false;
		}

	}
