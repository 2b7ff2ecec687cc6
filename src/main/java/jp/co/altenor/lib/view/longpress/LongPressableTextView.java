/*
 * A library TextView whose touch handling is replaced by a LongPressRepeater, with the repeater's
 * listener and timing setters exposed. The repeater is made in prepare, which the base TextView
 * constructors call, so it exists before any of these setters can be used.
 */
package jp.co.altenor.lib.view.longpress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.co.altenor.lib.widget.textview.TextView;

/**
 * 長押しでリピートするTextView
 */
public class LongPressableTextView extends TextView
{
	/**
	 * Must keep no initializer, because prepare assigns it during the super constructor and a
	 * field initializer would run afterwards and reset it to null.
	 */
	private LongPressRepeater _repeater;

	public void setOnLongPressListener(OnLongPressListener listener)
	{
		_repeater.setOnLongPressListener(listener);
	}

	public void setFirstPressTime(int ms)
	{
		_repeater.setFirstPressTime(ms);
	}

	public void setRepeatMillis(int ms)
	{
		_repeater.setRepeatMillis(ms);
	}

	@Override
	protected void prepare(Context context, AttributeSet attrs)
	{
		super.prepare(context, attrs);
		_repeater = new LongPressRepeater(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The base onTouchEvent is not called, so the repeater alone decides how the view responds
		// to touches.
		return _repeater.onTouchEvent(event);
	}

	public LongPressableTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public LongPressableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LongPressableTextView(Context context)
	{
		super(context);
	}
}
