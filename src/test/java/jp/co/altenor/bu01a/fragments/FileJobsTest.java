/*
 * Runs the app's file jobs end to end through AsyncProgressFragment. For programs these are
 * saving, listing, loading, renaming, deleting and exporting. The tests also back up and restore a
 * category with its preferences, aggregate and save a time-trial result, and follow a broken list
 * and a full category to their failures. Each job is shown on HostActivity, and the run helper
 * advances the main looper until the fragment reports that it has finished. The media live in a
 * temporary folder, with the SD card as save target and the USB memory as export target, and tests
 * read the files there directly. Lists are reread from storage through reloaded, so checks see
 * what was written.
 */
package jp.co.altenor.bu01a.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.HeartRateDataList;
import jp.co.altenor.bu01a.data.list.PedalPulseDataList;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.content.FileContentResolver;
import jp.co.altenor.bu01a.file.content.ProgramFileContentResolver;
import jp.co.altenor.bu01a.file.content.ResultFileContentResolver;
import jp.co.altenor.bu01a.file.info.EntityFileInfoList;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.hardware.HardwareDefine;
import jp.co.altenor.bu01a.storage.StorageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStandIn;

/** Programs kept, exported and backed up on the stand-in SD card and USB memory through AsyncProgressFragment. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	/**
	 * Keeps the fragment that reported finishing, so run can check it is the one it showed.
	 */
	public static class HostActivity extends FragmentActivity implements AsyncProgressFragment.OnFinishListener {
		AsyncProgressFragment finished;
		@Override public void onFinish(AsyncProgressFragment caller) { finished = caller; }
	}

	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	private HostActivity _activity;
	private static final int CATEGORY = AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE;
	private static final int RESULT_CATEGORY = AppDefine.FILE_CATEGORY_DATA_TIMETRIAL_TEST;

	@Before
	public void setUp() throws Exception {
		// App.onCreate has set up the preferences, modes and resource holder. The limits come from
		// the bicycle once it is connected.
		HardwareDefine.setMaxTorque(13.0f);
		HardwareDefine.setMaxPower(1500.0f);
		// StorageManager is a process singleton, kept from the first test's App: start it anew here.
		// The host: the media are there, the user picked the SD card and the USB memory.
		ScreenOpener.insertMedia(_tmp.getRoot());
		// The SD card becomes the save target and the USB memory the export target; both must be
		// accepted.
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));
		assertTrue(StorageManager.getStorageManager().setExportMediaUri(MediaStandIn.treeUri(MediaStandIn.USB_MEMORY)));
		_activity = Robolectric.buildActivity(HostActivity.class).setup().get();
	}

	/** Shows the fragment, lets its worker run as the app runs it, and returns it once finished. */
	private AsyncProgressFragment run(AsyncProgressFragment fragment) throws Exception {
		// Cleared first, so a fragment left from an earlier job cannot end the wait.
		_activity.finished = null;
		fragment.show(_activity.getSupportFragmentManager(), null);
		// At most 200 rounds of a 10 ms sleep and a 100 ms looper advance, ending as soon as
		// onFinish has been called.
		for (int i = 0; i < 200 && _activity.finished == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertSame(fragment, _activity.finished);
		// One more idle runs whatever the fragment posted as it finished.
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	private static ProgramDataList program(float... kps) {
		ProgramDataList list = ProgramDataList.create(CATEGORY, 13.0f, 1500.0f);
		// Each step gets the next index, 60 s and the given kp, without slant. addProgramData
		// gives null on success.
		for (float kp : kps) assertNull(list.addProgramData(SlantProgramData.create(list, list.getCount(), 60, kp, false)));
		return list;
	}

	private static FileInfoList reloaded() {
		return reloaded(CATEGORY);
	}

	private static FileInfoList reloaded(int category) {
		FileInfoList list = FileInfoList.createFileInfoList(category);
		// Loading must succeed, or the test fails here.
		assertTrue(list.loadList(null, true).isSucceed());
		return list;
	}

	private FileInfo save(FileInfoList list, ProgramDataList program, String name, String label) throws Exception {
		AsyncProgressFragment saving = run(AsyncProgressFragment.createForFileSaving(_activity.getSupportFragmentManager(),
			list, null, ProgramFileContentResolver.createForSave(program), name, label, false));
		// The job must have been a save and must give the saved file's info.
		assertTrue(saving.getType() == AsyncProgressFragment.TYPE_SAVE_FILE && saving.getResultFileInfo() != null);
		return saving.getResultFileInfo();
	}

	@Test
	public void programSavedListedLoadedRenamedDeleted() throws Exception {
		save(reloaded(), program(1.5f, 2.5f), "Customize_T001", "warm-up");

		FileInfoList list = reloaded();
		assertEquals(1, list.getCount());
		FileInfo info = list.getFileInfoWithName("Customize_T001");
		assertEquals("warm-up", info.getLabel());
		assertNotNull(info.getCreationDateText());
		// The loaded resolver holds the program; its second step reads back 2.5 kp and 60 s.
		AsyncProgressFragment loading = run(AsyncProgressFragment.createForFileLoading(_activity.getSupportFragmentManager(), list, info, 0));
		ProgramDataList loaded = ((ProgramFileContentResolver)loading.getFileContentResolver()).getProgramDataList();
		assertEquals(2, loaded.getCount());
		assertEquals(2.5f, loaded.getProgramDataAtIndex(1).getKPTorque(), 0f);
		assertEquals(60f, loaded.getProgramDataAtIndex(1).getTime(), 0f);

		// A file saved with a new label adds it to the list's labels.
		assertArrayEquals(new String[] { "warm-up" }, list.createLabelArray(true, false));
		save(list, program(1.0f), "Customize_T002", "cool-down");
		// The second save's label joins the first, cool-down listed before warm-up.
		assertArrayEquals(new String[] { "cool-down", "warm-up" }, list.createLabelArray(true, false));

		// No resolver: the saving path renames.
		run(AsyncProgressFragment.createForFileSaving(_activity.getSupportFragmentManager(), list, info, null, "Sprint", "hard", false));
		list = reloaded();
		assertNull(list.getFileInfoWithName("Customize_T001"));
		assertEquals("hard", list.getFileInfoWithName("Sprint").getLabel());

		// Every file is checked, then the marked-delete job removes them. Both the list in memory
		// and a reloaded list end up empty.
		list.setAllChecked(true);
		run(AsyncProgressFragment.createForMarkedDelete(_activity.getSupportFragmentManager(), list));
		assertEquals(0, list.getCount());
		assertEquals(0, reloaded().getCount());
		assertEquals(1, new File(MediaStandIn.folder(MediaStandIn.SD_CARD), "bu01/Customize_T/Program").list().length);
	}

	@Test
	public void programExportedAsCsv() throws Exception {
		FileInfoList list = reloaded();
		save(list, program(1.5f, 2.5f), "Customize_T001", "");
		run(AsyncProgressFragment.createForExport(_activity.getSupportFragmentManager(), list,
			new FileInfo[] { list.getFileInfoWithName("Customize_T001") }, 0));

		// The export lands in OC_LABO on the USB memory, with a BU01_PRO_ name.
		File[] csv = new File(MediaStandIn.folder(MediaStandIn.USB_MEMORY), "OC_LABO").listFiles();
		assertEquals(1, csv.length);
		assertTrue(csv[0].getName().matches("BU01_PRO_.*\\.csv"));
		String text = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
		// The text starts with a byte-order mark and the program name. It ends with one row per
		// step: number, time, kp and Off.
		assertTrue(text.startsWith("\uFEFFCustomize_T001,"));
		assertTrue(text.endsWith("\n1,60,1.5,Off\n2,60,2.5,Off\n"));
	}

	@Test
	public void backupAndRestoreCopyCategoriesAndPreferences() throws Exception {
		save(reloaded(), program(1.5f), "Customize_T001", "");
		// Seed 7 is set before the backup, so the restore can be told apart from the later value
		// of 3.
		Preferences.getDefault().setProgramNameSeed(ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(CATEGORY)), 7);
		run(AsyncProgressFragment.createForBackup(_activity.getSupportFragmentManager(), 1, 2, CATEGORY, 17));
		File usb = MediaStandIn.folder(MediaStandIn.USB_MEMORY);
		assertTrue(new File(usb, "bu01/Prefs_json").exists());
		assertEquals(3, new File(usb, "bu01/Customize_T/Program").list().length);

		// The SD card loses the file; restore brings it and the preferences back.
		FileInfoList list = reloaded();
		list.setAllChecked(true);
		assertTrue(list.removeCheckedFiles().isSucceed());
		// The seed is changed to 3, so a restored 7 shows the preferences came back from the
		// backup.
		Preferences.getDefault().setProgramNameSeed(ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(CATEGORY)), 3);
		run(AsyncProgressFragment.createForRestore(_activity.getSupportFragmentManager(), 1, 2, CATEGORY, 17));
		assertEquals(1, reloaded().getCount());
		assertEquals(7, Preferences.getDefault().getProgramNameSeed(ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(CATEGORY)), true));
	}

	@Test
	public void brokenListEndsInFailedResult() throws Exception {
		File dir = new File(MediaStandIn.folder(MediaStandIn.SD_CARD), "bu01/Customize_T/Program");
		dir.mkdirs();
		// One well-formed line, then a line with no tab or JSON. Loading gives no list, and result
		// code 3 is read through the fragment's private resource.
		Files.write(new File(dir, "list.txt").toPath(), "1\t{\"name\":\"a\"}\nnot a line\n".getBytes(StandardCharsets.UTF_8));
		AsyncProgressFragment loading = run(AsyncProgressFragment.createForFileListLoading(_activity.getSupportFragmentManager(), CATEGORY, false));
		assertNull(loading.getFileInfoList());
		assertEquals(3, ((AsyncProgressFragmentResource)getResource(loading)).getResult().getResult());
	}

	/** A 10 s time trial at 2 kp, 60 rpm, as the run screen leaves it in App, aggregated and saved as the stop alert does. */
	private AsyncProgressFragment aggregateTimeTrial(String label) throws Exception {
		App app = (App)RuntimeEnvironment.getApplication();
		// 100 samples of 100 ms make 10 s of constant 2 kp and 60 rpm, with 6 pulses per sample
		// and heart rate on whole seconds.
		TorqueDataList torque = TorqueDataList.create(1024, 100);
		RevolutionDataList rev = RevolutionDataList.create(1024, 100);
		HeartRateDataList hr = new HeartRateDataList(1024, 1000);
		PedalPulseDataList pedal = new PedalPulseDataList(1024, 100, 60, 2.0f);
		for (int t = 0; t < 10000; t += 100) {
			torque.addRecordingTorque(TorqueDataList.convertToRecordingTorque(2.0f));
			rev.addShortRpm(CalcTool.convertIntRpmToShort(CalcTool.convertFloatRpmToInt(60)));
			pedal.addPedalPulseCount((byte)6);
			if (t % 1000 == 0) hr.addHeartRate(120, 0);
		}
		// The lists are put on App where the run screen leaves them; no program is set.
		app.setCurrentProgramDataList(null);
		app.setCurrentTorqueDataList(torque);
		app.setCurrentRevolutionDataList(rev);
		app.setCurrentHeartRateDataList(hr);
		app.setCurrentPedalPulseDataList(pedal);
		// The fragment aggregates App's lists into a RunResult and saves it into the result
		// category's list with the given label.
		return run(AsyncProgressFragment.createForAggregating(_activity.getSupportFragmentManager(), StopState.create(AppDefine.MODE_TIME_TRIAL, 6),
			app.getHardwareManager(), app.setCurrentFileInfoList(RESULT_CATEGORY), label, 0));
	}

	private static String content(FileContentResolver resolver) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertEquals(0, resolver.save(new DataOutputStream(bytes)));
		// Joins the resolver's JSON and saved bytes into one string, so two resolvers compare
		// equal only if both match. save must return 0.
		return resolver.createJSON().toString() + Arrays.toString(bytes.toByteArray());
	}

	@Test
	public void resultSavedListedLoadedEqual() throws Exception {
		AsyncProgressFragment saving = aggregateTimeTrial("trial");
		// 6 pulses of 60 a turn each 100 ms, 2 m a turn.
		assertEquals("20.0", saving.getRunResult().getTextValue("ArrivalDistance"));
		// The aggregated result is kept on App as its current result.
		assertSame(saving.getRunResult(), ((App)RuntimeEnvironment.getApplication()).getCurrentRunResult());
		FileInfo saved = saving.getResultFileInfo();

		FileInfoList list = reloaded(RESULT_CATEGORY);
		assertEquals(1, list.getCount());
		FileInfo info = list.getFileInfoWithName(saved.getName());
		assertEquals("trial", info.getLabel());
		assertEquals(saved.getCreationDateText(), info.getCreationDateText());
		ResultFileContentResolver loaded = (ResultFileContentResolver)run(
			AsyncProgressFragment.createForFileLoading(_activity.getSupportFragmentManager(), list, info, 0)).getFileContentResolver();
		// Saved and loaded resolvers give the same JSON and the same bytes.
		assertEquals(content(saving.getFileContentResolver()), content(loaded));
	}

	@Test
	public void resultExportedAsCsv() throws Exception {
		FileInfo saved = aggregateTimeTrial("trial").getResultFileInfo();
		FileInfoList list = reloaded(RESULT_CATEGORY);
		run(AsyncProgressFragment.createForExport(_activity.getSupportFragmentManager(), list,
			new FileInfo[] { list.getFileInfoWithName(saved.getName()) }, 0));

		File[] csv = new File(MediaStandIn.folder(MediaStandIn.USB_MEMORY), "OC_LABO").listFiles();
		assertEquals(1, csv.length);
		String text = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(csv[0].getName().matches("BU01_REC_TT_.*\\.csv"));
		// The first line is the file's name, label and creation date.
		assertTrue(text.startsWith("\uFEFF" + saved.getName() + ",trial," + saved.getCreationDateText() + "\n"));
		// The summary rows carry what the runner sums from the saved lists; the time series (1 s rows) follows.
		assertTrue(text.contains("\nTotal work,1.2,kJ\n") && text.contains("\nArrival distance,20.0,m\n"));
		// Each second has the same row, since rpm and torque stay constant for the whole run.
		assertTrue(text.endsWith("\ns,rpm,rpm,W,W\n1.0,60,60,118,118\n2.0,60,60,118,118\n3.0,60,60,118,118\n4.0,60,60,118,118\n"
			+ "5.0,60,60,118,118\n6.0,60,60,118,118\n7.0,60,60,118,118\n8.0,60,60,118,118\n9.0,60,60,118,118\n10.0,60,60,118,118\n"));
	}

	/** A full result category: the list check alerts 21, the run's save fails with code 1 and alerts 23, its result stays in App. */
	@Test
	public void fullCategoryEndsInItsAlerts() throws Exception {
		// The result category's folder on the SD card.
		File dir = new File(MediaStandIn.folder(MediaStandIn.SD_CARD), FileInfoList.createFileInfoList(RESULT_CATEGORY).getDirectoryPath());
		dir.mkdirs();
		StringBuilder lines = new StringBuilder();
		// 1000 entries, R1 to R1000, fill the list file.
		for (int i = 1; i <= 1000; i++) lines.append(i).append("\t{\"name\":\"R").append(i).append("\",\"creation\":0}\n");
		Files.write(new File(dir, "list.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));

		AsyncProgressFragment listing = run(AsyncProgressFragment.createForFileListLoading(_activity.getSupportFragmentManager(), RESULT_CATEGORY, true));
		// startAlertIfNeeded gives the alert it showed, identified by its tag.
		assertEquals(21, listing.startAlertIfNeeded(_activity).getIntTag());

		AsyncProgressFragment saving = aggregateTimeTrial("trial");
		// The save's result code is read through the private resource.
		assertEquals(1, ((AsyncProgressFragmentResource)getResource(saving)).getResult().getResult());
		assertEquals(23, saving.startAlertIfNeeded(_activity).getIntTag());
		assertSame(saving.getRunResult(), ((App)RuntimeEnvironment.getApplication()).getCurrentRunResult());
		// Nothing was added: the list still has 1000 entries and the folder holds only list.txt.
		assertEquals(1000, reloaded(RESULT_CATEGORY).getCount());
		assertEquals(1, dir.list().length);
	}

	/**
	 * Reaches the private field _r by reflection, since the result code has no public accessor. A
	 * rename of the field breaks these tests.
	 */
	private static Object getResource(AsyncProgressFragment fragment) throws Exception {
		Field r = AsyncProgressFragment.class.getDeclaredField("_r");
		r.setAccessible(true);
		return r.get(fragment);
	}
}
