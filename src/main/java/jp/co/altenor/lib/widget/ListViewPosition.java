/*
 * Plain holder for a list's first visible item index and its top offset; both start at 0.
 */
package jp.co.altenor.lib.widget;

/**
 * リストのスクロール位置（先頭の項目と、その上端の位置）を保持します。
 */
public class ListViewPosition
{
	private int _index;
	private int _top;

	public void set(int index, int top)
	{
		_index = index;
		_top = top;
	}

	public int getIndex()
	{
		return _index;
	}

	public int getTop()
	{
		return _top;
	}
}
