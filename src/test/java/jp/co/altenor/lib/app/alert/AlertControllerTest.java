/*
 * Shows AlertController dialogs in a Robolectric activity, using a small IAlertViewCreater that
 * lays out the title, the message and the buttons in one LinearLayout. A button press is checked
 * to reach the hosting activity with the controller's int tag and the button index, and then to
 * close the dialog. Resource id 0 and -1 are checked to reach the creater as null texts.
 * AlertManager is checked to show one alert at a time, and only while appearable. setUp creates
 * the default ControllerResourceHolder and then a fresh activity for each test, and the main
 * looper is idled after a start so the dialog is shown before it is inspected.
 */
package jp.co.altenor.lib.app.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import jp.co.altenor.lib.app.ControllerResourceHolder;

@RunWith(RobolectricTestRunner.class)
public class AlertControllerTest
{
	/** The caller's activity: it receives the button presses, as the app's screens do. */
	public static class ListenerActivity extends FragmentActivity implements AlertController.OnButtonClickListener
	{
		/**
		 * Each press is recorded as "tag:index", so "7:1" means the controller tagged 7 and the
		 * second button.
		 */
		final List<String> clicks = new ArrayList<>();

		@Override
		public void onButtonClick(AlertController controller, int buttonIndex)
		{
			clicks.add(controller.getIntTag() + ":" + buttonIndex);
		}
	}

	/** A caller's small creater: title, message, then the cancel button and the others. */
	static class Creater implements IAlertViewCreater
	{
		/**
		 * Holds the title, message and cancel label in that order; buttons holds the remaining
		 * labels, or null when there are none.
		 */
		String[] texts;
		String[] buttons;

		@Override
		public void setup(String title, String message, String cancelButton, String[] buttons)
		{
			texts = new String[]{ title, message, cancelButton };
			this.buttons = buttons;
		}

		@Override
		public IAlertView createAlertView(Context context)
		{
			final LinearLayout layout = new LinearLayout(context);
			// A one-element array lets the click lambdas see a listener that
			// setOnButtonClickListener sets later; a click before that call would throw
			// NullPointerException.
			final IAlertView.OnButtonClickListener[] listener = new IAlertView.OnButtonClickListener[1];
			layout.addView(text(context, texts[0]));
			layout.addView(text(context, texts[1]));
			// The cancel label takes index 0 and the other labels follow from 1, so with "Cancel"
			// and "OK" the OK button is layout child 3 and reports index 1.
			List<String> labels = new ArrayList<>(Arrays.asList(texts[2]));
			if(buttons != null) labels.addAll(Arrays.asList(buttons));
			for(int i = 0; i < labels.size(); i++)
			{
				final int index = i;
				Button b = new Button(context);
				b.setText(labels.get(i));
				b.setOnClickListener(v -> listener[0].onButtonClick(index));
				layout.addView(b);
			}
			return new IAlertView()
			{
				public View getView() { return layout; }
				public void setOnButtonClickListener(IAlertView.OnButtonClickListener l) { listener[0] = l; }
			};
		}

		private static TextView text(Context context, String s)
		{
			TextView v = new TextView(context);
			v.setText(s);
			return v;
		}
	}

	private ListenerActivity _activity;

	@Before
	public void setUp()
	{
		ControllerResourceHolder.createDefaultControllerResourceHolder("test", 16);
		_activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();
	}

	@Test
	public void alertShowsAndPressReachesActivityWithIndex()
	{
		AlertController alert = new AlertController();
		alert.setIntTag(7);
		alert.startWithAlertView(_activity, new Creater(), "Title", "Message", "Cancel", "OK");
		// Runs the pending work on the main looper so the dialog is actually showing before
		// ShadowDialog is asked for it.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The creater's LinearLayout is the first child of the dialog's content frame.
		LinearLayout layout = (LinearLayout)((android.view.ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Title", ((TextView)layout.getChildAt(0)).getText().toString());
		assertEquals("Message", ((TextView)layout.getChildAt(1)).getText().toString());

		// Children 0 and 1 are the title and message views, and child 2 is Cancel.
		layout.getChildAt(3).performClick();	// "OK"
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("7:1"), _activity.clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void resourceIdsMinusOneAndZeroMeanNoneWithRegisteredCreater()
	{
		Creater creater = new Creater();
		// The registered maker supplies the creater when startWithAlertView gets resource ids
		// instead of a creater, so the test can read what setup received.
		AlertController.registerAlertViewCreaterMaker(() -> creater);

		// After the activity come the title app_name, message 0, cancel -1 and one other button
		// app_name; 0 and -1 are expected as null, and app_name as its text "BU01a".
		new AlertController().startWithAlertView(_activity, R.string.app_name, 0, -1, R.string.app_name);

		assertArrayEquals(new String[]{ "BU01a", null, null }, creater.texts);
		assertArrayEquals(new String[]{ "BU01a" }, creater.buttons);
	}

	@Test
	public void managerAppearsAgainOnlyAfterItsAlertClosedAndWhileAppearable()
	{
		// Held in an array so the appearer lambda can increment it.
		final int[] count = new int[1];
		AlertManager manager = new AlertManager(2);
		manager.setAppearer(m -> {
			count[0]++;
			AlertController alert = new AlertController();
			alert.startWithAlertView(_activity, new Creater(), "T", null, "OK", (String[])null);
			return alert;
		});

		// The second call comes while the first alert is still open, so the appearer is expected
		// to run once.
		manager.appearAlert();
		manager.appearAlert();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count[0]);
		assertTrue(manager.isAppeared());

		// closed by its button
		LinearLayout layout = (LinearLayout)((android.view.ViewGroup)ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Child 2 is OK, the only button: the title and message views still come first even though
		// the message is null; closing the alert with it is expected to clear isAppeared.
		layout.getChildAt(2).performClick();
		assertFalse(manager.isAppeared());

		// While not appearable, appearAlert is expected to skip the appearer; once appearable
		// again, the next call runs it.
		manager.setAppearableState(false);
		manager.appearAlert();
		assertEquals(1, count[0]);
		manager.setAppearableState(true);
		manager.appearAlert();
		assertEquals(2, count[0]);
	}
}
