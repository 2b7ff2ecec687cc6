/*
 * Lists the steps of a ProgramDataList, using the power test layout when the list holds a power
 * test list and the plain layout otherwise. setup stores the list, wires the add button and
 * creates the adapter, which caches the cell count. A change in the number of data must therefore
 * be reported with tellProgramDataCountChanged, while value changes need only
 * notifyDataSetChanged. Each cell keeps its index and reports taps with a type taken from the
 * tapped view's ID. Taps and the add button reach the listeners only while setSelectable(true) is
 * in force, and cell height is the base height times a scale that can change at run time.
 */
package jp.co.altenor.bu01a.view.program;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.ProgramData;
import jp.co.altenor.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;

/**
 * プログラムリストビューです。プログラムの1ステップを1セルに表示します。
 * <p>
 * パワーテストでは負荷区間とそれに続く休憩区間が1セルで、セルは時間、回転数、トルク、休憩の列に分かれます。
 * 列のタップはカテゴリ（1=時間 2=回転数 3=トルク 4=休憩、PowerTestProgramDataEditController）を種類として伝えます。
 * それ以外のプログラムではデータ1つが1セルで、セルのタップは種類0を伝えます。
 * </p>
 *
 */
public class ProgramListView extends ListView
{
	/**
	 * セルのタップのリスナーです。
	 *
	 */
	public interface OnItemClickListener
	{
		/**
		 * 選択可能なときにセルがタップされると呼ばれます。
		 *
		 * @param programListView このビュー
		 * @param index セルのインデックス
		 * @param type 種類（パワーテストでは列のカテゴリ、それ以外では0）
		 */
		void onItemClick(ProgramListView programListView, int index, int type);
	}

	/**
	 * 追加ボタンのリスナーです。
	 *
	 */
	public interface OnItemAddListener
	{
		/**
		 * 選択可能なときに追加ボタンが押されると呼ばれます。
		 *
		 * @param programListView このビュー
		 */
		void onItemAdd(ProgramListView programListView);
	}

	/** 時間の表示形式（AppDefine.TIME_FORMAT_*） */
	private int _timeFormat;
	/** プログラムデータリスト */
	private ProgramDataList _programDataList;
	/** 追加ボタン */
	private View _addButton;
	/** 倍率1のときのセルの高さ（ピクセル） */
	private int _cellHeight;
	/** セルの高さの倍率 */
	private float _cellHeightScale = 1.0f;
	/** セルの選択と追加ができるか */
	private boolean _isSelectable;
	/** セルのタップのリスナー */
	private OnItemClickListener _onItemClickListener;
	/** 追加ボタンのリスナー */
	private OnItemAddListener _onItemAddListener;
	/** アダプタ */
	private Adapter _adapter;

