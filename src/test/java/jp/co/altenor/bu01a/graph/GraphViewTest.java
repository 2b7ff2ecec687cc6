/*
 * Renders a GraphView into a 560×240 bitmap under native Robolectric graphics and checks the
 * result by probing rectangles for pixels near a colour. Each test builds a GraphEnv from a mode
 * delegate, a theme, a horizontal env and gauge sets, then installs layers and data before it
 * calls view.setup. After that, the tests change data, style or zoom and render again. The style
 * test instead opens the sub style popover through the sub button and reads the chosen style back
 * from the env.
 */
package jp.co.altenor.bu01a.graph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.IntermittentProgramDataList;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphStepResultLayerEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.graph.widget.StyledButton;
import jp.co.altenor.lib.app.popover.PopoverDialogFragment;

/**
 * The graph drawn into a bitmap: 40 px gauge strips either side, a 480 px cell between them and a
 * 20 px time gauge below, so the plot is x 40..520, y 0..220 with the value 0 at y 220.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphViewTest
{
	/**
	 * Application context, used both to resolve colours and to build the views.
	 */
	private final Context _context = RuntimeEnvironment.getApplication();

	private int color(int id)
	{
		return ContextCompat.getColor(_context, id);
	}

	/**
	 * Each call makes a fresh bitmap, so a bitmap taken before a data, style or zoom change never
	 * shows that change.
	 */
	private static Bitmap render(GraphView view)
	{
		// Exact specs force the size the class comment's pixel layout assumes; measuring before
		// layout gives the view that size to draw at.
		view.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 560, 240);
		Bitmap bitmap = Bitmap.createBitmap(560, 240, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Whether a pixel close to the colour lies in the rectangle. */
	private static boolean has(Bitmap bitmap, int color, int left, int top, int right, int bottom)
	{
		// Right and bottom are exclusive, so an empty rectangle returns false. A pixel matches
		// when the summed RGB differences are under 40, ignoring alpha: pixel (10,180,200) against
		// 0xff00c0c0 gives 10+12+8=30, which matches.
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++) {
				int p = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 40)
					return true;
			}
		return false;
	}

	/** A torque-control style run of a customize program (20 min a cell), main kp and sub rpm. */
	@Test
	public void drawsGaugesProgramAndRecordedDataAndZoomsTime()
	{
		ModeDelegate mode = ModeDelegate.getModeDelegate(3);
		ProgramDataList program = ProgramDataList.create(AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE, 10, 1000);
		// The steps last 300, 300 and 600 s, 1200 s in all, filling one 20 min cell of 480 px at
		// 24 px a minute. The steps therefore span x 40..160, 160..280 and 280..520, and each
		// probe below sits in the middle of one of them.
		program.addProgramData(SlantProgramData.create(program, 0, 300, 2, false));
		program.addProgramData(SlantProgramData.create(program, 1, 300, 4, false));
		program.addProgramData(SlantProgramData.create(program, 2, 600, 1, false));
		GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(_context, mode.getTimeFormat(), GraphGaugeEnv.createRunningGaugeEnv(mode, program), mode.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(mode), 1, null);
		env.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 1, env),
				GraphLayerEnv.createContentLayerEnv(2, env, false),
				GraphLayerEnv.createContentLayerEnv(3, env, true),
				GraphLayerEnv.createCursorLayerEnv(4, env) });
		RevolutionDataList rpm = RevolutionDataList.create(1024, 1000);
		TorqueDataList torque = TorqueDataList.create(1024, 1000);
		env.setProgamAssistantList(ProgramAssistantList.create(program));
		env.setRevolutionDataList(rpm);
		env.setTorqueDataList(torque);
		View hZoomIn = new View(_context), hZoomOut = new View(_context);
		GraphView view = new GraphView(_context);
		view.setup(env, null, null, null, hZoomIn, hZoomOut, null, null);
		int torqueColor = color(R.color.graphTorqueShadow), rpmColor = color(R.color.graphRPMShadow);

		Bitmap bitmap = render(view);
		assertTrue(has(bitmap, torqueColor, 0, 0, 40, 220));				// kp labels on the left
		assertTrue(has(bitmap, rpmColor, 520, 0, 560, 220));				// rpm labels on the right
		assertTrue(has(bitmap, color(R.color.graphRunningText), 40, 220, 520, 240));	// minutes below
		// 2 kp for 5 min, 4 kp for 5 min, 1 kp for 10 min on a 5 kp scale: 88, 176 and 44 px high.
		assertTrue(has(bitmap, torqueColor, 95, 170, 105, 180) && !has(bitmap, torqueColor, 95, 100, 105, 125));
		assertTrue(has(bitmap, torqueColor, 215, 50, 225, 60));
		assertTrue(has(bitmap, torqueColor, 395, 190, 405, 200) && !has(bitmap, torqueColor, 395, 150, 405, 170));
		// 60 % of 220 px is 132 px above y 220, so y 88; the band 84..93 brackets it inside the
		// first 5 minutes (x 40..160) and is still empty before any sample is added.
		assertFalse(has(bitmap, rpmColor, 60, 84, 150, 93));

		// 60 rpm at 2 kp for the first 5 minutes: rpm at 60 % of 100 rpm, 88 px from the top.
		for (int i = 0; i < 300; i++) {
			rpm.addShortRpm(CalcTool.convertIntRpmToShort(CalcTool.convertFloatRpmToInt(60)));
			torque.addRecordingTorque(TorqueDataList.convertToRecordingTorque(2));
		}
		// Both mask bits are set because both lists grew; the view is told before the next render.
		view.tellAppendData(AppDefine.DATA_TYPE_MASK_TORQUE | AppDefine.DATA_TYPE_MASK_REVOLUTION);
		bitmap = render(view);
		assertTrue(has(bitmap, rpmColor, 60, 84, 150, 93));
		// x 170..260 lies past the last sample at x 160, so no rpm is drawn there.
		assertFalse(has(bitmap, rpmColor, 170, 84, 260, 93));

		// Power from the program's torque and the rpm, on the sub graph's 500 W scale.
		view.changeStyle(true, 3);
		bitmap = render(view);
		// Math.round of a float gives the int pixel row on a 500 W scale of 220 px; 250 W, for
		// instance, would give 220 − 110 = 110.
		int y = Math.round(220 - CalcTool.createPowerWithKpRpm(2, 60) * 220 / 500);
		assertTrue(has(bitmap, color(R.color.graphPowerShadow), 60, y - 4, 150, y + 5));
		assertFalse(has(bitmap, rpmColor, 60, 84, 150, 93));

		// Zoomed out, the 20 min cell is 240 px: the 5 minutes end at x 100, the program at x 280.
		assertFalse(hZoomIn.isEnabled());
		hZoomOut.performClick();
		bitmap = render(view);
		// At 12 px a minute the first two steps end at x 100 and 160 and the third spans 160..280,
		// so the probe at 255..265 hits it and x 300..500 stays empty.
		assertTrue(has(bitmap, torqueColor, 255, 190, 265, 200) && !has(bitmap, torqueColor, 300, 0, 500, 220));
		// The 5 recorded minutes now span x 40..100, so power shows at 50..95 and not at 110..150.
		assertTrue(has(bitmap, color(R.color.graphPowerShadow), 50, y - 4, 95, y + 5));
		assertFalse(has(bitmap, color(R.color.graphPowerShadow), 110, y - 4, 150, y + 5));
		assertTrue(hZoomIn.isEnabled());
	}

	/** The intermittent run's step results: a bar over each step's work part, none over its rest. */
	@Test
	public void stepResultShowsABarForEachStep()
	{
		ModeDelegate mode = ModeDelegate.getModeDelegate(7);
		// Mode 7 with an intermittent program; per the comment below, each step is a work datum
		// followed by a rest datum.
		IntermittentProgramDataList program = IntermittentProgramDataList.create(3, 10, 3, 30, 10);
		GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(_context, mode.getTimeFormat(), GraphGaugeEnv.createRunningGaugeEnv(mode, program, true), mode.getGraphCellUnit()),
				GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(), 1, null);
		// Kept so its update mask can be passed to tellChangeProgramData later.
		final GraphStepResultLayerEnv stepEnv = GraphLayerEnv.createStepResultLayerEnv(4, env, (byte)4, (byte)2);
		env.setupLayers(new GraphLayerEnv[] {
				GraphLayerEnv.createBorderLayerEnv(1, 2, env),
				GraphLayerEnv.createContentLayerEnv(2, env, false),
				GraphLayerEnv.createContentLayerEnv(3, env, true),
				stepEnv,
				GraphLayerEnv.createEventFlagLayerEnv(5, env),
				GraphLayerEnv.createCursorLayerEnv(6, env) });
		env.setProgamAssistantList(ProgramAssistantList.create(program));
		env.setRevolutionDataList(RevolutionDataList.create(1024, 100));
		// StepSource supplies the bar tint and the per-row values the step result layer reads.
		env.setDataSource(new StepSource());
		GraphView view = new GraphView(_context);
		view.setup(env, null, null, null, null, null, null, null);
		view.setLeftPartWidth(40);

		// 12 program data a cell, 40 px each; steps at data 0, 2 and 4.
		Bitmap bitmap = render(view);
		// A step is two 40 px data, hence the 80 px stride: work spans x 40+80·step..80+80·step,
		// probed at 50..70, and the rest follows, probed at 90..110.
		for (int step = 0; step < 3; step++) {
			assertTrue(has(bitmap, 0xff00c0c0, 50 + 80 * step, 2, 70 + 80 * step, 6));
			assertFalse(has(bitmap, 0xff00c0c0, 90 + 80 * step, 2, 110 + 80 * step, 6));
		}

		view.tellChangeProgramData(2, 4, stepEnv.getUpdateMask());
		view.setStepResultShown(false);
		// With step results hidden, the first step's bar is gone even after the program data
		// change was reported.
		assertFalse(has(render(view), 0xff00c0c0, 50, 2, 70, 6));
	}

	/** The sub style button lists the styles; picking power sets it, and stop closes the list. */
	@Test
	public void styleButtonPicksTheStyle()
	{
		// A real FragmentActivity is needed because the selector is added as a fragment to its
		// support fragment manager.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ModeDelegate mode = ModeDelegate.getModeDelegate(0);
		GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
				GraphHorizontalEnv.create(activity, mode.getTimeFormat(), GraphGaugeEnv.createRunningGaugeEnv(mode, null), mode.getGraphCellUnit()),
				GraphGaugeTool.createGaugeEnvSetArray(mode), 1, null);
		env.setupLayers(new GraphLayerEnv[] { GraphLayerEnv.createContentLayerEnv(1, env, true) });
		GraphView view = new GraphView(activity);
		view.setId(View.generateViewId());
		activity.setContentView(view);
		StyledButton subButton = new StyledButton(activity);
		// The sub button goes in the third setup slot; clicking it opens the selector.
		view.setup(env, null, subButton, null, null, null, null, null);

		subButton.performClick();
		// Idling the main looper lets the fragment transaction run so the fragment can be found by
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		PopoverDialogFragment fragment = (PopoverDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("GraphStyleSelector");
		ViewGroup list = (ViewGroup)fragment.getPopoverController().getView();
		assertEquals(activity.getString(R.string.graphStyleNone), ((StyledButton)list.getChildAt(0)).getText().toString());
		list.getChildAt(4).performClick();		// none, kp, Nm, rpm, power, ...
		shadowOf(Looper.getMainLooper()).idle();
		// Row 4 (power) maps to style 3, one less than its row, since row 0 is none.
		assertEquals(3, env.getStyle(true));
		assertFalse(fragment.isAdded());

		subButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the selector again and stopping it through the static call removes the fragment
		// entirely rather than just hiding it.
		GraphStyleSelector.stop(activity.getSupportFragmentManager());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("GraphStyleSelector"));
	}

	/**
	 * Three columns by six rows: even rows give "1", "2" and "3" for rows 0, 2 and 4, and odd rows
	 * give null, matching a work datum and a rest datum per step.
	 */
	private static class StepSource extends GraphDataSource implements IGraphRowColumnDataSource
	{
		@Override public int getTintColor() { return 0xff00c0c0; }
		@Override public IGraphRowColumnDataSource getRowColumnDataSource() { return this; }
		@Override public int getColumnCount() { return 3; }
		@Override public int getRowCount() { return 6; }
		@Override public String getColumnTitleAtIndex(int column) { return "t\n[u]"; }
		@Override public String getValueAtIndex(int column, int row) { return ((row & 1) != 0) ? null : Integer.toString(row / 2 + 1); }
	}
}
