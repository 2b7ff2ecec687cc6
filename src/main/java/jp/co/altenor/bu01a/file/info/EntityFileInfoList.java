/*
 * Keeps the catalogue of user files for one file category in memory and mirrors it to list.txt in
 * the mode's storage directory. loadList fills the catalogue once and then serves it from memory
 * until a forced reload. appendFile, renameFile and removeFiles change the in-memory entries and
 * then rewrite list.txt through saveList; appendFile and renameFile undo their in-memory change if
 * that fails. writeFile stores a resolver's .json and then its .dat, and loadFile reads both back
 * into a resolver created for the category.
 */
package jp.co.altenor.bu01a.file.info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.lib.io.LineReader;
import jp.co.altenor.lib.io.TextWriter;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 * 
 * EntityFileInfoList
 *
 * 保存ストレージの<モードのディレクトリ>にあるファイルのリスト。
 * list.txtは1ファイル1行で「識別子<TAB>FileInfo.createJSON()」、
 * ファイルの内容は<識別子>.jsonと<識別子>.datに置く。
 *
**************************************************************************/

public class EntityFileInfoList extends FileInfoList
{
	private boolean _isLoaded;		//リストを読み込み済みか



	public EntityFileInfoList(int fileCategory)
	{
		super(fileCategory);

		init(new HashMap<Object, FileInfo>(), new HashMap<String, FileInfo>(), new HashMap<String, String>());
	}



	@Override
	public String getDirectoryPath()
	{
		// The path depends on the mode delegate and on whether this list holds program files.
		return getModeDelegate().createDirectoryPath(isProgram());
	}



	/**
	 * 保存ストレージのディレクトリを取得する
	 */
	private StorageAccessor createDirectory()
	{
		// Can return null. Every caller in this class turns that into result code 7.
		return StorageManager.getStorageManager().createDirectory(false, getDirectoryPath());
	}



	@Override
	public ExecutingResult loadList(StorageAccessor storageAccessor, boolean forcedReload)
	{
		// A cached list is returned as it is unless forcedReload is set, and the storageAccessor
		// argument is ignored in that case.
		if ((forcedReload != true) && _isLoaded)
		{
			return ExecutingResult.createSucceedResult(this);
		}

		if (storageAccessor == null)
		{
			StorageAccessor directory = createDirectory();

			if (directory == null)
			{
				return ExecutingResult.createFailedResult(null, 7, null);
			}

			// Without an explicit accessor, list.txt is opened in the directory. openFile may
			// return null, which the code below treats as an empty list.
			storageAccessor = directory.openFile(null, AppDefine.LIST_FILE_NAME, AppDefine.LIST_EXTENSION);
		}

		// The entries are copied to a new list first because removeFileInfo changes the collection
		// being iterated. Any entries appended by other code before this call are dropped as well.
		for (FileInfo fileInfo : new ArrayList<FileInfo>(getFileInfoCollection()))
		{
			removeFileInfo(fileInfo);
		}

		// リストファイルがなければ空のリスト
		if (storageAccessor != null)
		{
			InputStreamAccessor streamAccessor;

			try
			{
				streamAccessor = storageAccessor.createInputStreamAccessor();
			}
			catch (FileNotFoundException e)
			{
				return ExecutingResult.createFailedResult(e, 3, null);
			}

			final HashMap<String, String> creationTextHash = prepareCreationTextHash();

			int result = LineReader.loadLines(new InputStreamReader(streamAccessor.getInputStream(), StandardCharsets.UTF_8),
				new LineReader.OnLineReceiveListener()
				{
					@Override
					public int onLineReceive(String line, int pos)
					{
						int tab = line.indexOf('\t');

						// A line with no tab is accepted only when it is empty, so blank lines are
						// skipped and any other text fails the whole read.
						if (tab < 0)
						{
							return (line.length() == 0) ? LineReader.RESULT_SUCCEED : LineReader.RESULT_DATA_MISSING;
						}

						try
						{
							// The text before the first tab is the integer identifier, and the
							// rest is the info JSON. For example, "12\t{...}" gives identifier 12,
							// while a non-number before the tab throws NumberFormatException.
							EntityFileInfo fileInfo = EntityFileInfo.create(Integer.parseInt(line.substring(0, tab)),
								new JSONObject(line.substring(tab + 1)));

							setupFileInfo(fileInfo, creationTextHash, fileInfo.getCreation());
							appendFileInfo(fileInfo);
						}
						catch (NumberFormatException | JSONException e)
						{
							MethodLog.e("リストの%d行目が不当", pos);
							return LineReader.RESULT_DATA_MISSING;
						}

						return LineReader.RESULT_SUCCEED;
					}
				});

			streamAccessor.close();

			// On failure, entries parsed before the bad line remain in the list and _isLoaded is
			// not set, so the next call reads the file again.
			if (result != LineReader.RESULT_SUCCEED)
			{
				return ExecutingResult.createFailedResult(null, 3, null);
			}
		}

		resetLabelCollection();
		_isLoaded = true;

		return ExecutingResult.createSucceedResult(this);
	}



