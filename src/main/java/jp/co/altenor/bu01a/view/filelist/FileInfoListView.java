/*
 * Shows a filtered, sorted snapshot of a FileInfoList as rows with name, label and creation date,
 * under a header of sort, label and check-all buttons. setup must run after inflation and before
 * any other call: it finds the child views, keeps the list and creates the adapter, and until then
 * _fileInfoList and _adapter are null. Each change of sort type or label goes through
 * notifyDataSetChanged, which rebuilds _fileInfoArray. The adapter, the header and the check
 * counts all read that array, so row positions refer to the last rebuild. Check changes are
 * written back to the FileInfoList and the header is refreshed after each one, while the listeners
 * are only told.
 */
package jp.co.altenor.bu01a.view.filelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.lib.widget.ListViewPosition;

/**
 * ファイル情報リストビューです。ファイルの名前、ラベル、作成日を1行ずつ表示します。
 * <p>
 * 見出しの名前と作成日のボタンで並べ替え（FileInfo.SORT_TYPE_*、もう一度押すと逆順）、ラベルのボタンで表示するラベルの選択を始めます。
 * チェック可能なときは行と見出しにチェックボックスがあります。
 * </p>
 *
 */
public class FileInfoListView extends LinearLayout
{
	public interface OnCheckClickListener
	{
		/** 見出しのチェックボックスが押されると呼ばれます。 */
		void onCheckClick(FileInfoListView fileInfoListView);
	}

	public interface OnFileInfoSelectListener
	{
		/** 行が選択されると呼ばれます。 */
		void onFileInfoSelect(FileInfoListView fileInfoListView, FileInfo fileInfo);
	}

	public interface OnCheckedChangeListener
	{
		/** 行のチェックが変わると呼ばれます。 */
		void onCheckedChange(FileInfoListView fileInfoListView, FileInfo fileInfo);
	}

	public interface OnStartLabelChangingListener
	{
		/** ラベルのボタンが押されると呼ばれます。 */
		void onStartLabelChanging(FileInfoListView fileInfoListView);
	}

	public interface OnSortTypeChangeListener
	{
		/** 見出しのボタンで並べ替えが変わると呼ばれます。 */
		void onSortTypeChange(FileInfoListView fileInfoListView, int type);
	}

	/** ファイル情報リスト */
	private FileInfoList _fileInfoList;
	/** チェック可能か */
	private boolean _isCheckable;
	/** 並べ替えの種類（0:表示しない） */
	private int _sortType;
	/** 表示するラベル（null:すべて） */
	private String _label;
	/** 表示中のファイルの配列 */
	private FileInfo[] _fileInfoArray = new FileInfo[0];

	private ListView _listView;
	private CheckBox _checkAllButton;
	private Button _nameSortButton;
	private Button _labelButton;
	private Button _dateSortButton;
	private Adapter _adapter;

	private OnCheckClickListener _onCheckClickListener;
	private OnFileInfoSelectListener _onFileInfoSelectListener;
	private OnCheckedChangeListener _onCheckedChangeListener;
	private OnStartLabelChangingListener _onStartLabelChangingListener;
	private OnSortTypeChangeListener _onSortTypeChangeListener;

