/*
 * Builds an alert from the view_alert layout and hides the title or message row when its text is
 * null. Each non-null button text becomes an equally wide button tagged with its number: 0 for
 * cancel and 1 upward for the others. A click reports that tag number to the listener set through
 * IAlertView.
 */
package jp.co.altenor.bu01a.view.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.app.alert.IAlertView;

/**
 * アラートビューです。タイトル、メッセージ、ボタン枠（R.id.inputButtonsFrame）を縦に並べます。
 *
 */
public class AlertView extends LinearLayout implements IAlertView, View.OnClickListener
{
	/** ボタンのリスナー */
	private OnButtonClickListener _listener;

	/**
	 * アラートビューを作成します。nullの項目は表示しません。
	 *
	 * @param context コンテキスト
	 * @param title タイトル
	 * @param message メッセージ
	 * @param cancelButton キャンセルボタン（番号0）
	 * @param buttons その他のボタン（番号1以降）
	 * @return AlertView
	 */
	public static AlertView create(Context context, String title, String message, String cancelButton, String[] buttons)
	{
		// The view is inflated with no parent, so the caller places the returned view.
		AlertView alert = (AlertView)LayoutInflater.from(context).inflate(R.layout.view_alert, null);

		setText((TextView)alert.findViewById(R.id.title), title);
		setText((TextView)alert.findViewById(R.id.message), message);

		// ボタンの追加
		ViewGroup frame = (ViewGroup)alert.findViewById(R.id.inputButtonsFrame);
		alert.addButton(frame, cancelButton, 0);
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				// Numbers follow array positions, so a null entry leaves a gap. For example,
				// buttons {"A", null, "B"} get tags 1 and 3.
				alert.addButton(frame, buttons[i], i + 1);
			}
		}
		// When there are no buttons at all, the empty frame is removed from the layout.
		if (frame.getChildCount() == 0) {
			frame.setVisibility(GONE);
		}

		return alert;
	}

	private static void setText(TextView textView, String text)
	{
		if (text != null) {
			textView.setText(text);
		} else {
			textView.setVisibility(GONE);
		}
	}

	private void addButton(ViewGroup frame, String text, int index)
	{
		if (text == null) return;

		Button button = new Button(getContext());
		button.setText(text);
		button.setTag(index);
		button.setOnClickListener(this);
		// A width of 0 with weight 1 splits the frame's width evenly among the buttons.
		frame.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
	}

	@Override
	public void onClick(View v)
	{
		if (_listener != null) {
			// The tag is always the Integer set by addButton. Clicks that arrive before a listener
			// is set are dropped.
			_listener.onButtonClick((Integer)v.getTag());
		}
	}

	// ---------- IAlertView
	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void setOnButtonClickListener(OnButtonClickListener listener)
	{
		_listener = listener;
	}

	public AlertView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AlertView(Context context)
	{
		super(context);
	}
}
