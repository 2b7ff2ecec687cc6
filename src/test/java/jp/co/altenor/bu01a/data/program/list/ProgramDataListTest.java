/*
 * Covers ProgramDataList and its variants, among them customize, interval, intermittent and
 * power-test lists, with their step, time and load limits. add and insert return null on success
 * and otherwise a CheckResult, which can present the refusal as an alert. setUp fixes the app mode
 * to model 0 and inits ModeDelegate before each test, because the customize list's 3 h total is
 * the mode's limit. The last test checks that each list type writes JSON plus a .dat stream that
 * loads back to the same class and identical output, and that bad data loads as null.
 */
package jp.co.altenor.bu01a.data.program.list;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.CheckResult;
import jp.co.altenor.bu01a.data.program.data.FlatProgramData;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.app.alert.IAlertView;
import jp.co.altenor.lib.app.alert.IAlertViewCreater;

@RunWith(RobolectricTestRunner.class)
public class ProgramDataListTest
{
	@Before
	public void setUp()
	{
		AppMode.setCurrentAppModeWithModel(0);
		ModeDelegate.init(RuntimeEnvironment.getApplication().getResources());
	}

	@Test
	public void customizeStepsAreAddedInsertedDeletedAndRefusedPastCountOrTime()
	{
		// Mode 0 gives a FlatProgramDataList; 10 acts as the kp torque limit, as the 10.5 refusal
		// and the reload with 4 below show.
		ProgramDataList list = ProgramDataList.create(0, 10, 500);
		assertTrue(list instanceof FlatProgramDataList);
		assertNull(list.addProgramData(SlantProgramData.create(list, 0, 60, 2, false)));
		// Inserting at 0 moves the 60 s step to index 1.
		assertNull(list.insertProgramData(0, SlantProgramData.create(list, 0, 30, 4, true)));
		assertEquals(30, list.getProgramDataAtIndex(0).getTime(), 0);
		assertTrue(list.isSlantContained());
		// create itself returns null when the torque is above the limit.
		assertNull(SlantProgramData.create(list, 0, 60, 10.5f, false));	// above the torque limit

		// the total time may not pass the mode's 3 hours
		assertNotNull(list.addProgramData(SlantProgramData.create(list, 2, 10800 - 60, 1, false)));
		assertEquals(2, list.getCount());

		// Fills with 1 s steps up to 100, well inside the time limit.
		while (list.getCount() < 100)
			assertNull(list.addProgramData(SlantProgramData.create(list, list.getCount(), 1, 1, false)));
		assertTrue(list.isReachMaxStepCount());
		// The 101st step is refused.
		assertNotNull(list.addProgramData(SlantProgramData.create(list, 100, 1, 1, false)));
		assertEquals(100, list.getCount());

		assertTrue(list.removeProgramDataAtIndex(0));
		assertEquals(99, list.getCount());
		assertEquals(60, list.getProgramDataAtIndex(0).getTime(), 0);
		// After the removal only 99 steps remain, so index 99 is out of range and removal returns
		// false.
		assertFalse(list.removeProgramDataAtIndex(99));

		// watt customize: the limit is the power
		ProgramDataList wattList = ProgramDataList.create(4, 10, 500);
		assertEquals(1, wattList.getProgramType());
		assertNull(wattList.addProgramData(SlantProgramData.create(wattList, 0, 60, 300, false)));
	}

	@Test
	public void alternatingListsMoveLoadAndRestTogether()
	{
		// interval: peaks at even, rests at odd indices
		IntervalProgramDataList interval = IntervalProgramDataList.create(3, 20, 2, 10, 0.5f, 10);
		assertEquals(3, interval.getCount());
		// Adding a peak adds a rest before it: 3 entries become 5.
		assertNull(interval.addProgramData(FlatProgramData.create(interval, 3, 20, 5)));
		// Inserting at 0 puts the new peak first with a rest after it: 5 become 7, and 4 of them
		// are peaks.
		assertNull(interval.insertProgramData(0, FlatProgramData.create(interval, 0, 15, 6)));
		assertEquals(7, interval.getCount());
		assertEquals(4, interval.getStepCount());
		float[] torques = {6, 0.5f, 3, 0.5f, 3, 0.5f, 5};
		for (int i = 0; i < 7; i++)
			assertEquals(torques[i], interval.getProgramDataAtIndex(i).getKPTorque(), 0);
		// Removing a peak takes its rest too: 7 become 5, then 3, and the 3 kp peak is left at
		// index 2.
		assertTrue(interval.removeProgramDataAtIndex(6));
		assertTrue(interval.removeProgramDataAtIndex(0));
		assertEquals(3, interval.getCount());
		assertEquals(3, interval.getProgramDataAtIndex(2).getKPTorque(), 0);
		assertNotNull(IntervalProgramDataList.create(3, 1, 100, 1, 0.5f, 10).addProgramData(FlatProgramData.create(interval, 0, 1, 3)));

		// intermittent: one peak gets its first rest from the defaults
		IntermittentProgramDataList intermittent = IntermittentProgramDataList.create(4.5f, 10, 1, 30, 10);
		assertNull(intermittent.addProgramData(FlatProgramData.create(intermittent, 2, 10, 4.5f)));
		// The added peak gets its rest at index 1 with 0 kp, so index 2 is step 1.
		assertEquals(0, intermittent.getProgramDataAtIndex(1).getKPTorque(), 0);
		assertEquals(1, intermittent.getStepWithIndex(2));
		// The same list refusalShowsWhyInAnAlert uses, whose message gives the maximum as 30
		// steps.
		assertNotNull(IntermittentProgramDataList.create(4.5f, 10, 30, 5, 10).addProgramData(FlatProgramData.create(intermittent, 0, 10, 1)));

		// power test: rests take the list's interval time; a load above the limit is refused
		ProgramDataList powerTest = ProgramDataList.create(1, 10, 500);
		PowerTestProgramDataList list = powerTest.getPowerTestProgramDataList();
		// Two accepted loads make entries 0, 1 and 2, with the rest between them at index 1.
		assertNull(list.addProgramData(new PowerTestProgramData(30, 100, 200, 2, 2, 2)));
		assertNull(list.addProgramData(new PowerTestProgramData(30, 100, 200, 0.5f, 1, 1.5f)));
		list.setIntervalTime(40);
		// Setting the interval time changes the existing rest to 40 s.
		assertEquals(40, list.getProgramDataAtIndex(1).getTime(), 0);
		// A load of 11 is refused, so the count stays 3.
		assertNotNull(list.addProgramData(new PowerTestProgramData(30, 100, 200, 11, 1, 1)));
		assertEquals(3, list.getCount());
	}

