/*
 * Exercises ProgramDataEditController's step dialog and a plain InputController integer input on a
 * FragmentActivity host. Host routes callbacks by tag: a finished input tagged 34 and alerts
 * tagged 5 go to the editor, while any other input that finishes without cancel stores its first
 * integer value. The helpers read the last fragment's dialog after idling the main looper, click
 * views by id and open the editor on a list index. A null top means every dialog has closed.
 */
package jp.co.altenor.bu01a.data.program.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.bu01a.input.data.InputSliderData;
import jp.co.altenor.lib.app.alert.AlertController;

@RunWith(RobolectricTestRunner.class)
public class ProgramDataEditControllerTest
{
	/** Forwards the input, the alert and the modification to the edit controller as ProgramBaseActivity does. */
	public static class Host extends FragmentActivity implements InputController.OnFinishListener,
			ProgramDataEditController.OnProgramDataModifiedListener, AlertController.OnButtonClickListener
	{
		/**
		 * Set by edit() and cleared when the editor accepts a finish, so null shows the edit
		 * ended.
		 */
		ProgramDataEditController editor;
		int modifiedIndex = -1;
		/**
		 * 9 equals the test input's starting value, so 9 after cancel shows nothing was stored.
		 */
		int stored = 9;

		public boolean onFinish(InputController c, boolean isCanceled)
		{
			if (c.getIntTag() == 34) {
				// A false from the editor is passed back and the editor stays set.
				if (!editor.onFinish(c, isCanceled))
					return false;
				editor = null;
			} else if (!isCanceled) {
				stored = c.getIntegerValueAtIndex(0);
			}
			return true;
		}

		public void onButtonClick(AlertController alert, int buttonIndex)
		{
			// Only alerts tagged 5 reach the editor; any other is ignored.
			if (alert.getIntTag() == 5)
				editor.onButtonClick(alert, buttonIndex);
		}

		public void onProgramDataModified(ProgramDataEditController controller, int dataIndex)
		{
			modifiedIndex = dataIndex;
		}
	}

	/**
	 * setup() brings the activity to resumed, so dialogs can be shown.
	 */
	private Host _host = Robolectric.buildActivity(Host.class).setup().get();

	/** The dialog shown last, or null when none is. */
	private View top()
	{
		// Idling first commits pending fragment transactions before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = _host.getSupportFragmentManager().getFragments();
		// Every fragment is taken to be a DialogFragment, and the last one added is treated as the
		// top.
		return fragments.isEmpty() ? null : ((DialogFragment)fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
	}

	private View click(int id)
	{
		top().findViewById(id).performClick();
		// Returns the top after the click, which is null if the click closed the last dialog.
		return top();
	}

	private View edit(ProgramDataList list, int index)
	{
		// start must return true, or the edit never opened.
		_host.editor = ProgramDataEditController.create(_host.getResources(), 3, list, index);
		assertTrue(_host.editor.start(_host));
		return top();
	}

	@Test
	public void stepIsInsertedAfterTheEditDeletedOnConfirmationAndCancelKeepsIt()
	{
		// Two steps to begin with: 60 s at 2 kp and 90 s at 3 kp.
		ProgramDataList list = ProgramDataList.create(0, 10, 500);
		list.addProgramData(SlantProgramData.create(list, 0, 60, 2, false));
		list.addProgramData(SlantProgramData.create(list, 1, 90, 3, false));

		// +1 s on the time, then insert after: the edit is kept and a default 10 min step follows
		edit(list, 0);
		click(R.id.plusButton);
		// Insert-after closes the dialog and grows the list from 2 to 3.
		assertNull(click(R.id.afterInsertButton));
		assertEquals(3, list.getCount());
		// The plus click added one second: 60 becomes 61.
		assertEquals(61, list.getProgramDataAtIndex(0).getTime(), 0);
		// The inserted step sits at index 1 with the default 600 s.
		assertEquals(600, list.getProgramDataAtIndex(1).getTime(), 0);
		assertEquals(1, _host.modifiedIndex);

		// delete waits for the alert's delete button
		edit(list, 1);
		// Delete opens an alert; the list keeps 3 steps until it is confirmed.
		View alert = click(R.id.deleteButton);
		assertEquals(3, list.getCount());
		// Button tag 1 confirms the delete.
		alert.findViewById(R.id.inputButtonsFrame).findViewWithTag(1).performClick();
		assertNull(top());
		assertEquals(2, list.getCount());
		// The 600 s step is gone, and the 90 s step is back at index 1.
		assertEquals(90, list.getProgramDataAtIndex(1).getTime(), 0);

		// a changed value is dropped on cancel
		edit(list, 1);
		click(R.id.plusButton);
		// Cancel closes everything, leaving 90 s and a null editor.
		assertNull(click(R.id.cancelButton));
		assertEquals(90, list.getProgramDataAtIndex(1).getTime(), 0);
		assertNull(_host.editor);
	}

	@Test
	public void integerInputRefusesAStepOutOfRangeAndCancelKeepsTheValue()
	{
		InputController input = InputController.create(_host.getResources(), R.string.countInputTitle);
		// The value starts at 9, and the test shows 10 as the upper end.
		input.addAutomaticIntegerInput(null, null, null, 9, 0, 10, null, InputSliderData.create(10, null),
			CommonResources.getDefault().getOneTenIntegerStepData());
		input.setCancelButtonTitle(_host.getResources(), R.string.inputControllerCancel);
		input.setIntTag(6);
		assertTrue(input.start(_host));

		View plus10 = top().findViewById(R.id.plusButton2);
		// +10 from 9 would pass 10, so the button is disabled and a click leaves 9.
		assertFalse(plus10.isEnabled());
		plus10.performClick();
		assertEquals(9, input.getIntegerValueAtIndex(0));
		click(R.id.plusButton);
		assertEquals("10", ((TextView)top().findViewById(R.id.value)).getText().toString());
		// At 10, +1 is disabled too.
		assertFalse(top().findViewById(R.id.plusButton).isEnabled());

		ArrayList<View> cancel = new ArrayList<View>();
		// The cancel button is found by its title text.
		top().findViewsWithText(cancel, _host.getString(R.string.inputControllerCancel), View.FIND_VIEWS_WITH_TEXT);
		cancel.get(0).performClick();
		assertNull(top());
		// Tag 6 is not 34, so the cancelled finish goes to the else branch and stores nothing.
		assertEquals(9, _host.stored);
	}
}
