/*
 * Keeps an ordered list of bar buttons, taken from the inflated children or added by
 * reflectParameter, plus an optional debug button kept outside that list. A click becomes a type
 * number: 4 when the list holds one button, otherwise 5 plus the button's position. Enable states
 * are set by position. removeAccrssories drops every child and resets the list, so a new set can
 * be added.
 */
package jp.co.altenor.bu01a.view.bar;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 画面下のボタンバーです。レイアウトに書かれた子のボタン、またはreflectParameterで加えたボタンを並べます。
 * ボタンが一つならタイプ4、複数なら左から5、6、7…のタイプでリスナーに通知します。
 *
 */
public class BottomBar extends LinearLayout implements View.OnClickListener
{
	/**
	 * ボタンが押されたことを受け取るリスナーです。
	 */
	public interface OnClickListener
	{
		/** @param buttonType ボタンのタイプ */
		public void onBottomBarButtonClick(BottomBar bar, int buttonType);

		public void onBottomBarDebugButtonClick(BottomBar bar);
	}

	/** 単独のボタンのタイプ */
	private static final int BUTTON_TYPE_SINGLE = 4;

	/** 複数ボタンの先頭のタイプ */
	private static final int BUTTON_TYPE_FIRST = 5;

	/** ボタン */
	private ArrayList<View> _buttons = new ArrayList<View>();

	/** デバッグボタン */
	private Button _debugButton;

	private OnClickListener _listener;

	public BottomBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Every child present at inflation is treated as a button, whatever its type.
		for (int i = 0; i < getChildCount(); i++) {
			addButton(getChildAt(i));
		}
	}

	private void addButton(View button)
	{
		button.setOnClickListener(this);
		_buttons.add(button);
	}

	public void setListener(OnClickListener listener)
	{
		_listener = listener;
	}

	/**
	 * ボタンの数を返します（デバッグボタンは含みません）。
	 */
	public int getButtonCount()
	{
		return _buttons.size();
	}

	public void setButtonEnabled(int index, boolean enabled)
	{
		// Out-of-range positions are ignored, so setThreeButtonsEnabled does nothing for buttons a
		// shorter bar lacks.
		if (index >= 0 && index < _buttons.size()) {
			_buttons.get(index).setEnabled(enabled);
		}
	}

	public void setThreeButtonsEnabled(boolean enabled0, boolean enabled1, boolean enabled2)
	{
		setButtonEnabled(0, enabled0);
		setButtonEnabled(1, enabled1);
		setButtonEnabled(2, enabled2);
	}

	/**
	 * 設定のボタンを加えます。
	 */
	public void reflectParameter(BottomBarParameter parameter)
	{
		String[] titles = parameter.getTitles();
		for (int i = 0; i < titles.length; i++) {
			Button button = new Button(getContext());
			button.setText(titles[i]);
			// New buttons are inserted at the list's size, so they go after the existing buttons
			// and before a debug button already added last.
			addView(button, _buttons.size(), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			addButton(button);
			// Any negative enabled index, such as -1, enables every button; otherwise only the
			// matching position is enabled.
			button.setEnabled(parameter.getEnabledIndex() < 0 || parameter.getEnabledIndex() == i);
		}
	}

	/**
	 * ボタンとデバッグボタンを全て取り除きます。
	 */
	public void removeAccrssories()
	{
		removeAllViews();
		_buttons.clear();
		// The field is cleared so that setDebugButton creates and adds a fresh button next time.
		_debugButton = null;
	}

	/**
	 * デバッグボタンを設定します。
	 */
	public void setDebugButton(String title)
	{
		if (_debugButton == null) {
			_debugButton = new Button(getContext());
			_debugButton.setOnClickListener(this);
			// The debug button is added once, after the children present now; later calls only
			// change its text.
			addView(_debugButton);
		}
		_debugButton.setText(title);
	}

	@Override
	public void onClick(View v)
	{
		if (_listener == null) return;

		if (v == _debugButton) {
			_listener.onBottomBarDebugButtonClick(this);
			return;
		}

		int index = _buttons.indexOf(v);
		// For example, with three buttons the middle one reports 5 + 1 = 6, while a lone button
		// reports 4 rather than 5.
		int type = (_buttons.size() == 1) ? BUTTON_TYPE_SINGLE : BUTTON_TYPE_FIRST + index;
		_listener.onBottomBarButtonClick(this, type);
	}
}
