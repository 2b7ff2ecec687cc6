/*
 * Drives press and repeat callbacks for one view. ACTION_DOWN marks the view pressed and fires the
 * first press at once. The runnable then reposts itself on the view, first after _firstPressTime
 * and then every _repeatMillis, until ACTION_UP or ACTION_CANCEL removes it. _pressCount is shared
 * between onTouchEvent and run, and it restarts at each down.
 */
package jp.co.altenor.lib.view.longpress;

import android.view.MotionEvent;
import android.view.View;

/**
 * 長押し可能なビューの押下とリピートを扱います。
 */
class LongPressRepeater implements Runnable
{
	private View _view;
	private OnLongPressListener _listener;
	private int _firstPressTime = 500;
	private int _repeatMillis = 100;
	private int _pressCount;

	LongPressRepeater(View view)
	{
		_view = view;
	}

	void setOnLongPressListener(OnLongPressListener listener)
	{
		_listener = listener;
	}

	/**
	 * Read when the next callback is posted, so a change takes effect from the next delay onwards.
	 */
	void setFirstPressTime(int ms)
	{
		_firstPressTime = ms;
	}

	void setRepeatMillis(int ms)
	{
		_repeatMillis = ms;
	}

	boolean onTouchEvent(MotionEvent event)
	{
		// A disabled view refuses new gestures but still lets up and cancel through, so a repeat
		// that was running when the view got disabled is stopped.
		if(!_view.isEnabled() && event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL) return false;

		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_view.setPressed(true);
				// Reset before press so the first callback gets 1; with the defaults, a 750 ms
				// hold gives count 1 at 0 ms, 2 at 500, 3 at 600 and 4 at 700.
				_pressCount = 0;
				press();
				_view.postDelayed(this, _firstPressTime);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_view.removeCallbacks(this);
				_view.setPressed(false);
				break;
		}

		// Returning true for every other action, move included, keeps the gesture's later events
		// coming to this view.
		return true;
	}

	private void press()
	{
		_pressCount++;
		if(_listener != null)
		{
			_listener.onLongPress(_view, _pressCount);
		}
	}

	@Override
	public void run()
	{
		press();
		_view.postDelayed(this, _repeatMillis);
	}
}
