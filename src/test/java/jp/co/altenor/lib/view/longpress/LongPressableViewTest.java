/*
 * Feeds touch events to a LongPressableView in a Robolectric activity and advances the main
 * looper's clock to check the repeat. A press is expected to call the listener at once with count
 * 1 and then repeatedly while held, and release stops the calls. A listener that disables the view
 * is expected to end the repeat, and release still clears the pressed state.
 */
package jp.co.altenor.lib.view.longpress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LongPressableViewTest
{
	@Test
	public void pressAndHoldReachesListenerWithCounts()
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LongPressableView view = new LongPressableView(activity);
		activity.setContentView(view);
		List<Integer> counts = new ArrayList<>();
		view.setOnLongPressListener((v, count) -> counts.add(count));

		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// ACTION_DOWN alone is expected to deliver count 1 before any time passes.
		assertEquals(Arrays.asList(1), counts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Holding for 600 ms is expected to add exactly counts 2 and 3.
		assertEquals(Arrays.asList(1, 2, 3), counts);

		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After ACTION_UP a further second of looper time adds no call.
		assertEquals(Arrays.asList(1, 2, 3), counts);
	}

	@Test
	public void releaseStopsTheRepeatWhenTheListenerDisabledTheView()
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LongPressableView view = new LongPressableView(activity);
		activity.setContentView(view);
		List<Integer> counts = new ArrayList<>();
		// As a + button at its maximum: the second press disables the view.
		view.setOnLongPressListener((v, count) -> { counts.add(count); v.setEnabled(count < 2); });

		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList(1, 2), counts);
		// Even though the view was disabled while held, ACTION_UP is expected to clear its pressed
		// state.
		assertFalse(view.isPressed());
	}
}
