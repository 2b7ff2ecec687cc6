/*
 * Keeps the list of StorageInfo entries, at most one per type, and looks them up by type,
 * MediaState identity, hint or index. Creation adds the internal storage entry, built from the
 * external storage directory, and marks its path as mounted in the MediaStateManager. Other
 * entries are added through registerStorageInfo(), which refuses duplicates and repeated types.
 */
package jp.co.altenor.bu01a.storage;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.lib.io.storage.FileStorageAccessor;
import jp.co.altenor.lib.io.storage.IStorageFileNameCreater;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

public class StorageInfoManager	{
	private List<StorageInfo> _infos;

	/**
	 コンストラクタ<P>

	 @param	media_manager		MediaStateManagerクラスのインスタンス
	 @param	file_name_creater	デフォルトのIStorageFileNameCreaterクラスのインスタンス
	 */
	private StorageInfoManager(MediaStateManager media_manager,IStorageFileNameCreater file_name_creater)	{
		super();

		_infos = new ArrayList<>(3);

		// InternalStrageのStorageInfo
		{
			File file = Environment.getExternalStorageDirectory();
			// The hint is also the key given to setStateMounted(), and the MediaState it returns
			// is attached, so getStorageInfoWithMediaState() finds this entry by that object.
			String path = StorageManager.createHintWithVolumePath(Uri.fromFile(file));
			FileStorageAccessor accessor = FileStorageAccessor.create(file);
			accessor.setFileNameCreater(file_name_creater);

			StorageInfo info = StorageInfo.createStatic(StorageInfo.TYPE_INTERNAL,path,accessor);

			info.setMediaState(media_manager.setStateMounted(path, false));
			_infos.add(info);
			}
		}


	/**
	 * インスタンスの生成<P>
	 * @param	media_manager		MediaStateManagerクラスのインスタンス
	 * @param	file_name_creater	デフォルトのIStorageFileNameCreaterクラスのインスタンス
	 */
	public static StorageInfoManager create(MediaStateManager media_manager,IStorageFileNameCreater file_name_creater)	{
		// A null manager gives null; file_name_creater is passed on unchecked.
		if (media_manager == null)
			return null;

		return new StorageInfoManager(media_manager,file_name_creater);
		}


	protected void registerStorageInfo(StorageInfo info)	{
		if (info == null)
			{ MethodLog.e("infoがnull"); return; }

		int type = info.getType();
		// Rejects both the same object and any other entry of the same type, so
		// getStorageInfoWithType() has at most one match.
		for (StorageInfo item : _infos)
			if (item == info || type == item.getType())
				{ MethodLog.e("infoは登録済み、または登録済みのものとtypeが同じ"); return; }

		_infos.add(info);
		}


	/**
	 * StorageInfoを返す
	 * @param	type	タイプ
	 * @return タイプ一致のStorageInfoインスタンス。対象が無い場合はnull
	 */

	public StorageInfo getStorageInfoWithType(int type)	{
		for (StorageInfo item : _infos)	{
			if (type == item.getType())
				return item;
			}

		return null;
		}


	/**
		MediaStateクラスのインスタンスがセットされたStorageInfoを返す<P>

		@param	media_state	有効であれば、そのMediaStateクラスのインスタンス
		@return StorageInfoが登録されていればそのインスタンス。無い場合はnull
	*/
	public StorageInfo getStorageInfoWithMediaState(MediaState media_state)	{
		if (media_state == null)
			{ MethodLog.e("mediaStateがnull"); return null; }

		// Matches by reference, not by equals().
		for (StorageInfo item : _infos)
			if (media_state == item.getMediaState())
				return item;

		return null;
		}


	/**
		hintを元にStorageInfoを返す<P>

		@param hint	ヒント文字列
		@return ヒント文字列が有効で、一致するものがあればStorageInfoインスタンス。無い場合はnull
	*/
	public StorageInfo getStorageInfoWithHint(String hint)	{
		// Null or empty hints never match, not even a dynamic entry whose hint was cleared.
		if (StringTool.isEmpty(hint))
			return null;

		for (StorageInfo item : _infos)
			if (StringTool.equals(hint,item.getHint()))
				return item;

		return null;
		}


	public int getStorageInfoCount()	{
		return _infos.size();
		}


	/**
		インデックスを指定してStorageInfoを取得する<P>

		@param index StorageInfoのインデックス
		@return StorageInfoを返す。範囲外の場合はnull
	*/
	public StorageInfo getStorageInfoAtIndex(int index)	{
		StorageInfo result = null;

		// An out-of-range index is caught and yields null instead of throwing.
		try {
			result = _infos.get(index);
			} catch (Exception e)
			{}
		return result;
		}

	}
