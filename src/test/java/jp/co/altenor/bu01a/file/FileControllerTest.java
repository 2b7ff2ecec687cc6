/*
 * Drives FileController through a test activity. Host builds a NameButton in code, adding nameText
 * and labelText children before calling onFinishInflate. It sets up a controller for a new
 * one-step program, and records each result type the controller reports and each alert button's
 * tag. setUp points StorageManager at a temporary media root and picks the SD card before the
 * activity starts. The tests tap the name and type into the input dialog. They then either save,
 * advancing the main looper until result 0 arrives, or press the dialog's first button to see a
 * bad name refused.
 */
package jp.co.altenor.bu01a.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.activities.base.BaseActivity;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.content.ProgramFileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.widget.NameButton;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.widget.textview.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStandIn;

/** A new program named through the name button's input and saved, as ProgramBaseActivity joins FileController. */
@RunWith(RobolectricTestRunner.class)
public class FileControllerTest
{
	private static final int CATEGORY = AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE;

	/** A program screen's part: the name button and the new program's file controller. */
	public static class Host extends BaseActivity implements FileController.OnFileControllerResultListener
	{
		FileController fileController;
		NameButton nameButton;
		/**
		 * Result types in the order reported; the save test expects "[2, 0]".
		 */
		final List<Integer> results = new ArrayList<Integer>();
		/**
		 * Stays -1 until an alert button is pressed.
		 */
		int alertTag = -1;

		@Override protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			nameButton = new NameButton(this);
			// The button is created in code rather than inflated, so its two text children are
			// added first and onFinishInflate is called by hand.
			for (int id : new int[] { R.id.nameText, R.id.labelText }) {
				TextView text = new TextView(this);
				text.setId(id);
				nameButton.addView(text);
			}
			nameButton.onFinishInflate();
			setContentView(nameButton);

			ProgramDataList program = ProgramDataList.create(CATEGORY, 13.0f, 1500.0f);
			program.addProgramData(SlantProgramData.create(program, 0, 60, 1.5f, false));
			// The category's file list becomes the app's current one. createUnusedName gives the
			// name shown before any input.
			FileInfoList list = getApp().setCurrentFileInfoList(CATEGORY);
			fileController = FileController.getCreateFileController(this);
			fileController.setupForNew(list, list.createUnusedName(), "", ProgramFileContentResolver.createForSave(program));
			fileController.setupNameButton(nameButton);
		}

		@Override protected FileController getFileController() { return fileController; }

		@Override public void onFileControllerResult(FileController controller, int type) { results.add(type); }

		/**
		 * The tag is recorded first, then super handles the press as usual.
		 */
		@Override public void onButtonClick(AlertController controller, int buttonIndex)
		{
			alertTag = controller.getIntTag();
			super.onButtonClick(controller, buttonIndex);
		}
	}

	@Rule public TemporaryFolder _tmp = new TemporaryFolder();
	private Host _host;

	@Before
	public void setUp() throws Exception
	{
		// Storage is set up before the activity is built, so onCreate finds the media in place.
		// assertTrue checks the SD card was accepted as the save target.
		ScreenOpener.insertMedia(_tmp.getRoot());
		assertTrue(StorageManager.getStorageManager().setSaveMediaUri(MediaStandIn.treeUri(MediaStandIn.SD_CARD)));
		_host = Robolectric.buildActivity(Host.class).setup().get();
	}

	/** The dialog shown last. */
	private View top()
	{
		// Pending main-thread work runs first, so the latest dialog fragment is added before the
		// list is read. The last fragment is the dialog on top.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = _host.getSupportFragmentManager().getFragments();
		return ((DialogFragment)fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
	}

	/** Taps the name, types it and presses OK. */
	private void inputName(String name)
	{
		// Tapping the name opens the input dialog.
		_host.nameButton.findViewById(R.id.nameText).performClick();
		((EditText)top().findViewById(R.id.value)).setText(name);
		// The OK button is found by its text, not by an id.
		ArrayList<View> ok = new ArrayList<View>();
		top().findViewsWithText(ok, _host.getString(R.string.inputControllerOK), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
	}

	private String shownName()
	{
		return ((TextView)_host.nameButton.findViewById(R.id.nameText)).getText().toString();
	}

	@Test
	public void newProgramNamedAndSaved() throws Exception
	{
		inputName("Sprint");
		assertEquals("Sprint", shownName());

		// The loop gives the save time to finish: each round sleeps 10 ms and advances the main
		// looper by 100 ms, for at most 200 rounds, and it stops once result 0 is reported.
		assertTrue(_host.fileController.startSaveIfNeeded());
		for (int i = 0; i < 200 && !_host.results.contains(0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("[2, 0]", _host.results.toString());
		assertFalse(_host.fileController.isModified());

		// A fresh list is loaded from the media, so the name is checked in storage, not in memory.
		FileInfoList list = FileInfoList.createFileInfoList(CATEGORY);
		assertTrue(list.loadList(null, true).isSucceed());
		assertNotNull(list.getFileInfoWithName("Sprint"));
	}

	@Test
	public void nameWithIllegalCharacterRefused()
	{
		// The name before input is kept so it can be compared after the refusal.
		String name = shownName();
		inputName("a/b");
		// The button tagged 0 in the dialog's button frame. With "a/b" this raises alert 3, leaves
		// the shown name unchanged and reports no result.
		top().findViewById(R.id.inputButtonsFrame).findViewWithTag(0).performClick();

		assertEquals(3, _host.alertTag);
		assertEquals(name, shownName());
		assertTrue(_host.results.isEmpty());
	}
}
