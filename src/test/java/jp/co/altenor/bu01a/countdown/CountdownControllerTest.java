/*
 * Checks CountdownController's start countdown over 6000 ms. It should show six images in order
 * with the banner visible, play countdown01 five times and countdown02 once, report its end once
 * with TYPE_START_COUNTDOWN and hide the banner again. Each step advances Robolectric's clock by
 * 100 ms and runs exactly one main-looper task, recording every new drawable.
 */
package jp.co.altenor.bu01a.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown")
public class CountdownControllerTest
{
	// The countdown reads the wall clock and re-posts itself at once until it ends, so the
	// package is instrumented (its wall clock is Robolectric's) and the looper runs one pass per step.
	@Test
	public void startCountdownShowsFiveToStartWithTicksThenEnds()
	{
		App app = (App)RuntimeEnvironment.getApplication();
		ImageView image = new ImageView(app);
		FrameLayout banner = new FrameLayout(app);
		// Uses the app's sound manager so the playbacks can be read from its SoundPool shadow
		// afterwards.
		CountdownController ctrl = new CountdownController(app, app.getSoundManager());
		ctrl.setup(image, banner);
		// Starting hidden lets the loop prove the countdown shows the banner and the end prove it
		// hides it.
		banner.setVisibility(View.INVISIBLE);
		List<Integer> ends = new ArrayList<>();
		List<Drawable> shown = new ArrayList<>();

		// The end listener records each type it receives; exactly one is expected.
		ctrl.startStartCountdown(6000, 0, null, (c, type) -> ends.add(type));
		// 70 steps of 100 ms cover 7000 ms, one second past the countdown.
		for (int i = 0; i < 70; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			shadowOf(Looper.getMainLooper()).runOneTask();
			Drawable d = image.getDrawable();
			// A drawable is added only when it differs by identity from the last one recorded, so
			// an image held over several steps counts once.
			if (d != null && (shown.isEmpty() || shown.get(shown.size() - 1) != d)) {
				assertEquals(View.VISIBLE, banner.getVisibility());
				shown.add(d);
			}
		}

		List<Drawable> images = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// The expected sequence is the controller's own drawables for indexes 0 to 5.
			images.add(ctrl.getCountdownDrawable(CountdownController.TYPE_START_COUNTDOWN, i));
		}
		assertEquals(images, shown);
		assertEquals(Arrays.asList(CountdownController.TYPE_START_COUNTDOWN), ends);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		ShadowSoundPool pool = shadowOf(app.getSoundManager().getSoundPool());
		assertEquals(5, pool.getResourcePlaybacks(R.raw.countdown01).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.countdown02).size());
	}
}
