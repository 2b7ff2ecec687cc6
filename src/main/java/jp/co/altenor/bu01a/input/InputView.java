/*
 * Builds the body of an input dialog from the view_input layout and routes its button clicks to
 * the InputController that create stores on it. Callers fill the lines and buttons frames and
 * register buttons. onClick compares the clicked view by identity with the registered OK and
 * cancel buttons and calls finish(false) or finish(true); it passes any other view to
 * onOtherButtonClick. The controller is also told when the view is attached to a window.
 */
package jp.co.altenor.bu01a.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;

/**
 * 入力ダイアログの内容です。タイトル、入力の行（R.id.inputLines）、ボタン枠（R.id.inputButtonsFrame）を縦に並べます。
 * 登録されたボタンが押されると、InputControllerに伝えます。
 */
public class InputView extends LinearLayout implements View.OnClickListener
{
	private InputController _controller;
	private View _okButton;
	private View _cancelButton;

	/**
	 * 入力ビューを作成します。
	 *
	 * @param context コンテキスト
	 * @param controller ボタンを受け取るコントローラ
	 * @return InputView
	 */
	static InputView create(Context context, InputController controller)
	{
		// The view is inflated with no parent, so the caller must place it. The controller has to
		// be set before attachment, because onAttachedToWindow calls it and the constructors leave
		// it null.
		InputView view = (InputView)LayoutInflater.from(context).inflate(R.layout.view_input, null);
		view._controller = controller;

		return view;
	}

	void setTitle(String title)
	{
		TextView textView = (TextView)findViewById(R.id.inputTitle);
		textView.setText(title);
		// A null title hides the title row instead of leaving an empty line.
		textView.setVisibility((title != null) ? VISIBLE : GONE);
	}

	ViewGroup getLinesFrame()
	{
		return (ViewGroup)findViewById(R.id.inputLines);
	}

	ViewGroup getButtonsFrame()
	{
		return (ViewGroup)findViewById(R.id.inputButtonsFrame);
	}

	/**
	 * 決定ボタンを登録します。押されると入力を確定します。
	 * @param button
	 */
	public void registerOKButton(View button)
	{
		_okButton = button;
		button.setOnClickListener(this);
	}

	/**
	 * キャンセルボタンを登録します。押されると入力をキャンセルします。
	 * @param button
	 */
	public void registerCancelButton(View button)
	{
		_cancelButton = button;
		button.setOnClickListener(this);
	}

	/**
	 * その他のボタンを登録します。押されるとコントローラのonOtherButtonClickに渡します。
	 * @param button
	 */
	public void registerOtherButton(View button)
	{
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// OK is tested first, so a view registered as both OK and cancel ends input as not
		// canceled.
		if (v == _okButton) {
			_controller.finish(false);
		} else if (v == _cancelButton) {
			_controller.finish(true);
		} else {
			_controller.onOtherButtonClick(v);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		_controller.viewAttached();
	}

	public InputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InputView(Context context)
	{
		super(context);
	}
}
