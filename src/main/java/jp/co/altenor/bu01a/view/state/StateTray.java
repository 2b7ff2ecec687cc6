/*
 * Lays out the start/stop button from view_state_tray ahead of the StateView descendants declared
 * in XML, and gives callers access to both. Every lookup walks the whole child tree again through
 * getStateViews, so views are found wherever they are nested. One shared click listener forwards
 * clicks to the registered OnStateViewClickListener, and only editable views and button-style
 * views receive it. setOnStateViewClickListener only reaches views present when it is called.
 */
package jp.co.altenor.bu01a.view.state;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.widget.StartButton;

/**
 * 運動画面の状態トレイです。開始・終了ボタン（レイアウト view_state_tray）に続けて、
 * レイアウトで子に置いた状態ビューを並べます。
 *
 */
public class StateTray extends LinearLayout
{
	/** 開始・終了ボタン */
	private StartButton _startButton;
	/** 状態ビューのクリックのリスナー */
	private StateView.OnStateViewClickListener _stateViewClickListener;
	/** 状態ビューのクリックをリスナーに伝えます。 */
	private final View.OnClickListener _clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clicks that arrive before any listener is set are dropped.
			if (_stateViewClickListener != null) {
				_stateViewClickListener.onStateViewClick((StateView)v);
			}
		}
	};

	/**
	 * スタイルの状態ビューを取得します。
	 *
	 * @param style スタイル（0:時間, 1:回転数, 2:心拍数, 3:カロリー, 4:負荷）
	 * @return 状態ビュー。無い場合はnull
	 */
	public StateView getStateViewForStyle(int style)
	{
		// Button views carry style -1, so without this guard a call with -1 would return the first
		// button instead of null.
		if (style < 0) return null;

		// The first match in depth-first child order wins if two views share a style.
		for (StateView stateView : getStateViews()) {
			if (stateView.getStyle() == style) {
				return stateView;
			}
		}
		return null;
	}

	/**
	 * 開始・終了ボタンを取得します。
	 *
	 * @return 開始・終了ボタン
	 */
	public StartButton getStartButton()
	{
		return _startButton;
	}

	/**
	 * 開始・終了ボタンのクリックリスナーをセットします。
	 *
	 * @param listener クリックリスナー
	 */
	public void setOnStartButtonClickListener(StartButton.OnStartButtonClickListener listener)
	{
		// Relies on the button found in the constructor.
		_startButton.setOnStartButtonClickListener(listener);
	}

	/**
	 * 状態ビューのクリックのリスナーをセットします。クリックできる状態ビューのクリックを伝えます。
	 *
	 * @param listener リスナー
	 */
	public void setOnStateViewClickListener(StateView.OnStateViewClickListener listener)
	{
		_stateViewClickListener = listener;

		// Only views attached at this moment get the listener; views added later are not reached.
		for (StateView stateView : getStateViews()) {
			// Setting a click listener would make a display-only view clickable too.
			if (isClickTarget(stateView)) {
				stateView.setOnClickListener(_clickListener);
			}
		}
	}

	/**
	 * 目標を設定できる状態ビューとボタンの、クリックの可否をセットします。
	 *
	 * @param clickable クリックできるか
	 */
	public void setStateViewClickable(boolean clickable)
	{
		// Display-only views are skipped, so they stay unclickable whatever is passed.
		for (StateView stateView : getStateViews()) {
			if (isClickTarget(stateView)) {
				stateView.setClickable(clickable);
			}
		}
	}

	/**
	 * 状態ビューの値を初期表示に戻します。
	 */
	public void initValues()
	{
		for (StateView stateView : getStateViews()) {
			stateView.initValue();
		}
	}

	/**
	 * クリックを受ける状態ビュー（目標を設定できるものとボタン）かを返します。
	 *
	 * @param stateView 状態ビュー
	 * @return クリックを受けるか
	 */
	private static boolean isClickTarget(StateView stateView)
	{
		// A negative style marks a button view.
		return stateView.isEditable() || stateView.getStyle() < 0;
	}

	/**
	 * 子孫の状態ビューを集めます。
	 *
	 * @return 状態ビューのリスト
	 */
	private ArrayList<StateView> getStateViews()
	{
		ArrayList<StateView> list = new ArrayList<>();
		addStateViews(this, list);
		return list;
	}

	/**
	 * グループの子孫の状態ビューをリストに加えます。
	 *
	 * @param group グループ
	 * @param list リスト
	 */
	private static void addStateViews(ViewGroup group, ArrayList<StateView> list)
	{
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = group.getChildAt(i);
			// The StateView check comes first, so the search never descends into a StateView's own
			// title and value children.
			if (child instanceof StateView) {
				list.add((StateView)child);
			}
			else if (child instanceof ViewGroup) {
				addStateViews((ViewGroup)child, list);
			}
		}
	}

	public StateTray(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The inflater adds XML-declared children after construction, so inflating here places the
		// button first.
		inflate(context, R.layout.view_state_tray, this);
		_startButton = (StartButton)findViewById(R.id.startButton);
	}
}
