/*
 * Builds a MeterView from an attribute set, sets rpm values and checks the text and the rotation
 * of the clock hand and the max hand.
 */
package jp.co.altenor.bu01a.view.meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.R;

@RunWith(RobolectricTestRunner.class)
public class MeterViewTest
{
	@Test
	public void rpmMovesTextAndHandMaxHoldKeepsHighest()
	{
		// As the inflater builds it from a run layout: rpm title, max-hold switch; 0-240 rpm scale at first.
		MeterView meter = new MeterView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.meterTitleStyle, "1").addAttribute(R.attr.meterAccessoryType, "1").build());
		// Called by hand because the view is constructed rather than inflated.
		meter.onFinishInflate();
		TextView text = meter.findViewById(R.id.meterText);
		View hand = meter.findViewById(R.id.clockHand);
		ViewGroup handParent = (ViewGroup)hand.getParent();
		// The max hand is the sibling just before the clock hand.
		View maxHand = handParent.getChildAt(handParent.indexOfChild(hand) - 1);

		meter.setRpm(120, 120, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("120", text.getText().toString());
		// On this scale the rotation is 60 plus the rpm in degrees: 120 rpm gives 180.
		assertEquals(60 + 120, hand.getRotation(), 0f);

		meter.setMaxHold(true);
		meter.setRpm(100, 150, true);
		meter.setRpm(100, 130, true);
		shadowOf(Looper.getMainLooper()).idle();
		// With max hold on, 150 then 130 leaves the text at the higher 150.
		assertEquals("150", text.getText().toString());
		assertEquals(View.VISIBLE, maxHand.getVisibility());
		assertEquals(60 + 150, maxHand.getRotation(), 0f);
	}
}
