/*
 * Finds its meter, graph, run editor and state tray once inflation finishes and exposes each one
 * by getter. A getter returns null when the layout lacks that view. setupGraphView looks up the
 * graph's style, swap and zoom buttons by ID at call time and passes them to GraphView.setup
 * together with the environment.
 */
package jp.co.altenor.bu01a.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.graph.widget.StyledButton;
import jp.co.altenor.bu01a.view.meter.MeterView;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.altenor.bu01a.view.state.StateTray;

/**
 * 走行画面の本体です。メーター（R.id.meter）、グラフ（R.id.graphView）とそのボタン、エディター（R.id.runEditor）、
 * 状態トレイ（R.id.stateTray）を持ちます。無いものはnullです。
 *
 */
public class RunView extends LinearLayout
{
	private MeterView _meterView;
	private GraphView _graphView;
	private RunEditorLinearLayout _runEditor;
	private StateTray _stateTray;

	public RunView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// This must run after the children are inflated; before onFinishInflate all four fields
		// are null.
		_meterView = (MeterView)findViewById(R.id.meter);
		_graphView = (GraphView)findViewById(R.id.graphView);
		_runEditor = (RunEditorLinearLayout)findViewById(R.id.runEditor);
		_stateTray = (StateTray)findViewById(R.id.stateTray);
	}

	public MeterView getMeterView()
	{
		return _meterView;
	}

	public GraphView getGraphView()
	{
		return _graphView;
	}

	public RunEditorLinearLayout getRunEditor()
	{
		return _runEditor;
	}

	public StateTray getStateTray()
	{
		return _stateTray;
	}

	/**
	 * グラフのボタンをグラフに渡して、グラフを準備します。
	 */
	public void setupGraphView(GraphEnv graphEnv)
	{
		// The layout must contain R.id.graphView, because _graphView is dereferenced here. Buttons
		// missing from the layout are passed as null.
		_graphView.setup(graphEnv,
			(StyledButton)findViewById(R.id.mainStyleButton),
			(StyledButton)findViewById(R.id.subStyleButton),
			findViewById(R.id.styleSwapButton),
			findViewById(R.id.hZoomInButton),
			findViewById(R.id.hZoomOutButton),
			findViewById(R.id.vZoomInButton),
			findViewById(R.id.vZoomOutButton));
	}
}
