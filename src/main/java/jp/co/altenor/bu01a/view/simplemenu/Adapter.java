/*
 * Shows one cell per string resource ID in the given array, for a list or grid widget. getCount,
 * getItem and getItemId all index that same array, with the position serving as the item ID.
 * getView inflates the cell layout only when no recycled view is offered, then writes the title
 * into the cell, which must have a TextView as its root.
 */
package jp.co.altenor.bu01a.view.simplemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * シンプルメニューのアダプタです。タイトルごとに1つのセルを並べます。
 * セルのレイアウトはルートがTextViewで、そこにタイトルを表示します。
 *
 */
public class Adapter extends BaseAdapter
{
	/** コンテキスト */
	private Context _context;
	/** セルのレイアウトのリソースID */
	private int _cellLayoutResId;
	/** タイトルの文字列リソースID */
	private int[] _titleResIds;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param cellLayoutResId セルのレイアウトのリソースID
	 * @param titleResIds タイトルの文字列リソースID（1つがメニューの1項目）
	 */
	public Adapter(Context context, int cellLayoutResId, int[] titleResIds)
	{
		super();
		_context = context;
		_cellLayoutResId = cellLayoutResId;
		_titleResIds = titleResIds;
	}

	@Override
	public int getCount()
	{
		return _titleResIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed resource ID, not the title text, so callers resolve the string
		// themselves.
		return Integer.valueOf(_titleResIds[position]);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			// Passing the parent while not attaching lets the cell take layout parameters from the
			// parent, and leaves attaching to the widget that called getView.
			convertView = LayoutInflater.from(_context).inflate(_cellLayoutResId, parent, false);
		}

		((TextView)convertView).setText(_titleResIds[position]);

		// A recycled view keeps its inflated layout and only gets its text replaced.
		return convertView;
	}
}
