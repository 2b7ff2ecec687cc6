package jp.co.altenor.bu01a.view.list;

import static org.junit.Assert.*;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.altenor.bu01a.R;

@RunWith(RobolectricTestRunner.class)
public class SwitchCellTest
{
	@Test
	public void setupOfRecycledCellIsSilentUserToggleReportsCell()
	{
		// The settings lists re-setup recycled cells; the tag or position is still the old row's
		// then, so only a user toggle may reach the listener.
		SwitchCell cell = (SwitchCell)LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.cell_switch, null);
		List<Boolean> changes = new ArrayList<>();
		cell.setOnChangeSaveNeededListener((c, isOn) -> changes.add(c == cell && isOn));
		cell.setup("a", "b", false);
		cell.setup(R.string.sdCard, R.string.usbMemory, true);

		assertTrue(changes.isEmpty());

		cell.findViewById(R.id.switchView).performClick();
		cell.findViewById(R.id.switchView).performClick();

		assertEquals(Arrays.asList(false, true), changes);
	}
}
