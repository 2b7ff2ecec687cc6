/*
 * Shows a popover of StyledButtons, one per style the graph can use, and applies the tapped style
 * to the graph's main or sub plot. start reads the styles from the GraphView's GraphEnv and hands
 * the selector to a PopoverController as the view creator under a fixed tag, which stop later uses
 * to find and close it. Only the GraphView's id is kept, and a tap finds the view again through
 * the popover fragment's current Activity.
 */
package jp.co.altenor.bu01a.graph;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.graph.widget.StyledButton;
import jp.co.altenor.lib.app.popover.PopoverController;
import jp.co.altenor.lib.app.popover.PopoverDialogFragment;

/**
 * グラフのスタイルの選択。主グラフか副グラフの選べるスタイル(副グラフは「なし」も)をボタンで並べてポップオーバーで表示し、
 * 選ばれたスタイルをグラフビューに設定する。
 * グラフビューはIDで探すので、Activityが再生成されても選択を続けられる。
 */
public class GraphStyleSelector implements PopoverController.PopoverCreater
{
	//----------------------------------------------------------------------------------------------
	// 定数

	/** ポップオーバーのタグ。 */
	private static final String TAG = "GraphStyleSelector";

	//----------------------------------------------------------------------------------------------
	// フィールド

	private PopoverController _popover = new PopoverController();	///< ポップオーバー。
	private int _graphViewId;		///< グラフビューのID。
	private boolean _isSub;			///< 副グラフのスタイルかどうか。
	private int[] _styles;			///< 選べるスタイル。

	//----------------------------------------------------------------------------------------------
	// メソッド

	private GraphStyleSelector(int graphViewId, boolean isSub, int[] styles)
	{
		_graphViewId = graphViewId;
		_isSub = isSub;
		_styles = styles;
	}

	/**
	 * スタイルの選択を表示する。
	 * @param activity			表示するActivity。
	 * @param graphView			グラフビュー。
	 * @param isSub				副グラフのスタイルを選ぶ場合にtrue。
	 * @return					表示した場合にtrue。
	 */
	public static boolean start(FragmentActivity activity, GraphView graphView, boolean isSub)
	{
		GraphEnv graphEnv = graphView.getGraphEnv();
		int count = graphEnv.getGaugeEnvSetCount();
		// The sub graph gets an extra leading -1 (none); for example three gauge sets give [-1,
		// s0, s1, s2] for a sub graph and [s0, s1, s2] for a main one.
		int[] styles = new int[(isSub) ? count + 1 : count];
		int index = 0;

		if (isSub)
			styles[index++] = -1;

		for (int i = 0; i < count; i++)
			styles[index++] = graphEnv.getGaugeEnvSetAtIndex(i).getStyle();

		GraphStyleSelector selector = new GraphStyleSelector(graphView.getId(), isSub, styles);

		// Returns what startWithDialog reports, so false means the popover was not shown.
		return selector._popover.startWithDialog(activity, selector, TAG);
	}

	/**
	 * 表示中のスタイルの選択を閉じる。
	 * @param fragmentManager	フラグメントマネージャ。
	 */
	public static void stop(FragmentManager fragmentManager)
	{
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);

		if (fragment instanceof PopoverDialogFragment)
		{
			PopoverController controller = ((PopoverDialogFragment)fragment).getPopoverController();

			// Prefers hiding through the controller; a fragment without one is dismissed directly.
			if (controller != null)
				controller.hide();
			else
				((PopoverDialogFragment)fragment).dismiss();
		}
	}

	@Override
	public View createPopoverView(Context context, PopoverController controller)
	{
		LinearLayout layout = new LinearLayout(context);
		// 8dp in pixels; at density 2.0 this is 16px, giving buttons 32px side padding and 8px top
		// margins.
		int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ContextCompat.getColor(context, R.color.graphRunningBackground));
		layout.setPadding(padding, padding, padding, padding);

		for (final int style : _styles)
		{
			StyledButton button = new StyledButton(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			button.setStyle(style);

			// スタイルなしのボタンには文字が無いので付ける。
			if (style == -1)
				button.setText(R.string.graphStyleNone);

			button.setGravity(Gravity.CENTER);
			button.setPadding(padding * 2, padding, padding * 2, padding);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Each listener captures its own style through the final loop variable.
					select(style);
				}
			});

			params.topMargin = padding / 2;
			layout.addView(button, params);
		}

		return layout;
	}

	/**
	 * スタイルをグラフビューに設定し、閉じる。
	 * @param style				スタイル。
	 */
	private void select(int style)
	{
		PopoverDialogFragment fragment = _popover.getFragment();
		// Each lookup step tolerates null, so a tap while the fragment is detached only hides the
		// popover.
		Activity activity = (fragment != null) ? fragment.getActivity() : null;
		View view = (activity != null) ? activity.findViewById(_graphViewId) : null;

		// A view that is missing or is not a GraphView leaves the style unchanged.
		if (view instanceof GraphView)
			((GraphView)view).changeStyle(_isSub, style);

		_popover.hide();
	}
}
