/*
 * Callback for LongPressRepeater; pressCount restarts at 1 on each new touch.
 */
package jp.co.altenor.lib.view.longpress;

import android.view.View;

/**
 * 長押しのリスナー。押した時に1、押し続けるとリピートごとに増える回数で呼ばれます。
 */
public interface OnLongPressListener
{
	public void onLongPress(View view, int pressCount);
}
