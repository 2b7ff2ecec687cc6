/*
 * Keeps the in-memory list of FileInfo entries for one file category, indexed both by identifier
 * and by name. Load, save, write and remove are declared here and implemented by subclasses.
 * Subclasses supply the two maps and a cache of formatted creation dates through init or the
 * prepare methods, then add entries with appendFileInfo after setupFileInfo. An array of distinct
 * labels is cached and dropped whenever entries are added, removed or relabeled. For program
 * categories it issues numbered default names from a seed kept in Preferences, and
 * createFileInfoList picks the concrete list class for a category.
 */
package jp.co.altenor.bu01a.file.info;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.ExecutingResult;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.file.ExportBuilder;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.lib.io.storage.StorageAccessor;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

/**************************************************************************
 * 
 * FileInfoList
 *
**************************************************************************/

public abstract class FileInfoList
{
	private int _fileCategory;			//ファイルカテゴリ



	/**
	 * Used as an intern table, so entries created on the same day share one String instance for
	 * their date text.
	 */
	private HashMap<String, String> _creationTextHash;

	/**
	 * Keyed by FileInfo.createIdentifier; this map alone decides the count, the contents and the
	 * iteration order of the list.
	 */
	private HashMap<Object, FileInfo> _idHash;	//ID用
	/**
	 * Second index by name; when two entries share a name, the one added last owns the key.
	 */
	private HashMap<String, FileInfo> _nameHash;	//名前用

	/**
	 * Cached distinct labels; null means not built yet or invalidated.
	 */
	private String[] _labelArray;

	private boolean _isProgram;		//プログラムファイルか



	private ModeDelegate _modeDlg;		//モードデリゲート
	/**
	 * Next program name number, held in the range 1 to getMaxCount() by fixNameSeed; used only for
	 * program categories.
	 */
	private int _nameSeed;			//名前の発行番号

	private SimpleDateFormat _dateFmt;



	/**
	 *
	 * @param	fileCategory		ファイルカテゴリ
	 */
	protected FileInfoList(int fileCategory)
	{
		_fileCategory = fileCategory;
		_modeDlg = ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(fileCategory));
		_isProgram = AppDefine.isFileCategoryProgram(fileCategory);

