/*
 * A plain View driven by a LongPressRepeater, using the same prepare hook as the library TextView.
 * Every constructor calls the superclass and then prepare, which creates the repeater that
 * onTouchEvent forwards each event to.
 */
package jp.co.altenor.lib.view.longpress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 長押しでリピートするビュー
 */
public class LongPressableView extends View
{
	/**
	 * Assigned only in prepare; if it is left unset, onTouchEvent throws.
	 */
	private LongPressRepeater _repeater;

	public void setOnLongPressListener(OnLongPressListener listener)
	{
		_repeater.setOnLongPressListener(listener);
	}

	/**
	 * コンストラクタから呼ばれます。
	 * @param context
	 * @param attrs
	 */
	protected void prepare(Context context, AttributeSet attrs)
	{
		// A subclass that overrides prepare must call super.prepare, or _repeater stays null.
		_repeater = new LongPressRepeater(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return _repeater.onTouchEvent(event);
	}

	public LongPressableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		prepare(context, attrs);
	}

	public LongPressableView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		prepare(context, attrs);
	}

	public LongPressableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepare(context, attrs);
	}

	public LongPressableView(Context context)
	{
		super(context);
		prepare(context, null);
	}
}