	@Test
	public void refusalShowsWhyInAnAlert()
	{
		ControllerResourceHolder.createDefaultControllerResourceHolder("test", 16);
		final String[] texts = new String[2];
		// Captures the alert's title and message into texts; the view is blank and button
		// listeners are ignored, so nothing needs clicking.
		AlertController.registerAlertViewCreaterMaker(() -> new IAlertViewCreater()
		{
			public void setup(String title, String message, String cancelButton, String[] buttons)
			{
				texts[0] = title;
				texts[1] = message;
			}

			public IAlertView createAlertView(Context context)
			{
				return new IAlertView()
				{
					public View getView() { return new View(context); }
					public void setOnButtonClickListener(IAlertView.OnButtonClickListener l) {}
				};
			}
		});
		IntermittentProgramDataList list = IntermittentProgramDataList.create(4.5f, 10, 30, 5, 10);
		// The list is already at its step maximum, so a non-null CheckResult comes back.
		CheckResult result = list.addProgramData(FlatProgramData.create(list, 0, 10, 1));

		result.startAlert(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		assertEquals("The step cannot be added", texts[0]);
		assertEquals("The number of steps has reached its maximum (30).", texts[1]);
	}

	@Test
	public void programReadsBackFromItsDatAndJson() throws Exception
	{
		ProgramDataList customize = ProgramDataList.create(0, 10, 500);
		customize.addProgramData(SlantProgramData.create(customize, 0, 60, 2, false));
		customize.addProgramData(SlantProgramData.create(customize, 1, 90, 4.5f, true));
		ProgramDataList powerTest = ProgramDataList.create(1, 10, 500);
		powerTest.addProgramData(new PowerTestProgramData(30, 100, 200, 2, 2, 2));
		powerTest.addProgramData(new PowerTestProgramData(20, 120, 180, 0.5f, 1, 1.5f));
		powerTest.getPowerTestProgramDataList().setIntervalTime(45);

		// One list of each kind: customize, power test, interval and Wingate.
		for (ProgramDataList list : new ProgramDataList[] {customize, powerTest,
				IntervalProgramDataList.create(3, 20, 3, 10, 0.5f, 10), FlatProgramDataList.createWingateProgramDataList(30, 60, 7.5f, 10)}) {
			JSONObject json = list.createJSON();
			byte[] dat = write(list);

			// 10 and 500 are the same limits the lists were made with.
			ProgramDataList loaded = ProgramDataList.create(new JSONObject(json.toString()),
				new DataInputStream(new ByteArrayInputStream(dat)), 10, 500);
			assertSame(list.getClass(), loaded.getClass());
			// Matching JSON text and re-saved bytes show that loading and saving are exact
			// inverses for these data.
			assertEquals(json.toString(), loaded.createJSON().toString());
			assertArrayEquals(dat, write(loaded));
		}
		// The second step's slant flag survives the reload.
		assertTrue(ProgramDataList.create(customize.createJSON(), new DataInputStream(new ByteArrayInputStream(write(customize))), 10, 500)
			.getProgramDataAtIndex(1).isSlantEnabled());

		// a truncated .dat or a torque above this machine's limit does not load
		byte[] dat = write(customize);
		// The .dat one byte short loads as null.
		assertNull(ProgramDataList.create(customize.createJSON(), new DataInputStream(new ByteArrayInputStream(dat, 0, dat.length - 1)), 10, 500));
		// With a torque limit of 4, the 4.5 kp step is refused and the load returns null.
		assertNull(ProgramDataList.create(customize.createJSON(), new DataInputStream(new ByteArrayInputStream(dat)), 4, 500));
	}

	private static byte[] write(ProgramDataList list)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// save returns 0 when it succeeds.
		assertEquals(0, list.save(new DataOutputStream(bytes)));
		return bytes.toByteArray();
	}
}
