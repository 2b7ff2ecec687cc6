package jp.co.altenor.bu01a.data.program.list.assistant;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.data.PowerTestProgramData;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

@RunWith(RobolectricTestRunner.class)
public class ProgramAssistantListTest
{
	@Before
	public void setUp()
	{
		AppMode.setCurrentAppModeWithModel(0);
		ModeDelegate.init(RuntimeEnvironment.getApplication().getResources());
	}

	@Test
	public void torqueInForceAtAGivenTime()
	{
		ProgramDataList list = ProgramDataList.create(0, 10, 500);
		list.addProgramData(SlantProgramData.create(list, 0, 60, 2, false));
		list.addProgramData(SlantProgramData.create(list, 1, 60, 4, true));
		ProgramAssistantList assistant = ProgramAssistantList.create(list);

		assertNull(assistant.getPowerTestAssitantList());
		assertEquals(120, assistant.getTotalTime(), 0);
		assertEquals(60, assistant.getTimeAtIndex(1), 0);
		assertEquals(0, assistant.searchFloorIndexAtTime(59.9f));
		assertEquals(1, assistant.searchFloorIndexAtTime(60));
		assertTrue(assistant.searchFloorIndexAtTime(120) < 0);
		assertTrue(assistant.searchFloorIndexAtTime(-0.1f) < 0);
		assertEquals(2, assistant.searchTorqueAtTime(30), 0);
		assertEquals(3, assistant.searchTorqueAtTime(90), 1e-5);		// slant: halfway from 2 to 4
		assertTrue(assistant.searchTorqueAtTime(120) < 0);

		list.removeProgramDataAtIndex(0);
		assistant.rebuild();
		assertEquals(2, assistant.searchTorqueAtTime(30), 1e-5);		// slant from 0 to 4
		assertNull(ProgramAssistantList.create(null));
	}

	@Test
	public void powerTestPicksNextLoadFromPreviousPeakRpm()
	{
		ProgramDataList list = ProgramDataList.create(1, 5, 500);
		list.addProgramData(new PowerTestProgramData(30, 100, 200, 2, 2, 2));
		list.addProgramData(new PowerTestProgramData(30, 100, 200, 0.5f, 1, 1.5f));
		list.addProgramData(new PowerTestProgramData(30, 100, 200, 0.5f, 1, 1.5f));
		PowerTestProgramAssistantList assistant = ProgramAssistantList.create(list).getPowerTestAssitantList();

		assertEquals(0, assistant.getCertainDataIndex());
		assertEquals(2, assistant.searchTorqueAtTime(10), 0);
		assertEquals(0, assistant.searchTorqueAtTime(40), 0);			// rest
		assertEquals(3.5f, assistant.getAssistantDataAtIndex(2).getExpectedTorqueAtIndex(2), 0);
		assertEquals(5, assistant.getAssistantDataAtIndex(4).getExpectedTorqueAtIndex(2), 0);	// 3.5 + 1.5 and 5 at the limit
		assertTrue(assistant.setTorqueWithRpm(4, 150) < 0);				// load 2 is not fixed yet
		assertTrue(assistant.setTorqueWithRpm(3, 150) < 0);				// a rest

		assertEquals(3, assistant.setTorqueWithRpm(2, 150), 0);			// 100 <= 150 < 200: add 1
		assertEquals(2, assistant.getCertainDataIndex());
		assertEquals(3, assistant.searchTorqueAtTime(30 + 20 + 10), 0);
		assertEquals(3.5f, assistant.setTorqueWithRpm(4, 90), 0);		// below 100: add 0.5
		assertEquals(3.5f, assistant.getAssistantDataAtIndex(4).getTorque(), 0);

		assistant.rebuild();
		assertEquals(0, assistant.getCertainDataIndex());
		assertTrue(assistant.getAssistantDataAtIndex(2).getTorque() < 0);
	}
}