	public ProgramListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 表示するプログラムを設定します。
	 *
	 * @param timeFormat 時間の表示形式（AppDefine.TIME_FORMAT_*）
	 * @param programDataList プログラムデータリスト
	 * @param addButton 追加ボタン
	 * @param cellHeight 倍率1のときのセルの高さ（ピクセル）
	 */
	public void setup(int timeFormat, ProgramDataList programDataList, View addButton, int cellHeight)
	{
		// setup must run before the other methods, since the adapter and the add button are set
		// only here.
		_timeFormat = timeFormat;
		_programDataList = programDataList;
		_addButton = addButton;
		_cellHeight = cellHeight;

		_addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// While not selectable, a tap does nothing even when a listener is set.
				if (_isSelectable && _onItemAddListener != null) {
					_onItemAddListener.onItemAdd(ProgramListView.this);
				}
			}
		});

		_adapter = new Adapter();
		setAdapter(_adapter);
	}

	/**
	 * セルの選択と追加ボタンを有効・無効にします。
	 *
	 * @param selectable 有効か
	 */
	public void setSelectable(boolean selectable)
	{
		_isSelectable = selectable;
		// The button is disabled as well, and its click handler checks _isSelectable too.
		_addButton.setEnabled(selectable);
	}

	/**
	 * セルの高さの倍率を設定します。
	 *
	 * @param scale 倍率
	 */
	public void setCellHeightScale(float scale)
	{
		_cellHeightScale = scale;
		// Rebinding the visible cells lets getView apply the new height.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * データの値が変わったことを伝え、表示を更新します。
	 */
	public void notifyDataSetChanged()
	{
		_adapter.notifyDataSetChanged();
	}

	/**
	 * データの数が変わったことを伝え、セルの数を更新します。
	 */
	public void tellProgramDataCountChanged()
	{
		// The cell count is recounted before notifying; notifyDataSetChanged alone keeps the old
		// cached count.
		_adapter.updateCount();
	}

	/**
	 * @return プログラムデータリスト
	 */
	public ProgramDataList getProgramDataList()
	{
		return _programDataList;
	}

	/**
	 * セルのタップのリスナーを設定します。
	 *
	 * @param listener リスナー
	 */
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		_onItemClickListener = listener;
	}

	/**
	 * 追加ボタンのリスナーを設定します。
	 *
	 * @param listener リスナー
	 */
	public void setOnItemAddListener(OnItemAddListener listener)
	{
		_onItemAddListener = listener;
	}

	/**
	 * 時間の文字列を返します。プログラム形式（TIME_FORMAT_PROGRAM）は分秒で表します。
	 */
	private String createTimeText(float time)
	{
		CommonResources commonResources = CommonResources.getDefault();
		// A format without its own converter falls back to minutes and seconds.
		PrimitiveTextConverter converter = commonResources.getTimeTextConverterWithTimeFormat(_timeFormat);
		if (converter == null) {
			converter = commonResources.getMinuteSecondTimeTextConverter();
		}
		return converter.convertFloat(time);
	}

	/**
	 * 1セルの表示です。パワーテストでは時間、回転数、トルク、休憩の列を、それ以外ではセル全体をタップできます。
	 *
	 */
	private class Cell implements View.OnClickListener
	{
		/** セルのインデックス */
		private int _index;
		private TextView _stepText;
		private TextView _timeText;
		private TextView _torqueText;
		private TextView _slantText;
		private TextView _rpmText;
		private TextView _restText;

		/**
		 * Power test cells listen on the four columns separately, so a tap identifies its column.
		 * Other cells listen on the whole row and have no rpm or rest views.
		 */
		Cell(View view, boolean isPowerTest)
		{
			_stepText = (TextView)view.findViewById(R.id.stepText);
			_timeText = (TextView)view.findViewById(R.id.timeText);
			_torqueText = (TextView)view.findViewById(R.id.torqueText);
			if (isPowerTest) {
				_rpmText = (TextView)view.findViewById(R.id.rpmText);
				_restText = (TextView)view.findViewById(R.id.restText);
				_timeText.setOnClickListener(this);
				_rpmText.setOnClickListener(this);
				_torqueText.setOnClickListener(this);
				_restText.setOnClickListener(this);
			} else {
				_slantText = (TextView)view.findViewById(R.id.slantText);
				view.setOnClickListener(this);
			}
		}

		/** データ1つのセルを表示します。 */
		void setup(int index, ProgramData programData)
		{
			_index = index;
			// Steps are numbered from 1 for display, while _index stays 0-based for the listener.
			_stepText.setText(Integer.toString(index + 1));
			_timeText.setText(createTimeText(programData.getTime()));

			// パワープログラムではトルクの値がパワー(W)
			CommonResources commonResources = CommonResources.getDefault();
			PrimitiveTextConverter converter = (_programDataList.getProgramType() == AppDefine.PROGRAM_TYPE_POWER)
					? commonResources.getIntegerTextConverter() : commonResources.getTorqueTextConverter();
			_torqueText.setText(converter.convertFloat(programData.getKPTorque()));

			// Without slant data the column is left empty; otherwise it shows on or off according
			// to isSlantEnabled.
			if (programData.getSlantProgramData() == null) {
				_slantText.setText(null);
			} else {
				_slantText.setText(programData.isSlantEnabled() ? R.string.on : R.string.off);
			}
		}

		/** パワーテストの負荷区間と休憩区間(無ければnull)のセルを表示します。 */
		void setup(int index, PowerTestProgramData programData, ProgramData restData)
		{
			_index = index;
			_stepText.setText(Integer.toString(index + 1));
			_timeText.setText(createTimeText(programData.getTime()));

			PrimitiveTextConverter integerConverter = CommonResources.getDefault().getIntegerTextConverter();
			// Threshold 0 and threshold 1 are joined with " / " in that order.
			_rpmText.setText(integerConverter.convertInteger(programData.getThresholdRpm0()) + " / " + integerConverter.convertInteger(programData.getThresholdRpm1()));

			// 先頭の負荷区間はトルク、以降は回転数の閾値で選ぶ3つの加算値
			PrimitiveTextConverter torqueConverter = CommonResources.getDefault().getTorqueTextConverter();
			if (index == 0) {
				_torqueText.setText(torqueConverter.convertFloat(programData.getKPTorque()));
			} else {
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < programData.getTorqueAddCount(); i++) {
					if (i > 0) {
						text.append(" / ");
					}
					// Each add value is prefixed with "+" and the values are joined with " / ", so
					// two adds read like "+x / +y"; with no adds the column is empty.
					text.append('+').append(torqueConverter.convertFloat(programData.getKPTorqueAddAtIndex(i)));
				}
				_torqueText.setText(text);
			}

			// Without a following rest section, the rest column is cleared.
			_restText.setText(restData != null ? createTimeText(restData.getTime()) : null);
		}

		@Override
		public void onClick(View v)
		{
			// Maps the tapped view's ID to its column category; any ID other than the four columns
			// gives 0.
			int type;
			int id = v.getId();
			if (id == R.id.timeText) {
				type = 1;
			} else if (id == R.id.rpmText) {
				type = 2;
			} else if (id == R.id.torqueText) {
				type = 3;
			} else if (id == R.id.restText) {
				type = 4;
			} else {
				type = 0;
			}

			// _index is the position last bound, so a recycled cell reports the row it shows now.
			if (_isSelectable && _onItemClickListener != null) {
				_onItemClickListener.onItemClick(ProgramListView.this, _index, type);
			}
		}
	}

	/**
	 * セルを並べるアダプタです。セルの数は tellProgramDataCountChanged() で更新します。
	 *
	 */
	private class Adapter extends BaseAdapter
	{
		/** セルの数 */
		private int _count;

		Adapter()
		{
			// Counted once, when setup creates the adapter.
			_count = countCells();
		}

		/** パワーテストではステップ数、それ以外ではデータ数 */
		private int countCells()
		{
			// In a power test, one step is a load section plus its rest, so steps are counted
			// rather than data.
			return isPowerTest() ? _programDataList.getStepCount() : _programDataList.getCount();
		}

		private boolean isPowerTest()
		{
			// Checked on every call, so the kind of list decides both the count and the layout.
			return _programDataList.getPowerTestProgramDataList() != null;
		}

		void updateCount()
		{
			_count = countCells();
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return _count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean isPowerTest = isPowerTest();
			// Only new cells are inflated, and the Cell stored in the tag saves the findViewById
			// lookups when a cell is reused.
			if (convertView == null) {
				int layoutResId = isPowerTest ? R.layout.cell_program_power_test : R.layout.cell_program_torque;
				convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
				convertView.setTag(new Cell(convertView, isPowerTest));
			}

			Cell cell = (Cell)convertView.getTag();
			if (isPowerTest) {
				// 偶数番が負荷区間、その次が休憩区間
				PowerTestProgramDataList powerTestProgramDataList = _programDataList.getPowerTestProgramDataList();
				// Step position p reads data 2p as the load and 2p+1 as the rest. Step 2 reads
				// data 4 and 5, but with only 5 data the last step has no rest and gets null.
				int dataIndex = position * 2;
				ProgramData restData = (dataIndex + 1 < powerTestProgramDataList.getCount()) ? powerTestProgramDataList.getProgramDataAtIndex(dataIndex + 1) : null;
				cell.setup(position, powerTestProgramDataList.getProgramDataAtIndex(dataIndex).getPowerTestProgramData(), restData);
			} else {
				cell.setup(position, _programDataList.getProgramDataAtIndex(position));
			}

			// setLayoutParams so that a reused cell is measured again after the scale changes
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// A base height of 80 px with scale 1.5 gives 120 px, and Math.round takes fractional
			// results to the nearest pixel.
			params.height = Math.round(_cellHeight * _cellHeightScale);
			convertView.setLayoutParams(params);

			return convertView;
		}
	}
}
