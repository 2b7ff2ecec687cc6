/*
 * A clickable View with a 0/1 toggle index. Each click flips the index through setToggleIndex,
 * which mirrors it in the selected state and notifies the listener only on a real change. The
 * listener runs before super.performClick, so it sees the new index before any OnClickListener
 * does.
 */
package jp.co.altenor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * タップでオン（1）とオフ（0）を切り替えるボタン。オンの間はselected状態になるので、
 * 背景のセレクタで見た目を変えます。
 */
public class ToggleButton extends View
{
	public interface OnCheckedChangeListener
	{
		public void onCheckedChange(ToggleButton button, int toggleIndex);
	}

	private int _toggleIndex;
	private OnCheckedChangeListener _listener;

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		_listener = listener;
	}

	/**
	 * インデックスを設定します。変わった場合はリスナーを呼びます。
	 * @param index 0:オフ、1:オン
	 */
	public void setToggleIndex(int index)
	{
		// Setting the current value again does nothing and calls no listener.
		if(index == _toggleIndex) return;

		_toggleIndex = index;
		setSelected(index != 0);

		if(_listener != null)
		{
			_listener.onCheckedChange(this, index);
		}
	}

	@Override
	public boolean performClick()
	{
		// 1 - index turns 0 into 1 and 1 into 0, so the toggle only alternates while the index is
		// kept to those two values.
		setToggleIndex(1 - _toggleIndex);
		return super.performClick();
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Makes touches end in performClick even when no click listener is set.
		setClickable(true);
	}

	public ToggleButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ToggleButton(Context context)
	{
		this(context, null, 0);
	}
}
