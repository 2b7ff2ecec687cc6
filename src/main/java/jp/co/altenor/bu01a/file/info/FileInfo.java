/*
 * Holds the metadata of one stored file: an integer identifier, name, label, creation time in
 * milliseconds, a formatted creation date, status flags and a list check mark. It can turn this
 * into a JSON object for saving. The identifier is handed out boxed as an Integer so it can key a
 * hash map, and the static createIdentifier builds the same key from a raw int for lookups.
 * Subclasses supply isStatic and may override the path getters, which return null here. Sort
 * comparators are built once per sort type and cached in a map shared by all instances: positive
 * types sort ascending and their negatives sort descending.
 */
package jp.co.altenor.bu01a.file.info;

import java.util.Comparator;
import java.util.HashMap;

import jp.co.altenor.lib.io.TextWriter;
import jp.co.altenor.lib.lang.StringTool;
import jp.co.altenor.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 * 
 * FileInfo
 *
**************************************************************************/

public abstract class FileInfo
{
	/**
	 * ソートの種類（無効）
	 */
	public static final int SORT_TYPE_INVALID = 0;

	/**
	 * ソートの種類（名前）
	 */
	public static final int SORT_TYPE_NAME = 1;



	/**
	 * ソートの種類（作成日時）
	 */
	public static final int SORT_TYPE_CREATION = 2;



	/**
	 * ビットマスクの設定項目（未使用）
	 */
	public static final int STATUS_BIT_MASK_UNUSED = 1 << 0;

	/**
	 * ビットマスクの設定項目（ロック）
	 */
	public static final int STATUS_BIT_MASK_LOCK = 1 << 1;



	/**
	 * JSONキー：名前
	 */
	protected static final String JSON_KEY_NAME = "name";

	/**
	 * JSONキー：ラベル
	 */
	protected static final String JSON_KEY_LABEL = "label";

	/**
	 * JSONキー：作成日時
	 */
	protected static final String JSON_KEY_CREATION = "creation";



	/**
	 * JSONキー：ステータスのビット配列
	 */
	private static final String JSON_KEY_STATUS_BITS = "statusBits";



	private String _name;		//名前
	private String _label;		//ラベル
	private long _creation;		//作成日時
	/**
	 * Not set by the constructor, so it stays null until setCreationText is called;
	 * FileInfoList.setupFileInfo is what fills it.
	 */
	private String _creationText;	//フォーマット済みの作成日時

	private int _identifier;	//識別子
	/**
	 * Tested with the STATUS_BIT_MASK_ constants; for example 3 means both unused (bit 0) and
	 * locked (bit 1).
	 */
	private int _statusBits;	//ステータスのビット配列
	/**
	 * Kept only in memory; createJSON does not write it.
	 */
	private boolean _checked;	//チェック状態



	/**
	 * Created on the first prepareComparator call and shared by every instance, with one
	 * comparator per sort type.
	 */
	private static HashMap<Integer, Comparator<FileInfo>> _comparatorHash;



	protected FileInfo(int identifier, String name, String label, long creation, int statusBits)
	{
		_identifier = identifier;
		_name = name;
		_label = label;
		_creation = creation;
		_statusBits = statusBits;
	}



	/**
	 * Boxed so that equal identifiers give equal map keys; it gives the same key as the static
	 * overload, so a raw int finds this entry.
	 */
	public Object createIdentifier()
	{
		return Integer.valueOf(_identifier);
	}

	public static Object createIdentifier(int identifier)
	{
		return Integer.valueOf(identifier);
	}

	public String createStringIdentifier()
	{
		return Integer.toString(_identifier);
	}

	public void appendIdentifier(TextWriter writer)
	{
		writer.appendInt(_identifier);
	}



	/**
	 * 名前を取得する
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * 名前を設定する
	 */
	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * ラベルを取得する
	 */
	public String getLabel()
	{
		return _label;
	}

	/**
	 * ラベルを設定する
	 *
	 * @param	label			ラベル
	 *
	 * @return	<code>true</code>ラベルを変更した／
	 *			<code>false</code>ラベルに変化がない
	 */
	public boolean setLabel(String label)
	{
		// A null label is stored as an empty string, so this setter never stores null, although
		// the constructor stores whatever it is given.
		if (label == null)
		{
			label = "";
		}

		// Nothing is written when the label is unchanged; the return value tells whether it really
		// changed.
		if (StringTool.equals(label, _label) == true)
		{
			return false;
		}

		_label = label;

		return true;
	}



	/**
	 * 作成日の1970年1月1日からの経過時間（ミリ秒）を取得する
	 */
	public long getCreation()
	{
		return _creation;
	}



	/**
	 * 作成日をフォーマットした文字列を取得する
	 */
	public String getCreationDateText()
	{
		return _creationText;
	}

	/**
	 * 作成日の文字列を設定する
	 */
	public void setCreationText(String creationText)
	{
		_creationText = creationText;
	}



	/**
	 * 未使用状態ならtrueを返す
	 */
	public boolean isUnused()
	{
		return getStatus(STATUS_BIT_MASK_UNUSED);
	}

