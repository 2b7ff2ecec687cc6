/*
 * Shows a customize program's steps in a ProgramListView and checks the time and torque texts,
 * that taps and the add button are reported only when selectable, and that an inserted step
 * appears after the count change is reported.
 */
package jp.co.altenor.bu01a.view.program;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

@RunWith(RobolectricTestRunner.class)
public class ProgramListViewTest
{
	@Test
	public void customizeStepsShowTapReportsIndexAddReportsInsertedStepShows()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgramDataList list = ProgramDataList.create(AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE, 10, 500);
		// 65 s at 1.5 displays as "1:05" and "1.5" in minute:second format.
		list.addProgramData(SlantProgramData.create(list, 0, 65, 1.5f, false));
		list.addProgramData(SlantProgramData.create(list, 1, 600, 2, true));

		ProgramListView view = new ProgramListView(activity, null);
		View addButton = new View(activity);
		List<String> events = new ArrayList<>();
		view.setup(AppDefine.TIME_FORMAT_MINUTE_SECOND, list, addButton, 40);
		view.setOnItemClickListener((v, index, type) -> events.add("click " + index + " " + type));
		view.setOnItemAddListener(v -> events.add("add"));
		activity.setContentView(view);
		// Idling lets the list lay out its rows before they are read.
		ShadowLooper.idleMainLooper();

		assertEquals(Arrays.asList("1:05", "1.5", "10:00", "2.0"), texts(view));

		// unselectable (an unmodified program, or while a step is edited): taps and add do nothing
		view.getChildAt(1).performClick();
		addButton.performClick();
		view.setSelectable(true);
		view.getChildAt(1).performClick();
		addButton.performClick();
		// Only the presses made after setSelectable(true) are recorded: row 1 with type 0, then
		// the add.
		assertEquals(Arrays.asList("click 1 0", "add"), events);

		list.insertProgramData(1, SlantProgramData.create(list, 1, 30, 3, false));
		// The view is told about the new count before it idles, and only then shows the inserted
		// row.
		view.tellProgramDataCountChanged();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("1:05", "1.5", "0:30", "3.0", "10:00", "2.0"), texts(view));
	}

	/**
	 * Two texts per row, time then torque, in child order.
	 */
	private static List<String> texts(ProgramListView view)
	{
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			texts.add(((TextView)view.getChildAt(i).findViewById(R.id.timeText)).getText().toString());
			texts.add(((TextView)view.getChildAt(i).findViewById(R.id.torqueText)).getText().toString());
		}
		return texts;
	}
}