	@Override
	public ExecutingResult saveList(StorageAccessor storageAccessor)
	{
		if (storageAccessor == null)
		{
			StorageAccessor directory = createDirectory();

			if ((directory == null)
				|| ((storageAccessor = directory.createFile(null, AppDefine.LIST_FILE_NAME, AppDefine.LIST_EXTENSION)) == null))
			{
				return ExecutingResult.createFailedResult(null, 7, null);
			}
		}

		OutputStreamAccessor streamAccessor;

		try
		{
			streamAccessor = storageAccessor.createOutputStreamAccessor(false);
		}
		catch (FileNotFoundException e)
		{
			return ExecutingResult.createFailedResult(e, 7, null);
		}

		TextWriter writer = streamAccessor.getTextWriter(false, null, null);

		// Static entries are left out, so list.txt only holds user files. Each line is identifier,
		// tab, info JSON and newline, which is the format loadList parses.
		for (FileInfo fileInfo : getFileInfoCollection())
		{
			if (fileInfo.isStatic())
			{
				continue;
			}

			fileInfo.appendIdentifier(writer);
			writer.appendChar('\t');
			writer.appendString(fileInfo.createJSON().toString());
			writer.appendChar('\n');
		}

		streamAccessor.close();

		// Write errors are collected by the TextWriter and checked only after the stream is
		// closed. They are reported as code 4 with the writer's exception.
		return writer.isSucceed()
			? ExecutingResult.createSucceedResult(this)
			: ExecutingResult.createFailedResult(writer.getException(), 4, null);
	}



	@Override
	public ExecutingResult appendFile(FileContentResolver resolver, String name, String label, int capacity)
	{
		if (isReachMaxCount())
		{
			return ExecutingResult.createResult(1, name);
		}

		// 使われていない識別子は、最大の識別子の次
		int identifier = 1;

		// Starting from 1, each entry raises the candidate to its identifier plus one. With
		// identifiers 1, 3 and 7 the new file gets 8, and an empty list gives 1. Gaps are not
		// reused.
		for (FileInfo fileInfo : getFileInfoCollection())
		{
			identifier = Math.max(identifier, Integer.parseInt(fileInfo.createStringIdentifier()) + 1);
		}

		long creation = System.currentTimeMillis();
		// Status bits start at 0, a null label is stored as an empty string, and the creation time
		// is the current clock in milliseconds.
		EntityFileInfo fileInfo = new EntityFileInfo(identifier, name, (label == null) ? "" : label, creation, 0);

		setupFileInfo(fileInfo, prepareCreationTextHash(), creation);
		// The entry is registered before writing so that writeFile's saveList includes it. A
		// failed write removes it from memory again.
		appendFileInfo(fileInfo);

		ExecutingResult result = writeFile(fileInfo, resolver, true);

		if (result.isSucceed() != true)
		{
			removeFileInfo(fileInfo);
		}
		else
		{
			tellUseUnusedName();
		}

		return result;
	}



	@Override
	public ExecutingResult renameFile(FileInfo fileInfo, String name, String label)
	{
		// Only the exact instance registered under its identifier may be renamed; a stale or
		// foreign info gets code 9.
		if (getFileInfoForIdentifier(fileInfo.createIdentifier()) != fileInfo)
		{
			return ExecutingResult.createResult(9, fileInfo.getName());
		}

		String oldName = fileInfo.getName();
		String oldLabel = fileInfo.getLabel();

		// Removing and re-appending re-registers the info under its new name and label instead of
		// editing it in place.
		removeFileInfo(fileInfo);
		fileInfo.setName(name);
		fileInfo.setLabel(label);
		appendFileInfo(fileInfo);

		ExecutingResult result = saveList(null);

		// If list.txt can't be rewritten, the old name and label are restored the same way, so
		// memory matches the file.
		if (result.isSucceed() != true)
		{
			removeFileInfo(fileInfo);
			fileInfo.setName(oldName);
			fileInfo.setLabel(oldLabel);
			appendFileInfo(fileInfo);
		}

		resetLabelCollection();

		return result.isSucceed() ? ExecutingResult.createSucceedResult(fileInfo) : result;
	}



