/*
 * Builds a StateTray from four StateView children whose types come from stateType attributes, then
 * uses the tray's lookup by style to check several things: how values are formatted, how
 * initValues resets them, which child clicks reach the tray's listener, and which pre-mode the
 * start button reports. The test expects the time, rpm and calorie views at styles 0, 1 and 3, and
 * nothing at style 2.
 */
package jp.co.altenor.bu01a.view.state;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.bu01a.R;

@RunWith(RobolectricTestRunner.class)
public class StateTrayTest
{
	/**
	 * Builds the attribute set with Robolectric, as XML inflation with stateType would, so the
	 * type is read the way a layout sets it.
	 */
	private static StateView add(StateTray tray, String type)
	{
		StateView view = new StateView(tray.getContext(), Robolectric.buildAttributeSet().addAttribute(R.attr.stateType, type).build());
		tray.addView(view);
		return view;
	}

	/**
	 * Throws NullPointerException if no child has the given style, so callers pass only styles
	 * known to exist.
	 */
	private static String value(StateTray tray, int style)
	{
		return ((TextView)tray.getStateViewForStyle(style).findViewById(R.id.value)).getText().toString();
	}

	@Test
	public void showsValuesReportsClicksAndStartButton()
	{
		Context context = RuntimeEnvironment.getApplication();
		StateTray tray = new StateTray(context, null);
		StateView time = add(tray, "timeMinuteEditable");
		add(tray, "rpm");
		add(tray, "calorieEditable");
		add(tray, "button");

		// 65000 ms is 65 s, which is expected to show as minutes and seconds, 1:05; 12.4 calories
		// are expected to show as 12.
		tray.getStateViewForStyle(0).setTimeMillis(65000);
		tray.getStateViewForStyle(1).setRPM(60);
		tray.getStateViewForStyle(3).setCalorie(12.4f);
		assertEquals("1:05", value(tray, 0));
		assertEquals("60", value(tray, 1));
		assertEquals("12", value(tray, 3));
		// An input tag of no state view must not reach the button, whose style is none.
		assertNull(tray.getStateViewForStyle(StateView.getStyleWithInputTag(99)));
		assertNull(tray.getStateViewForStyle(2));

		tray.initValues();
		// After initValues the time is expected to show "--" and the rpm "0".
		assertEquals("--", value(tray, 0));
		assertEquals("0", value(tray, 1));

		List<Integer> clicked = new ArrayList<>();
		// Only the time view's click is expected to arrive, with type 3; the rpm view, declared
		// without Editable, is expected to report nothing.
		tray.setOnStateViewClickListener(v -> clicked.add(v.getType()));
		time.performClick();
		tray.getStateViewForStyle(1).performClick();
		assertEquals(List.of(3), clicked);
		tray.setStateViewClickable(false);
		assertFalse(time.isClickable());

		List<Integer> modes = new ArrayList<>();
		tray.setOnStartButtonClickListener((button, preMode) -> modes.add(preMode));
		tray.getStartButton().performClick();
		// With no mode changed beforehand, the start button is expected to report pre-mode 0.
		assertEquals(List.of(0), modes);
	}
}
