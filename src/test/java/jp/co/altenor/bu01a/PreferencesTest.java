/*
 * Robolectric tests for Preferences over named SharedPreferences files. Values set through one
 * Preferences must be seen by a new one on the same file, and they must survive being copied as
 * saved JSON into an empty file. setUp fixes the app mode and loads the mode definitions before
 * any Preferences is built. open gives a fresh Preferences on the named file, so "a" is shared
 * within the test, while "b" and "c" start with nothing written.
 */
package jp.co.altenor.bu01a;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.altenor.bu01a.appmode.AppMode;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeEnabledData;
import jp.co.altenor.bu01a.data.mode.ModeTool;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private Context _context;

	@Before
	public void setUp() {
		_context = RuntimeEnvironment.getApplication();
		AppMode.setCurrentAppModeWithModel(AppDefine.MODEL_FUZIN_RAIZIN);
		ModeDelegate.init(_context.getResources());
	}

	private Preferences open(String name) {
		SharedPreferences sp = _context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return Preferences.initDefault(sp);
	}

	@Test
	public void valuesAreStoredKeptAndCopiedThroughTheSavedJSON() throws Exception {
		Preferences prefs = open("a");
		assertEquals(AppDefine.DEFAULT_THAT_NAME, prefs.getThatName());
		assertEquals(AppDefine.INIT_SLEEP_SECONDS, prefs.getSleepTime());
		assertEquals(0, prefs.getMenuModeArray().length);
		assertFalse(prefs.isSaveNeeded());

		// setModel reports whether the value changed: true the first time, false when the same
		// model is set again.
		assertTrue(prefs.setModel(AppDefine.MODEL_POSEIDON));
		assertFalse(prefs.setModel(AppDefine.MODEL_POSEIDON));
		prefs.setSleepTime(900);
		prefs.setThatName("1234");
		prefs.setMenuModeArray(new int[] {4, 0, 2});
		// The mode enable screen writes through ModeEnabledData; mode 4 has new and seat children.
		ModeEnabledData data = new ModeEnabledData(_context.getResources(), ModeDelegate.getModeDelegate(4));
		assertEquals(2, data.getChildCount());
		// ModeEnabledData is not handed prefs, yet these changes show in prefs' flags below.
		data.setEnabled(false);
		data.getChildAtIndex(0).setEnabled(false);
		assertTrue(prefs.isModeEnableChanged());
		assertTrue(prefs.isSaveNeeded());

		// A new Preferences over the same SharedPreferences sees everything.
		prefs = open("a");
		assertEquals(AppDefine.MODEL_POSEIDON, prefs.getModel());
		assertEquals(900, prefs.getSleepTime());
		assertEquals("1234", prefs.getThatName());
		assertArrayEquals(new int[] {4, 0, 2}, prefs.getMenuModeArray());
		// The parent and child 0 report off, the untouched child 1 still reports on, and the
		// enabled-mode list drops 4.
		assertFalse(prefs.isModeExistsAndEnabled(4));
		assertFalse(prefs.isModeNewEnabled(ModeDelegate.getModeDelegate(4)));
		assertTrue(prefs.isSeatPositionEnabled(4));
		assertFalse(contains(ModeTool.createEnabledModeArray(), 4));

		// The saved copy, written as text and read back, carries it all to a fresh store.
		JSONObject saved = new JSONObject(prefs.createSavedJSONObject().toString());
		prefs = open("b");
		// A store that never received a copy reports false until reflectSavedPreferences runs.
		assertFalse(prefs.isSavedPreferencesReflected());
		prefs.reflectSavedPreferences(saved);
		assertTrue(prefs.isSavedPreferencesReflected());
		assertEquals(AppDefine.MODEL_POSEIDON, prefs.getModel());
		assertEquals(900, prefs.getSleepTime());
		assertEquals("1234", prefs.getThatName());
		assertArrayEquals(new int[] {4, 0, 2}, prefs.getMenuModeArray());
		assertFalse(prefs.isModeExistsAndEnabled(4));
		assertFalse(prefs.isModeNewEnabled(ModeDelegate.getModeDelegate(4)));
		// Mode 0 was not touched and stays enabled after the copy.
		assertTrue(prefs.isModeExistsAndEnabled(0));
	}

	@Test
	public void anUnreadableCopyChangesNothingButCountsAsReflected() {
		Preferences prefs = open("c");
		prefs.setSleepTime(600);
		// A null copy sets the reflected flag but changes no stored value, so 600 stays.
		prefs.reflectSavedPreferences(null);
		assertTrue(prefs.isSavedPreferencesReflected());
		assertEquals(600, prefs.getSleepTime());
	}

	private static boolean contains(int[] array, int value) {
		// Linear scan; an empty array gives false.
		for (int v : array) {
			if (v == value) return true;
		}
		return false;
	}
}