	@Override
	public ExecutingResult removeFiles(FileInfo[] fileInfoArray)
	{
		StorageAccessor directory = createDirectory();

		if (directory == null)
		{
			return ExecutingResult.createFailedResult(null, 7, null);
		}

		int count = 0;

		for (FileInfo fileInfo : fileInfoArray)
		{
			// Infos not registered here and static infos are skipped without being counted. For
			// each removed entry, whichever of .json and .dat exists is deleted.
			if ((getFileInfoForIdentifier(fileInfo.createIdentifier()) != fileInfo) || fileInfo.isStatic())
			{
				continue;
			}

			String identifier = fileInfo.createStringIdentifier();

			for (String extension : new String[] { AppDefine.JSON_FILE_EXTENSION, AppDefine.BINARY_FILE_EXTENSION })
			{
				StorageAccessor file = directory.openFile(null, identifier, extension);

				if (file != null)
				{
					file.remove();
				}
			}

			removeFileInfo(fileInfo);
			++count;
		}

		// list.txt is rewritten once, after all removals. On success the result carries the number
		// of entries removed, for example 2 when one of three infos was stale.
		ExecutingResult result = saveList(null);

		return result.isSucceed() ? ExecutingResult.createSucceedResult(Integer.valueOf(count)) : result;
	}



	@Override
	protected ExecutingResult writeFile(FileInfo fileInfo, FileContentResolver resolver, boolean listChanged)
	{
		StorageAccessor directory = createDirectory();

		if (directory == null)
		{
			return ExecutingResult.createFailedResult(null, 7, null);
		}

		String identifier = fileInfo.createStringIdentifier();
		JSONObject json = resolver.createJSON();
		// The .json is written before the .dat. A null JSON, a missing file or a failed put stops
		// before the .dat is touched, with code 4.
		StorageAccessor jsonFile = directory.createFile(null, identifier, AppDefine.JSON_FILE_EXTENSION);

		if ((json == null) || (jsonFile == null) || (jsonFile.putJSON(json) != true))
		{
			return ExecutingResult.createResult(4, fileInfo.getName());
		}

		StorageAccessor datFile = directory.createFile(null, identifier, AppDefine.BINARY_FILE_EXTENSION);
		OutputStreamAccessor streamAccessor;

		try
		{
			if (datFile == null)
			{
				// A null .dat file is thrown as FileNotFoundException, so it shares the catch path
				// and code 4.
				throw new FileNotFoundException(identifier);
			}

			streamAccessor = datFile.createOutputStreamAccessor(false);
		}
		catch (FileNotFoundException e)
		{
			return ExecutingResult.createFailedResult(e, 4, fileInfo.getName());
		}

		DataOutputStream stream = new DataOutputStream(streamAccessor.getOutputStream());
		// The resolver's code is kept, and a flush failure overrides it with 4. The stream is
		// closed before the code is checked.
		int state = resolver.save(stream);

		try
		{
			stream.flush();
		}
		catch (java.io.IOException e)
		{
			state = 4;
		}

		streamAccessor.close();

		if (state != 0)
		{
			return ExecutingResult.createResult(state, fileInfo.getName());
		}

		// list.txt is rewritten only when the caller says the set of entries changed, and only
		// after both content files succeeded.
		if (listChanged)
		{
			ExecutingResult result = saveList(null);

			if (result.isSucceed() != true)
			{
				return result;
			}
		}

		return ExecutingResult.createSucceedResult(fileInfo);
	}



	@Override
	public ExecutingResult loadFile(StorageAccessor storageAccessor, FileContentResolver contentResolver,
		FileInfo fileInfo, ExportBuilder exportBuilder)
	{
		// Here storageAccessor is the directory that holds the content files, not list.txt as it
		// is in loadList.
		if (storageAccessor == null)
		{
			storageAccessor = createDirectory();

			if (storageAccessor == null)
			{
				return ExecutingResult.createFailedResult(null, 7, null);
			}
		}

		if (contentResolver == null)
		{
			contentResolver = FileContentResolver.createForLoad(getCategory(), exportBuilder);
		}

		String identifier = fileInfo.createStringIdentifier();
		StorageAccessor jsonFile = storageAccessor.openFile(null, identifier, AppDefine.JSON_FILE_EXTENSION);
		StorageAccessor datFile = storageAccessor.openFile(null, identifier, AppDefine.BINARY_FILE_EXTENSION);
		JSONObject json = (jsonFile != null) ? jsonFile.getJSON(null, null) : null;

		// Both files must exist and the JSON must parse; otherwise the result is code 3 and the
		// .dat stream is never opened.
		if ((json == null) || (datFile == null))
		{
			return ExecutingResult.createResult(3, fileInfo.getName());
		}

		InputStreamAccessor streamAccessor;

		try
		{
			streamAccessor = datFile.createInputStreamAccessor();
		}
		catch (FileNotFoundException e)
		{
			return ExecutingResult.createFailedResult(e, 3, fileInfo.getName());
		}

		boolean loaded = contentResolver.load(json, new DataInputStream(streamAccessor.getInputStream()));

		streamAccessor.close();

		return loaded
			? ExecutingResult.createSucceedResult(contentResolver)
			: ExecutingResult.createResult(3, fileInfo.getName());
	}
}
