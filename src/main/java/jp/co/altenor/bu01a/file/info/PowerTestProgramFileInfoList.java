/*
 * Extends the user-file list for the power-test program category with read-only entries shipped as
 * app assets. create() parses the asset list once. The same entries are appended at construction
 * and again after every loadList, because a base reload clears the whole catalogue. Static entries
 * load their .json and .dat from the asset directory. Renaming and writing them is refused with
 * code 9, while the base removeFiles and saveList already skip them.
 */
package jp.co.altenor.bu01a.file.info;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.lib.io.InputStreamTool;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 * 
 * PowerTestProgramFileInfoList
 *
 * パワーテストのプログラムファイルのリスト。ユーザーのファイルはEntityFileInfoListと同じ、
 * 加えてアセットのリスト（list.json、{"list":[{"identifier":識別子, FileInfoのJSON}...]}）にある
 * 静的なファイルを持つ。静的なファイルの内容はリストと同じディレクトリの<識別子>.jsonと<識別子>.dat。
 *
**************************************************************************/

public class PowerTestProgramFileInfoList extends EntityFileInfoList
{
	/**
	 * アセットにある静的なファイルの情報
	 */
	private static class StaticFileInfo extends EntityFileInfo
	{
		StaticFileInfo(int identifier, JSONObject json)
		{
			// Reads the same fields with the same defaults as EntityFileInfo.create; only isStatic
			// differs.
			super(identifier, json.optString(JSON_KEY_NAME), json.optString(JSON_KEY_LABEL),
				json.optLong(JSON_KEY_CREATION), json.optInt("statusBits"));
		}

		@Override
		public boolean isStatic()
		{
			return true;
		}
	}



	private AssetManager _assets;
	private String _assetDirectory;		//アセットのディレクトリ
	private StaticFileInfo[] _staticFileInfos;



	private PowerTestProgramFileInfoList(AssetManager assets, String assetDirectory, StaticFileInfo[] staticFileInfos)
	{
		super(AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST);

		_assets = assets;
		_assetDirectory = assetDirectory;
		_staticFileInfos = staticFileInfos;

		// Static entries are present from construction, before any list.txt is read.
		appendStaticFileInfos();
	}



	/**
	 * アセットのリストから生成する
	 *
	 * @return	インスタンス。null=リストが読めない
	 */
	public static PowerTestProgramFileInfoList create(Resources resources, String assetPath)
	{
		AssetManager assets = resources.getAssets();

		try
		{
			InputStream stream = assets.open(assetPath);
			// The asset must be an object whose "list" array has an integer "identifier" in every
			// element. A missing key or an unreadable asset throws, and create logs the problem
			// and returns null.
			JSONArray array = new JSONObject(InputStreamTool.readAsString(stream)).getJSONArray("list");
			StaticFileInfo[] fileInfos = new StaticFileInfo[array.length()];

			for (int idx = 0; idx < fileInfos.length; ++idx)
			{
				JSONObject json = array.getJSONObject(idx);

				fileInfos[idx] = new StaticFileInfo(json.getInt("identifier"), json);
			}

			// The directory keeps everything up to and including the last '/'; for example,
			// "programs/list.json" gives "programs/". A path with no '/' gives an empty prefix,
			// because lastIndexOf returns -1.
			return new PowerTestProgramFileInfoList(assets, assetPath.substring(0, assetPath.lastIndexOf('/') + 1), fileInfos);
		}
		catch (IOException | JSONException e)
		{
			MethodLog.e("アセット%sが読めない", assetPath);
			return null;
		}
	}



	private void appendStaticFileInfos()
	{
		for (StaticFileInfo fileInfo : _staticFileInfos)
		{
			// Each entry goes through the same setup as a loaded user entry, so its creation text
			// is prepared the same way.
			setupFileInfo(fileInfo, prepareCreationTextHash(), fileInfo.getCreation());
			appendFileInfo(fileInfo);
		}
	}



	@Override
	public PowerTestProgramFileInfoList getPowerTestProgramFileInfoList()
	{
		return this;
	}



	@Override
	public ExecutingResult loadList(StorageAccessor storageAccessor, boolean forcedReload)
	{
		ExecutingResult result = super.loadList(storageAccessor, forcedReload);

		// The static entries are appended whatever the base result was, because a base reload
		// clears all entries, static ones included.
		appendStaticFileInfos();

		return result;
	}



	@Override
	public ExecutingResult renameFile(FileInfo fileInfo, String name, String label)
	{
		if (fileInfo.isStatic())
		{
			return ExecutingResult.createResult(9, fileInfo.getName());
		}

		return super.renameFile(fileInfo, name, label);
	}



	@Override
	protected ExecutingResult writeFile(FileInfo fileInfo, FileContentResolver resolver, boolean listChanged)
	{
		if (fileInfo.isStatic())
		{
			return ExecutingResult.createResult(9, fileInfo.getName());
		}

		return super.writeFile(fileInfo, resolver, listChanged);
	}



	@Override
	public ExecutingResult loadFile(StorageAccessor storageAccessor, FileContentResolver contentResolver,
		FileInfo fileInfo, ExportBuilder exportBuilder)
	{
		if (fileInfo.isStatic() != true)
		{
			return super.loadFile(storageAccessor, contentResolver, fileInfo, exportBuilder);
		}

		if (contentResolver == null)
		{
			contentResolver = FileContentResolver.createForLoad(getCategory(), exportBuilder);
		}

		// Each asset path is the asset directory, the identifier and a dot, followed by the
		// extension, so both content files sit beside the list asset.
		String path = _assetDirectory + fileInfo.createStringIdentifier() + ".";

		try
		{
			JSONObject json = new JSONObject(InputStreamTool.readAsString(_assets.open(path + AppDefine.JSON_FILE_EXTENSION)));
			DataInputStream stream = new DataInputStream(_assets.open(path + AppDefine.BINARY_FILE_EXTENSION));
			boolean loaded = contentResolver.load(json, stream);

			stream.close();

			if (loaded)
			{
				return ExecutingResult.createSucceedResult(contentResolver);
			}
		}
		catch (IOException | JSONException e)
		{
			// The exception is recorded on ExecutingResult, and the call then falls through to
			// code 3, the same result as a resolver that fails to load.
			ExecutingResult.setException(e);
		}

		return ExecutingResult.createResult(3, fileInfo.getName());
	}
}
