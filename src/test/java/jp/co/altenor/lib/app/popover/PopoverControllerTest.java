/*
 * Starts a PopoverController whose dialog holds a plain TextView under the fragment tag "popover".
 * The tests check that hide removes the fragment and the view, and that after activity recreation
 * the restored fragment is a new object bound to the same controller and still showing. setUp
 * creates the default ControllerResourceHolder and idles the main looper so the fragment
 * transaction has completed before a test looks at it.
 */
package jp.co.altenor.lib.app.popover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.altenor.lib.app.ControllerResourceHolder;

@RunWith(RobolectricTestRunner.class)
public class PopoverControllerTest
{
	private ActivityController<FragmentActivity> _ac;
	private PopoverController _popover;

	@Before
	public void setUp()
	{
		ControllerResourceHolder.createDefaultControllerResourceHolder("test", 16);
		_ac = Robolectric.buildActivity(FragmentActivity.class).setup();
		_popover = new PopoverController();
		// startWithDialog is expected to return true; the lambda builds the popover's content
		// view.
		assertTrue(_popover.startWithDialog(_ac.get(), (context, c) -> new TextView(context), "popover"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogOpensAndCloses()
	{
		PopoverDialogFragment fragment = _popover.getFragment();
		assertTrue(fragment.getDialog().isShowing());
		assertNotNull(_popover.getView());

		_popover.hide();
		// Idling lets the removal transaction run, after which the fragment is detached and
		// getView is expected to return null.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(fragment.isAdded());
		assertNull(_popover.getView());
		assertNull(_ac.get().getSupportFragmentManager().findFragmentByTag("popover"));
	}

	@Test
	public void resourceOutlivesActivityRecreation()
	{
		PopoverDialogFragment before = _popover.getFragment();

		// recreate destroys and rebuilds the activity, and the fragment manager restores the
		// fragment under the same tag.
		_ac.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		PopoverDialogFragment after = (PopoverDialogFragment)_ac.get().getSupportFragmentManager().findFragmentByTag("popover");
		assertNotSame(before, after);
		// the resource held for the fragment carries the same controller into the new fragment
		assertSame(_popover, after.getPopoverController());
		assertSame(after, _popover.getFragment());
		assertTrue(after.getDialog().isShowing());
	}
}