	public static boolean isUnused(int statusBits)
	{
		return ((statusBits & STATUS_BIT_MASK_UNUSED) != 0);
	}



	/**
	 * ロック状態ならtrueを返す
	 */
	public boolean isLocked()
	{
		return getStatus(STATUS_BIT_MASK_LOCK);
	}

	public static boolean isLocked(int statusBits)
	{
		return ((statusBits & STATUS_BIT_MASK_LOCK) != 0);
	}

	/**
	 * ロックを解除する
	 */
	public void unlock()
	{
		// Clears only the lock bit and leaves the unused bit as it was.
		_statusBits &= ~STATUS_BIT_MASK_LOCK;
	}

	/**
	 * ステータスのビット配列を取得する
	 */
	public int getStatusBits()
	{
		return _statusBits;
	}



	/**
	 * このファイルが静的データかどうか調べる
	 */
	public abstract boolean isStatic();



	/**
	 * リスト表示のチェックの状態を取得する
	 */
	public boolean isChecked()
	{
		return _checked;
	}

	/**
	 * チェックの状態を設定する
	 */
	public void setChecked(boolean checked)
	{
		_checked = checked;
	}



	/**
	 * JSONオブジェクトを生成する
	 */
	public JSONObject createJSON()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put(JSON_KEY_NAME, _name);
			json.put(JSON_KEY_LABEL, _label);
			json.put(JSON_KEY_CREATION, _creation);
			// Only these four values are saved; the check mark and the formatted date are left
			// out, and the date text comes from setupFileInfo instead.
			json.put(JSON_KEY_STATUS_BITS, getStatusBits());

			return json;
		}
		catch (JSONException e)
		{
			// On a JSONException the partly filled object is dropped, so callers must handle a
			// null result.
			return null;
		}
	}



	/**
	 * ステータスを取得する
	 */
	private boolean getStatus(int mask)
	{
		return ((_statusBits & mask) != 0);
	}



	/**
	 * ２つのファイル情報の生成日時を比較する
	 */
	protected static int compareCreation(FileInfo fileInfo1, FileInfo fileInfo2)
	{
		long creation1 = fileInfo1.getCreation();
		long creation2 = fileInfo2.getCreation();

		// Uses an explicit three-way compare instead of subtracting, because the difference of two
		// longs may not fit the int result.
		return (creation1 == creation2) ? 0 : ((creation1 < creation2) ? -1 : 1);
	}



	/**
	 * ソート用のComparatorを取得する
	 */
	public static Comparator<FileInfo> prepareComparator(int sortType)
	{
		Integer sortTypeG = Integer.valueOf(sortType);

		// On the first call the map is created and the lookup is skipped, because the new map is
		// empty.
		if (_comparatorHash == null)
		{
			_comparatorHash = new HashMap<Integer, Comparator<FileInfo>>();
		}
		else
		{
			Comparator<FileInfo> fileInfoComparator = _comparatorHash.get(sortTypeG);

			if (fileInfoComparator != null)
			{
				return fileInfoComparator;
			}
		}

		Comparator<FileInfo> fileInfoComparator = null;

		// The descending cases swap the arguments; for example -2 puts newer creation times first.
		switch (sortType)
		{
			case FileInfo.SORT_TYPE_NAME:
			{
				fileInfoComparator = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo fileInfo1, FileInfo fileInfo2)
					{
						return StringTool.compareTo(fileInfo1.getName(), fileInfo2.getName());
					}
				};
				break;
			}



			case FileInfo.SORT_TYPE_NAME * -1:
			{
				fileInfoComparator = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo fileInfo1, FileInfo fileInfo2)
					{
						return StringTool.compareTo(fileInfo2.getName(), fileInfo1.getName());
					}
				};
				break;
			}



			case FileInfo.SORT_TYPE_CREATION:
			{
				fileInfoComparator = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo fileInfo1, FileInfo fileInfo2)
					{
						return compareCreation(fileInfo1, fileInfo2);
					}
				};
				break;
			}



			case FileInfo.SORT_TYPE_CREATION * -1:
			{
				fileInfoComparator = new Comparator<FileInfo>()
				{
					@Override
					public int compare(FileInfo fileInfo1, FileInfo fileInfo2)
					{
						return compareCreation(fileInfo2, fileInfo1);
					}
				};
				break;
			}



			default:
			{
				// Unknown types, including SORT_TYPE_INVALID (0), leave the comparator null;
				// nothing is cached, so every later call with that type logs again.
				MethodLog.e(StringTool.format("ソートタイプ(%d)用のコードが実装されていない", sortType));
			}
		}

		// Only successful builds are cached, so a null result is never stored.
		if (fileInfoComparator != null)
		{
			_comparatorHash.put(sortTypeG, fileInfoComparator);
		}

		return fileInfoComparator;
	}



	/**
	 * Returns null unless a subclass overrides it.
	 */
	public String getJsonFilePath()
	{
		return null;
	}



	/**
	 * Returns null unless a subclass overrides it.
	 */
	public String getDatFilePath()
	{
		return null;
	}
}