	public FileInfoListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// which is why setup can find them with findViewById on itself.
		LayoutInflater.from(context).inflate(R.layout.view_file_info_list, this, true);
	}

	/**
	 * 表示するファイル情報リストを設定します。
	 *
	 * @param fileInfoList ファイル情報リスト
	 * @param checkable チェック可能か
	 */
	public void setup(FileInfoList fileInfoList, boolean checkable)
	{
		_fileInfoList = fileInfoList;
		_isCheckable = checkable;

		_listView = (ListView)findViewById(R.id.list);
		_checkAllButton = (CheckBox)findViewById(R.id.checkAllButton);
		_nameSortButton = (Button)findViewById(R.id.nameSortButton);
		_labelButton = (Button)findViewById(R.id.labelButton);
		_dateSortButton = (Button)findViewById(R.id.dateSortButton);

		// GONE rather than INVISIBLE, so the box takes no header space when rows can't be checked.
		_checkAllButton.setVisibility(checkable ? View.VISIBLE : View.GONE);
		_checkAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A registered check-click listener replaces the built-in toggle entirely;
				// changeCheckAll runs only when none is set.
				if (_onCheckClickListener != null) _onCheckClickListener.onCheckClick(FileInfoListView.this);
				else changeCheckAll();
			}
		});
		// Each sort button gets its own listener holding its sort type, so pressing the active
		// button reverses the order and pressing the other button switches the type.
		_nameSortButton.setOnClickListener(new SortClickListener(FileInfo.SORT_TYPE_NAME));
		_dateSortButton.setOnClickListener(new SortClickListener(FileInfo.SORT_TYPE_CREATION));
		_labelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button only reports the request; choosing a label and calling setLabel is
				// left to the listener.
				if (_onStartLabelChangingListener != null) _onStartLabelChangingListener.onStartLabelChanging(FileInfoListView.this);
			}
		});

		_adapter = new Adapter();
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes _fileInfoArray, the same array the adapter shows, so the
				// FileInfo passed matches the tapped row.
				if (_onFileInfoSelectListener != null) _onFileInfoSelectListener.onFileInfoSelect(FileInfoListView.this, _fileInfoArray[position]);
			}
		});
		// _fileInfoArray is still the initial empty array here, so the check-all box starts
		// unchecked until the first rebuild.
		updateHeader();
	}

	/**
	 * 並べ替えの種類を設定します。リスナーには伝えません。
	 *
	 * @param sortType FileInfo.SORT_TYPE_*（負の値は逆順、0は何も表示しない）
	 */
	public void setSortType(int sortType)
	{
		_sortType = sortType;
		// The rows are rebuilt at once, so the arrow and the row order change together;
		// SortClickListener relies on this to report a type that is already applied.
		notifyDataSetChanged();
	}

	/**
	 * 表示するラベルを設定します。
	 *
	 * @param label ラベル（null:すべて）
	 */
	public void setLabel(String label)
	{
		_label = label;
		notifyDataSetChanged();
	}

	/**
	 * ファイル情報リストから表示を作り直します。
	 */
	public void notifyDataSetChanged()
	{
		FileInfo[] array = null;
		// With SORT_TYPE_INVALID no array is built and no rows are shown; otherwise the list
		// builds the array from the sort type and label and is also handed the current array.
		if (_sortType != FileInfo.SORT_TYPE_INVALID) array = _fileInfoList.createSortedFileInfoArray(_sortType, _label, _fileInfoArray);
		// A null result becomes an empty array, so later loops and length checks on _fileInfoArray
		// need no null check.
		_fileInfoArray = (array != null) ? array : new FileInfo[0];
		updateHeader();
		// Both the header and the rows are refreshed, since the check-all state depends on which
		// files are now shown.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * 表示中のファイルがすべてチェックされていれば外し、そうでなければすべてチェックします。
	 */
	public void changeCheckAll()
	{
		// Only shown files are counted and changed. With 3 shown and 2 checked, checked is true
		// and all 3 become checked; with 3 of 3 checked, all become unchecked. With no rows, 0
		// equals 0, so checked is false and nothing changes.
		boolean checked = (getCheckedCount() != _fileInfoArray.length);
		for (FileInfo fileInfo : _fileInfoArray) _fileInfoList.setChecked(fileInfo, checked);
		updateHeader();
		// The rows are redrawn because their check boxes read isChecked only when bound.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * @return 表示中のファイルのうちチェックされている数
	 */
	public int getCheckedCount()
	{
		int count = 0;
		// Only the shown files are counted, so files filtered out by the label are ignored.
		for (FileInfo fileInfo : _fileInfoArray) if (fileInfo.isChecked()) ++count;
		return count;
	}

	/**
	 * @return チェックされているファイルにロックされたものがあるか
	 */
	public boolean isContainsLockedOnChecked()
	{
		// Returns on the first file that is both checked and locked; an empty array gives false.
		for (FileInfo fileInfo : _fileInfoArray) if (fileInfo.isChecked() && fileInfo.isLocked()) return true;
		return false;
	}

	/**
	 * スクロール位置を設定します。
	 */
	public void setListViewPosition(ListViewPosition position)
	{
		// index is the adapter position of the top row and top is its pixel offset, the same pair
		// getListViewPosition stores.
		_listView.setSelectionFromTop(position.getIndex(), position.getTop());
	}

	/**
	 * スクロール位置を取得します。
	 */
	public void getListViewPosition(ListViewPosition position)
	{
		// getChildAt(0) is the first visible row. It is null when no row is laid out, and the
		// offset then falls back to 0.
		View child = _listView.getChildAt(0);
		position.set(_listView.getFirstVisiblePosition(), (child != null) ? child.getTop() : 0);
	}

	public void setOnCheckClickListener(OnCheckClickListener listener)					{ _onCheckClickListener = listener; }
	public void setOnFileInfoSelectListener(OnFileInfoSelectListener listener)			{ _onFileInfoSelectListener = listener; }
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)			{ _onCheckedChangeListener = listener; }
	public void setOnStartLabelChangingListener(OnStartLabelChangingListener listener)	{ _onStartLabelChangingListener = listener; }
	public void setOnSortTypeChangeListener(OnSortTypeChangeListener listener)			{ _onSortTypeChangeListener = listener; }

	/**
	 * 見出しのボタンの表示を、並べ替え、ラベル、チェックの状態に合わせます。
	 */
	private void updateHeader()
	{
		String name = getResources().getString(R.string.fileListName);
		String date = getResources().getString(R.string.fileListDate);
		// Only the column whose type matches the current sort type, in either direction, gets an
		// arrow after its localized title.
		_nameSortButton.setText(name + createSortMark(FileInfo.SORT_TYPE_NAME));
		_dateSortButton.setText(date + createSortMark(FileInfo.SORT_TYPE_CREATION));
		_labelButton.setText(FileInfoList.convertDisplayLabel(_label, getResources()));
		// Checked only when at least one file is shown and every shown file is checked, so an
		// empty list never shows a checked box.
		_checkAllButton.setChecked((_fileInfoArray.length != 0) && (getCheckedCount() == _fileInfoArray.length));
	}

	private String createSortMark(int sortType)
	{
		// The type itself gets an up triangle and its negation, the reverse order, a down
		// triangle. For example, with _sortType = -SORT_TYPE_NAME the name button shows the down
		// triangle and the date button shows none.
		if (_sortType == sortType) return " \u25b2";
		if (_sortType == -sortType) return " \u25bc";
		return "";
	}

	/**
	 * 並べ替えのボタンです。押すとその種類で並べ、もう一度押すと逆順にします。
	 */
	private class SortClickListener implements View.OnClickListener
	{
		private final int _type;

		SortClickListener(int type)
		{
			_type = type;
		}

		@Override
		public void onClick(View v)
		{
			// Pressing the active type negates it. Pressing while _sortType is its negation or
			// another type sets the plain type, so repeated presses go NAME, -NAME, NAME.
			setSortType((_sortType == _type) ? -_type : _type);
			// The listener is called after setSortType, so it receives the new value and the rows
			// are already rebuilt.
			if (_onSortTypeChangeListener != null) _onSortTypeChangeListener.onSortTypeChange(FileInfoListView.this, _sortType);
		}
	}

	private class Adapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Sizes come from the last rebuild, not from the FileInfoList itself.
			return _fileInfoArray.length;
		}

		@Override
		public Object getItem(int position)
		{
			return _fileInfoArray[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, and every field is set again below, so nothing from the
			// previous row stays.
			View cell = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.cell_file_info, parent, false);
			final FileInfo fileInfo = _fileInfoArray[position];
			final CheckBox check = (CheckBox)cell.findViewById(R.id.check);

			check.setVisibility(_isCheckable ? View.VISIBLE : View.GONE);
			check.setChecked(fileInfo.isChecked());
			// A new click listener is set on each bind, so it captures this row's FileInfo rather
			// than the one the recycled cell showed before.
			check.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The box has already toggled when onClick runs, so isChecked is the new
					// state. It is written back through the list, and updateHeader then refreshes
					// the check-all box without rebinding rows.
					_fileInfoList.setChecked(fileInfo, check.isChecked());
					updateHeader();
					if (_onCheckedChangeListener != null) _onCheckedChangeListener.onCheckedChange(FileInfoListView.this, fileInfo);
				}
			});
			((TextView)cell.findViewById(R.id.name)).setText(fileInfo.getName());
			((TextView)cell.findViewById(R.id.label)).setText(FileInfoList.convertDisplayLabel((fileInfo.getLabel() != null) ? fileInfo.getLabel() : "", getResources()));
			((TextView)cell.findViewById(R.id.date)).setText(fileInfo.getCreationDateText());
			return cell;
		}
	}
}