		// Has day granularity and no time part, so every entry from the same day gets equal date
		// text; it uses the default locale and time zone.
		_dateFmt = new SimpleDateFormat("yyyy.MM.dd");
	}



	protected void init(HashMap<Object, FileInfo> idHash, HashMap<String, FileInfo> nameHash,
		HashMap<String, String> creationTextHash)
	{
		// The maps are adopted as given, so the caller and this list share the same instances, and
		// they may still be null here.
		_idHash = idHash;
		_nameHash = nameHash;
		_creationTextHash = creationTextHash;

		if (_isProgram)
		{
			_nameSeed = Preferences.getDefault().getProgramNameSeed(_modeDlg, _isProgram);
			fixNameSeed();
		}
	}



	private void fixNameSeed()
	{
		// Wraps an out-of-range seed back to 1; for example, if getMaxCount() were 100, both 0 and
		// 101 would become 1.
		if ((_nameSeed <= 0) || (_nameSeed > getMaxCount()))
		{
			_nameSeed = 1;
		}
	}

	private int incrementNameSeed()
	{
		_nameSeed += 1;
		fixNameSeed();

		return _nameSeed;
	}



	/**
	 * ファイルリストを取得する
	 */
	public Collection<FileInfo> getFileInfoCollection()
	{
		// Returns the live values view rather than a copy, so later changes show through and the
		// order is hash order.
		return (_idHash != null) ? _idHash.values() : null;
	}



	/**
	 * idHashを生成する
	 */
	protected HashMap<Object, FileInfo> prepareIDHash()
	{
		if (_idHash == null)
		{
			_idHash = new HashMap<Object, FileInfo>();
		}

		return _idHash;
	}

	/**
	 * nameHashを生成する
	 */
	protected HashMap<String, FileInfo> prepareNameHash()
	{
		if (_nameHash == null)
		{
			_nameHash = new HashMap<String, FileInfo>();
		}

		return _nameHash;
	}



	/**
	 * 作成日を表す文字列を準備する
	 */
	protected HashMap<String, String> prepareCreationTextHash()
	{
		if (_creationTextHash == null)
		{
			_creationTextHash = new HashMap<String, String>();
		}

		return _creationTextHash;
	}



	protected void setupFileInfo(FileInfo fileInfo,
		HashMap<String, String> creationTextHash, long creation)
	{
		Date date = new Date(creation);

		String creationText = _dateFmt.format(date);
		// The first string produced for a day is stored; later entries from that day reuse the
		// stored instance instead of their own equal copy.
		String creationText2 = creationTextHash.get(creationText);

		if (creationText2 == null)
		{
			creationTextHash.put(creationText, creationText);
		}
		else
		{
			creationText = creationText2;
		}

		fileInfo.setCreationText(creationText);
	}



	/**
	 * ファイル情報を追加する
	 */
	protected void appendFileInfo(FileInfo fileInfo)
	{
		if (_idHash != null)
		{
			// The label cache is dropped whenever an entry is added or replaced.
			_idHash.put(fileInfo.createIdentifier(), fileInfo);
			//ファイル情報を追加または置き換えたので、ラベルリストを初期化する
			resetLabelCollection();
		}

		// The name index is updated after the identifier index, and independently of it.
		if (_nameHash != null)
		{
			_nameHash.put(fileInfo.getName(), fileInfo);
		}
	}

	/**
	 * ファイル情報を削除する
	 */
	protected void removeFileInfo(FileInfo fileInfo)
	{
		if (_idHash != null)
		{
			// The label cache is reset only when an entry was really removed.
			if (_idHash.remove(fileInfo.createIdentifier()) != null)
			{
				//ファイルを削除したので、ラベルリストを初期化する
				resetLabelCollection();
			}
		}

		if (_nameHash != null)
		{
			// Removes by the entry's current name, so if a different entry is mapped under that
			// name, that mapping is dropped too.
			_nameHash.remove(fileInfo.getName());
		}
	}



	/**
	 * モードデリゲートを取得する
	 */
	public ModeDelegate getModeDelegate()
	{
		return _modeDlg;
	}



	/**
	 * プログラムファイルかどうかを調べる
	 */
	protected boolean isProgram()
	{
		return _isProgram;
	}



	/**
	 * ファイルカテゴリを取得する
	 */
	public int getCategory()
	{
		return _fileCategory;
	}



	/**
	 * リスト項目数を取得する
	 */
	public int getCount()
	{
		return ((_idHash != null) ? _idHash.size() : 0);
	}



	/**
	 * これ以上追加できない状態に達したなら、trueを返す
	 */
	public boolean isReachMaxCount()
	{
		// Subclasses can change the limit by overriding getMaxCount, which also bounds the name
		// seed.
		return (getCount() >= getMaxCount());
	}

	public int getMaxCount()
	{
		return AppDefine.MAX_FILE_INFO_COUNT;
	}



	/**
	 * チェックされたファイルの配列を生成する
	 */
	public FileInfo[] createCheckedFileInfoArray()
	{
		// The capacity is sized to the whole list; the result follows hash order, not any sort.
		List<FileInfo> list = new ArrayList<FileInfo>(getCount());

		if (_idHash != null)
		{
			for (FileInfo fileInfo : _idHash.values())
			{
				if (fileInfo.isChecked() == true)
				{
					list.add(fileInfo);
				}
			}
		}

		return list.toArray(new FileInfo[list.size()]);
	}



	/**
	 * 最初のファイル情報を取得する
	 */
	public FileInfo getFirstFileInfo()
	{
		if (_idHash == null)
		{
			return null;
		}

		Iterator<FileInfo> iterator = _idHash.values().iterator();

		if (iterator.hasNext() != true)
		{
			return null;
		}

		// "First" means first in hash iteration order, not by name or date.
		return iterator.next();
	}



	/**
	 * 指定したIDのファイル情報を取得する
	 */
	public FileInfo getFileInfoForIdentifier(Object identifier)
	{
		return (_idHash != null) ? _idHash.get(identifier) : null;
	}



	/**
	 * 指定した名前のファイル情報を取得する
	 */
	public FileInfo getFileInfoWithName(String name)
	{
		return (_nameHash != null) ? _nameHash.get(name) : null;
	}



	protected String[] createLabelArray(boolean includeStaticFile)
	{
		Collection<FileInfo> fileInfoList;

		if ((fileInfoList = getFileInfoCollection()) != null)
		{
			// The HashMap serves as a set, so each label appears once and the order of the result
			// is hash order.
			HashMap<String, String> labelHash = new HashMap<String, String>();
			String label;

			for (FileInfo fileInfo : fileInfoList)
			{
				if ((includeStaticFile != true) && (fileInfo.isStatic() == true))
				{
					continue;
				}

				label = fileInfo.getLabel();

				if (labelHash.get(label) == null)
				{
					labelHash.put(label, label);
				}
			}

			int count = labelHash.size();

			if (count > 0)
			{
				return labelHash.values().toArray(new String[count]);
			}
		}

		// Null is returned both when there is no list and when every entry was skipped.
		return null;
	}



	/**
	 * ラベルの配列を準備する
	 */
	protected String[] prepareLabelArray()
	{
		if (_labelArray == null)
		{
			// Built with static entries included and kept until resetLabelCollection.
			_labelArray = createLabelArray(true);
		}

		return _labelArray;
	}



	/**
	 * ラベルの配列を生成する
	 * 
	 * @param	sort			配列をソートするかどうか
	 * @param	prependEmpty		先頭にnullを追加するかどうか
	 */
	public String[] createLabelArray(boolean sort, boolean prependEmpty)
	{
		String[] labelArray = prepareLabelArray();

		if (labelArray == null)
		{
			return null;
		}

		// Cloned so that sorting or extending the result never changes the cached array.
		String[] labelArray2 = labelArray.clone();

		if (sort == true)
		{
			Arrays.sort(labelArray2);
		}

		if (prependEmpty == true)
		{
			int count = labelArray2.length;
			String[] labelArray3 = new String[count + 1];

			// Index 0 is left null, which convertDisplayLabel shows as the all-labels text; for
			// example {"A","B"} becomes {null,"A","B"}.
			for (int idx = 0, newIdx = 1; idx < count; ++idx, ++newIdx)
			{
				labelArray3[newIdx] = labelArray2[idx];
			}

			labelArray2 = labelArray3;
		}

		return labelArray2;
	}



	/**
	 * ラベルをリソースに切り替える
	 */
	public static String convertDisplayLabel(String label, Resources resources)
	{
		// Null maps to the all_label string and an empty label to the null_label string; any other
		// label is returned unchanged.
		if (label == null)
		{
			label = resources.getString(R.string.all_label);
		}
		else if (label.length() == 0)
		{
			label = resources.getString(R.string.null_label);
		}

		return label;
	}

	/**
	 * ラベル配列をリソースに切り替える
	 */
	public static void convertDisplayLabelArray(String[] labelArray, Resources resources)
	{
		// Rewrites the caller's array in place.
		for (int idx = 0, count = labelArray.length; idx < count; ++idx)
		{
			labelArray[idx] = convertDisplayLabel(labelArray[idx], resources);
		}
	}



	/**
	 * ラベル配列の中から指定したラベルを検索する
	 */
	public static int searchLabel(String[] labelArray, String label)
	{
		// Linear search with StringTool.equals; it gives the first matching index, or -1 when
		// nothing matches.
		for (int idx = 0, count = labelArray.length; idx < count; ++idx)
		{
			if (StringTool.equals(labelArray[idx], label))
			{
				return idx;
			}
		}

		return -1;
	}



	/**
	 * ラベルリストを破棄する
	 */
	public void resetLabelCollection()
	{
		_labelArray = null;
	}



	/**
	 * チェック状態を設定する
	 */
	public void setChecked(FileInfo fileInfo, boolean checked)
	{
		if (fileInfo.isChecked() == checked)
		{
			return;
		}

		if (_idHash == null)
		{
			return;
		}

		FileInfo fileInfo2 = _idHash.get(fileInfo.createIdentifier());

		// Only the exact instance stored under that identifier is changed, so another object with
		// the same identifier is ignored.
		if (fileInfo != fileInfo2)	//現在の要素と違うならなにもしない
		{
			return;
		}

		fileInfo.setChecked(checked);
	}



	/**
	 * すべてのファイルのチェック状態を設定する
	 */
	public void setAllChecked(boolean checked)
	{
		if (_idHash == null)
		{
			return;
		}

		for (FileInfo fileInfo : _idHash.values())
		{
			fileInfo.setChecked(checked);
		}
	}



	/**
	 * 未使用の名前を生成する
	 */
	public String createUnusedName()
	{
		String name;

		if (_isProgram)
		{
			// The seed is stepped back first so the loop's first increment tries the current seed
			// again; for example, seed 5 tries name 5, then 6 and so on until a name is free. The
			// seed is not saved here.
			_nameSeed -= 1;

			do
			{
				name = _modeDlg.createDefaultProgramName(incrementNameSeed());
			}
			while ((_nameHash != null) && (_nameHash.get(name) != null));
		}
		else
		{
			// Result files are named from the current time; on a clash the suffix _0, _1 and so on
			// is added, giving for example name_0.
			name = String.format("%s", _modeDlg.createDefaultResultName(System.currentTimeMillis()));

			if ((_nameHash != null) && (_nameHash.get(name) != null))
			{
				for (int seed = 0; ; ++seed)
				{
					String name2 = String.format("%s_%d", name, seed);

					if ((_nameHash == null) || (_nameHash.get(name2) == null))
					{
						name = name2;
						break;
					}
				}
			}
		}

		return name;
	}



	public void tellUseUnusedName()
	{
		if (_isProgram)
		{
			// Moves past the name just issued and saves the new seed, so the next createUnusedName
			// starts at the following number.
			Preferences.getDefault().setProgramNameSeed(_modeDlg, incrementNameSeed());
		}
	}



	/**
	 * ソートしたファイルのArrayを生成する
	 */
	public FileInfo[] createSortedFileInfoArray(int sortType, String labelRequired, FileInfo[] baseArray)
	{
		int countBase = getCount();

		if (countBase == 0)
		{
			// An empty list gives an empty array, and baseArray is reused only when it already has
			// length 0.
			return ((baseArray == null) || (baseArray.length != 0)) ? (new FileInfo[0]) : baseArray;
		}

		//Comparatorを用意する

		Comparator<FileInfo> comparator = EntityFileInfo.prepareComparator(sortType);

		if (comparator == null)
		{
			// An unknown sort type gives null, not an empty array.
			return null;
		}

		FileInfo[] fileInfoArray;

		// A null labelRequired means no filter, while an empty string selects only entries with an
		// empty label.
		if (labelRequired != null)
		{
			List<FileInfo> list = new ArrayList<FileInfo>(countBase);

			for (FileInfo fileInfo : _idHash.values())
			{
				if (StringTool.equals(labelRequired, fileInfo.getLabel()) == true)
				{
					list.add(fileInfo);
				}
			}

			int countNeeded = list.size();

			// baseArray is reused only when its length matches exactly, so toArray fills it
			// instead of making a new array.
			fileInfoArray = (baseArray == null) || (baseArray.length != countNeeded) ? (new FileInfo[countNeeded]) : baseArray;

			fileInfoArray = list.toArray(fileInfoArray);
		}
		else
		{
			fileInfoArray = ((baseArray == null) || (baseArray.length != countBase)) ? (new FileInfo[countBase]) : baseArray;

			fileInfoArray = _idHash.values().toArray(fileInfoArray);
		}

		//Comparatorでソートする

		Arrays.sort(fileInfoArray, comparator);

		return  fileInfoArray;
	}



	public ExecutingResult loadFile(StorageAccessor storageAccessor, FileInfo entityFileInfo,
		ExportBuilder exportBuilder)
	{
		// Loads with no content resolver.
		return loadFile(storageAccessor, null, entityFileInfo, exportBuilder);
	}



	public ExecutingResult loadFile(StorageAccessor storageAccessor, FileContentResolver contentResolver,
		FileInfo fileInfo)
	{
		// Loads with no export builder.
		return loadFile(storageAccessor, contentResolver, fileInfo, null);
	}



	public ExecutingResult overrideFile(FileInfo fileInfo,
		String name, String label, FileContentResolver resolver)
	{
		FileInfo fileInfo2 = getFileInfoForIdentifier(fileInfo.createIdentifier());

		if (fileInfo2 != fileInfo)	//たとえ同じIDだとしても、違うオブジェクトなら中止
		{
			return ExecutingResult.createResult(9,
				fileInfo.getName());
		}

		String oldName = fileInfo.getName();
		String oldLabel = fileInfo.getLabel();

		boolean nameChanged = (StringTool.equals(name, oldName) != true);
		boolean labelChanged = (StringTool.equals(label, oldLabel) != true);
		boolean listChanged = (nameChanged || labelChanged);

		// The new values are set before writeFile so the new name and label are the ones written;
		// on failure both are restored.
		fileInfo.setName(name);
		fileInfo.setLabel(label);

		ExecutingResult exeResult = writeFile(fileInfo, resolver, listChanged);

		if (exeResult.isSucceed() == true)
		{
			if (nameChanged == true)
			{
				// Used without a null check, so the name map must already exist when overrideFile
				// succeeds with a new name.
				_nameHash.remove(oldName);
				_nameHash.put(name, fileInfo);
			}

			if (labelChanged == true)
			{
				resetLabelCollection();
			}
		}
		else
		{
			fileInfo.setName(oldName);
			fileInfo.setLabel(oldLabel);
		}

		return exeResult;
	}



	public abstract ExecutingResult appendFile(FileContentResolver resolver, String name, String label,
		int capacity);

	public abstract ExecutingResult renameFile(FileInfo fileInfo, String name, String label);
	public abstract ExecutingResult removeFiles(FileInfo[] fileInfoArray);

	public ExecutingResult removeFile(FileInfo fileInfo)
	{
		// Wraps the single entry in an array and passes it to removeFiles.
		return removeFiles(new FileInfo[] { fileInfo });
	}

	public ExecutingResult removeCheckedFiles()
	{
		if ((_idHash != null) && (_idHash.size() != 0))
		{
			List<FileInfo> fileInfoList = new ArrayList<FileInfo>(_idHash.size());

			for (FileInfo fileInfo : _idHash.values())
			{
				if (fileInfo.isChecked() != true)
				{
					continue;
				}

				fileInfoList.add(fileInfo);
			}

			int count = fileInfoList.size();

			if (count != 0)
			{
				return removeFiles(fileInfoList.toArray(new FileInfo[count]));
			}
		}

		// An empty list or no checked entries counts as success with a count of 0, and removeFiles
		// is not called.
		return ExecutingResult.createSucceedResult(Integer.valueOf(0));
	}



	protected abstract ExecutingResult writeFile(FileInfo fileInfo, FileContentResolver resolver,
		boolean listChanged);

	public abstract ExecutingResult loadFile(StorageAccessor storageAccessor,
		FileContentResolver contentResolver, FileInfo fileInfo, ExportBuilder exportBuilder);

	public abstract ExecutingResult loadList(StorageAccessor storageAccessor, boolean forcedReload);
	public abstract ExecutingResult saveList(StorageAccessor storageAccessor);








	/**
	 * ファイルカテゴリに合致するFileInfoListを生成する
	 */
	public static FileInfoList createFileInfoList(int fileCategory)
	{
		if (AppDefine.isFileCategory(fileCategory) != true)
		{
			MethodLog.e("ファイルカテゴリ(%d)が不当", fileCategory);
			return null;
		}



		// The power-test program category skips the mode checks and is built from a bundled list
		// file.
		if (fileCategory == AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST)
		{
			App app = App.getApp();

			return PowerTestProgramFileInfoList.create(app.getResources(),
				"data/PowerTest/Program/default/list.json");
		}



		int mode = AppDefine.getModeWithFileCategory(fileCategory);

		if (mode == AppDefine.MODE_NIL)
		{
			return null;
		}

		ModeDelegate modeDlg = ModeDelegate.getModeDelegate(mode);

		if (modeDlg == null)
		{
			return null;
		}

		//モードの対応をチェック

		if (AppDefine.isFileCategoryProgram(fileCategory) == true)	//プログラムファイルか
		{
			if (modeDlg.isProgramFileEnabled() != true)
			{
				MethodLog.e(StringTool.format("モード(%d)では、プログラムファイルを使用することはできない", mode));
				return null;
			}
		}
		else	//実行データファイルか
		{
			if (modeDlg.isRunResultNeeded() != true)
			{
				MethodLog.e(StringTool.format("モード(%d)では、実行データを出力することはできない", mode));
				return null;
			}
		}

		//EntityFileInfoListを生成する

		return new EntityFileInfoList(fileCategory);
	}



	public PowerTestProgramFileInfoList getPowerTestProgramFileInfoList()
	{
		// Returns null unless a subclass overrides it.
		return null;
	}



	public String getDirectoryPath()
	{
		// Returns null unless a subclass overrides it.
		return null;
	}
}
