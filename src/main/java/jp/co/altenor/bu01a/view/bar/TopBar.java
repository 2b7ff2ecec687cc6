/*
 * Connects the home, back and language buttons found at inflation to one click handler, which
 * forwards each click to the matching listener method. Setters change the title, the home button
 * text, and each button's visibility and enabled state. Clicks are dropped until a listener is
 * set.
 */
package jp.co.altenor.bu01a.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;

/**
 * 画面上のバーです。ホームボタン（R.id.homeButton）、戻るボタン（R.id.backButton）、タイトル（R.id.title）、
 * 言語ボタン（R.id.languageButton）を持ちます。
 *
 */
public class TopBar extends LinearLayout implements View.OnClickListener
{
	/**
	 * ボタンが押されたことを受け取るリスナーです。
	 */
	public interface OnClickListener
	{
		public void onHomeButtonClick();

		public boolean onBackButtonClick();

		public void onLanguageButtonClick();
	}

	/** ホームボタンのスタイル：ホームへ */
	private static final int HOME_BUTTON_STYLE_HOME = 1;

	private TextView _homeButton;
	private View _backButton;
	private TextView _titleText;
	private View _languageButton;

	private OnClickListener _listener;

	public TopBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// All four IDs must exist in the layout, because the listeners are attached without null
		// checks.
		_homeButton = (TextView)findViewById(R.id.homeButton);
		_backButton = findViewById(R.id.backButton);
		_titleText = (TextView)findViewById(R.id.title);
		_languageButton = findViewById(R.id.languageButton);

		_homeButton.setOnClickListener(this);
		_backButton.setOnClickListener(this);
		_languageButton.setOnClickListener(this);
	}

	public void setListener(OnClickListener listener)
	{
		_listener = listener;
	}

	/**
	 * タイトルを設定します。
	 *
	 * @param resId 文字列リソースID（-1は無し）
	 */
	public void setTitleText(int resId)
	{
		// Any ID of 0 or below clears the title, not just -1.
		if (resId > 0) {
			_titleText.setText(resId);
		} else {
			_titleText.setText(null);
		}
	}

	public void setTitleText(CharSequence title)
	{
		_titleText.setText(title);
	}

	/**
	 * ホームボタンのスタイルを設定します。
	 *
	 * @param style 1:ホームへ、2:結果へ
	 */
	public void setHomeButtonStyle(int style)
	{
		// Any style other than 1 shows the result text.
		_homeButton.setText((style == HOME_BUTTON_STYLE_HOME) ? R.string.home : R.string.result);
	}

	public void setBackButtonVisible(boolean visible)
	{
		// INVISIBLE keeps the back button's space in the row, while the language button below uses
		// GONE and frees its space.
		_backButton.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setLanguageButtonVisible(boolean visible)
	{
		_languageButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * ホームと戻るボタンの有効状態を設定します。
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		_homeButton.setEnabled(enabled);
		// The language button's enabled state is left as is.
		_backButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v)
	{
		if (_listener == null) return;

		if (v == _homeButton) {
			_listener.onHomeButtonClick();
		} else if (v == _backButton) {
			_listener.onBackButtonClick();
		} else {
			// Any other click comes from the language button, the only other view given this
			// listener.
			_listener.onLanguageButtonClick();
		}
	}
}
