/*
 * Drives TorqueEditor and PowerEditor buttons with touch events. Each editor's listener adjusts a
 * FloatValueSet, sets the button mode from its limit state and returns the adjusted value, which
 * the editor then shows. The tests check that the buttons stop at the set's bounds.
 */
package jp.co.altenor.bu01a.view.runeditor;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.view.runeditor.power.PowerEditor;
import jp.co.altenor.bu01a.view.runeditor.torque.TorqueEditor;

@RunWith(RobolectricTestRunner.class)
public class RunEditorsTest
{
	/**
	 * Sends a down and then an up at (0, 0) to the button.
	 */
	private static void press(View editor, int buttonId)
	{
		View button = editor.findViewById(buttonId);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(View editor, int id)
	{
		return ((TextView)editor.findViewById(id)).getText().toString();
	}

	@Test
	public void torqueButtonsAskListenerShowAdjustedTorqueAndStopAtLimit()
	{
		// As the torque control screen joins them: the value set adjusts, its limit sets the buttons.
		FloatValueSet vs = new FloatValueSet(0f, 2f, 1.95f);
		TorqueEditor editor = new TorqueEditor(RuntimeEnvironment.getApplication(), null);
		editor.setOnTorqueChangeListener((view, torque) -> {
			float changed = vs.setAdjustedValue(torque);
			view.setButtonMode(vs.checkValueLimit(changed));
			return changed;
		});
		editor.setTorque(vs.getValue());
		editor.setButtonMode(vs.getValueLimitState());

		// From 1.95 the press ends at the 2.0 upper bound, and the limit state disables plus.
		press(editor, R.id.plusButton);
		assertEquals("2.0", text(editor, R.id.value));
		assertFalse(editor.findViewById(R.id.plusButton).isEnabled());
		press(editor, R.id.plusButton);
		// A press at the limit leaves the value at 2.
		assertEquals(2f, vs.getValue(), 0f);

		press(editor, R.id.minusButton);
		// From 2.0 one minus step shows 1.9, which re-enables plus.
		assertEquals("1.9", text(editor, R.id.value));
		assertTrue(editor.findViewById(R.id.plusButton).isEnabled());
	}

	@Test
	public void powerButtonsAskListenerShowAdjustedTargetAndStopAtLimit()
	{
		FloatValueSet vs = new FloatValueSet(10f, 500f, 450f);
		PowerEditor editor = new PowerEditor(RuntimeEnvironment.getApplication(), null);
		editor.setTarget(vs.getValue());
		editor.setButtonMode(vs.getValueLimitState());
		editor.setOnChangeWattListener((e, power) -> {
			// Watts are rounded to a whole number before the set adjusts them.
			float changed = vs.setAdjustedValue(Math.round(power));
			e.setButtonMode(vs.getValueLimitState());
			return changed;
		});

		press(editor, R.id.plusButton100);
		// 450 plus 100 is capped at the 500 bound.
		assertEquals("500", text(editor, R.id.targetValue));
		assertFalse(editor.findViewById(R.id.plusButton1).isEnabled());
		press(editor, R.id.plusButton1);
		assertEquals(500f, vs.getValue(), 0f);

		press(editor, R.id.minusButton10);
		// 500 minus 10 gives 490, which re-enables the plus buttons.
		assertEquals("490", text(editor, R.id.targetValue));
		assertTrue(editor.findViewById(R.id.plusButton100).isEnabled());
	}
}
