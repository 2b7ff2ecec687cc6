/*
 * Sets up a text button from its XML label attribute. It supplies a default background and text
 * colours where needed, sets the label, and adds a default multiply colour filter on the
 * background when the parent setup did not create one.
 */
package jp.co.altenor.bu01a.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.ColorFilterSetter;
import jp.co.altenor.lib.widget.textview.TextView;

/**
 * シンプルボタン
 *
 */
public class SimpleButton extends TextView
{
	/**
	 * 準備します。
	 *
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 * @param labelText ラベル文字列
	 */
	private void prepare(Context context, AttributeSet attrs, String labelText)
	{
		// A background given in XML is kept; only a missing one is replaced with the default
		// drawable.
		if (getBackground() == null) {
			setBackground(ContextCompat.getDrawable(context, R.drawable.commonui_btn_ftr0_0));
		}

		// In the layout editor only the background is set, and the text colour and label are
		// skipped.
		if (this.isInEditMode()) return;

		setTextColor(ContextCompat.getColorStateList(context, R.color.colors_simple_button_text_default));

		// ラベル文字列
		setText(labelText);
	}

	@Override
	protected void prepare(Context context, AttributeSet attrs)
	{
		// 属性を取得
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleButton);
		// Index 0 of the SimpleButton styleable is the label, which is null when absent.
		String labelText = ta.getString(0);
		ta.recycle();

		// 準備
		prepare(context, attrs, labelText);
		// The parent setup runs after the local one, and only if it leaves no background setter is
		// the default one below created.
		super.prepare(context, attrs);

		// 背景色の設定
		if (getBackgroundColorStateSetter() == null) {
			setBackgroundColorStateSetter(new ColorFilterSetter(this, ContextCompat.getColorStateList(getContext(), R.color.colors_half_alpha), PorterDuff.Mode.MULTIPLY));
		}
	}

	public SimpleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SimpleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SimpleButton(Context context)
	{
		super(context);
	}
}
