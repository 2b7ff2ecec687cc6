/*
 * Shows alerts through AlertController.startWithAlertView on an activity that implements the
 * button click listener, then pulls the AlertView out of the latest dialog's content frame. The
 * tests check the title, message and button texts, which button index reaches the activity and
 * whether the dialog closes, and the spinner-only layout of a spinning alert.
 */
package jp.co.altenor.bu01a.view.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.app.alert.AlertController;

@RunWith(RobolectricTestRunner.class)
public class AlertViewCreaterTest
{
	/**
	 * Because the activity implements the listener, a button press on an alert shown over it is
	 * recorded here in click order.
	 */
	public static class ListenerActivity extends FragmentActivity implements AlertController.OnButtonClickListener
	{
		final List<Integer> clicks = new ArrayList<>();

		@Override
		public void onButtonClick(AlertController controller, int buttonIndex)
		{
			clicks.add(buttonIndex);
		}
	}

	private ListenerActivity _activity;

	/**
	 * A fresh activity per test keeps the clicks list empty at the start.
	 */
	@Before
	public void setUp()
	{
		// App.onCreate has registered itself as the alert view creater maker.
		_activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();
	}

	/**
	 * Idling lets the dialog show before it is checked; the AlertView is the first child of the
	 * dialog's content frame.
	 */
	private AlertView showAlert(Runnable start)
	{
		start.run();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertView)((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(View view)
	{
		return ((TextView)view).getText().toString();
	}

	@Test
	public void alertShowsTitleMessageButtonsAndPressReachesActivity()
	{
		AlertView alert = showAlert(() -> new AlertController().startWithAlertView(_activity, "Title", "Message", "Cancel", "OK", "Retry"));

		assertEquals("Title", text(alert.findViewById(R.id.title)));
		assertEquals("Message", text(alert.findViewById(R.id.message)));
		ViewGroup buttons = (ViewGroup)alert.findViewById(R.id.inputButtonsFrame);
		assertEquals(3, buttons.getChildCount());
		assertEquals("Cancel", text(buttons.getChildAt(0)));
		assertEquals("Retry", text(buttons.getChildAt(2)));

		// The third button reports index 2 and the dialog is dismissed once the looper idles.
		buttons.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(2), _activity.clicks);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void missingCancelKeepsButtonNumbersAndHidesMissingTexts()
	{
		// Passing -1 for the message and cancel leaves a single button; it still reports index 1,
		// the index it holds when cancel is present, and the click reaches the activity without
		// idling.
		AlertView alert = showAlert(() -> new AlertController().startWithAlertView(_activity, R.string.sdCard, -1, -1, R.string.usbMemory));

		assertEquals(View.GONE, alert.findViewById(R.id.message).getVisibility());
		ViewGroup buttons = (ViewGroup)alert.findViewById(R.id.inputButtonsFrame);
		assertEquals(1, buttons.getChildCount());

		buttons.getChildAt(0).performClick();

		assertEquals(Arrays.asList(1), _activity.clicks);
	}

	@Test
	public void spinningAlertWithoutButtonsShowsSpinnerOnly()
	{
		AlertView alert = showAlert(() -> new AlertController().startWithAlertView(_activity, new SpinningAlertViewCreater(), R.string.sdCard, -1, -1));

		assertEquals(View.GONE, alert.findViewById(R.id.inputButtonsFrame).getVisibility());
		// The spinner is the second-to-last child of the alert.
		assertTrue(alert.getChildAt(alert.getChildCount() - 2) instanceof android.widget.ProgressBar);
	}
}
