/*
 * Checks the per-model AppMode and the ModeDelegate registry, then the texts StopState builds, in
 * English and under the ja qualifier. AppMode holds a current value that
 * setCurrentAppModeWithModel sets, and both tests set it before calling ModeDelegate.init.
 */
package jp.co.altenor.bu01a.data.mode;

import static org.junit.Assert.*;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.StopState;

@RunWith(RobolectricTestRunner.class)
public class ModeDelegateTest {

	private Resources _res;

	@Before
	public void setUp() {
		_res = RuntimeEnvironment.getApplication().getResources();
	}

	@Test
	public void eachModelsAppModeGivesItsModesAndEachModeItsCategoriesAndTexts() {
		// Each of models 0, 1 and 2 gives MODE_SIZE mode ids and has mode 1 enabled.
		for (int model : new int[] {0, 1, 2}) {
			AppMode.setCurrentAppModeWithModel(model);
			AppMode appMode = AppMode.getCurrentAppMode();
			assertEquals(model, appMode.getModel());
			assertEquals(AppDefine.MODE_SIZE, appMode.createModeIdArray().length);
			assertTrue(appMode.isEnabled(1));
		}
		// After the loop the current model is 2, and init runs with it.
		ModeDelegate.init(_res);

		ModeDelegate powerTest = ModeDelegate.getModeDelegateWithName("PowerTest");
		// Lookup by name and by index 4 return the same instance.
		assertSame(ModeDelegate.getModeDelegate(4), powerTest);
		assertEquals(AppDefine.FILE_CATEGORY_PROGRAM_POWER_TEST, powerTest.getProgramFileCategory());
		assertEquals(AppDefine.FILE_CATEGORY_DATA_POWER_TEST, powerTest.getResultFileCategory());
		// true selects the program directory rather than the result one.
		assertEquals("bu01/PowerTest/Program", powerTest.createDirectoryPath(true));
		// The number is padded to three digits: 7 gives 007.
		assertEquals("AnaerobicPower007", powerTest.createDefaultProgramName(7));
		assertEquals("Power Test", _res.getString(powerTest.getTitleStringId()));
		// Mode 0 writes no result file.
		assertFalse(ModeDelegate.getModeDelegate(0).isResultFileEnabled());

		// Backup covers the program categories of the existing modes that use program files.
		assertArrayEquals(new int[] {0, 1, 4},
			AppMode.getCurrentAppMode().createProgramBackupCategories());

		// Stop texts: common states, then the mode's extension after them.
		assertEquals("The maximum recording time (3 hours) was reached",
			StopState.create(0, 2).createText(_res));
		assertEquals("Challenge failed", StopState.create(4, 7).createText(_res));
		assertEquals("The target distance was reached", StopState.create(6, 8).createText(_res));
		// The pair (0, 7) has no text, so createText returns null, while (4, 7) has one.
		assertNull(StopState.create(0, 7).createText(_res));
	}

	@Test
	@Config(qualifiers = "ja")
	public void textsAreInJapaneseToo() {
		// The model is set before init, as in the other test.
		AppMode.setCurrentAppModeWithModel(AppDefine.MODEL_FUZIN_RAIZIN);
		ModeDelegate.init(_res);
		assertEquals("パワーテスト", _res.getString(ModeDelegate.getModeDelegate(4).getTitleStringId()));
		assertEquals("チャレンジ失敗", StopState.create(4, 7).createText(_res));
	}
}
