/*
 * Collects text settings from a compound view's attributes once, in the constructor, and applies
 * them to a child TextView with reflect. The three framework attributes are read in one
 * obtainStyledAttributes call. The two app attributes are read by separate calls after their ids
 * are looked up by name. A missing size or color keeps a marker (-1 or null) that reflect then
 * skips.
 */
package jp.co.altenor.lib.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 複合ビューの属性から文字（android:text, textSize, textColor）と、アプリの属性subText,
 * subTextRatioを読み、子のTextViewに反映します。
 */
public class TextViewParameter
{
	// obtainStyledAttributesのため、IDの昇順
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text };

	private String _text;
	private float _textSize;
	private ColorStateList _textColor;
	private String _subText;
	private float _subTextRatio = 0.5f;

	public TextViewParameter(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
		// Indexes 0 to 2 follow the order of ATTRS, and -1 marks a missing textSize; getDimension
		// returns pixels, so for example 10sp at a scaled density of 2 gives 20.
		_textSize = ta.getDimension(0, -1.0f);
		_textColor = ta.getColorStateList(1);
		_text = ta.getString(2);
		ta.recycle();

		// ライブラリはアプリのRを持たないので、属性は名前で探す
		int subTextAttr = context.getResources().getIdentifier("subText", "attr", context.getPackageName());
		int subTextRatioAttr = context.getResources().getIdentifier("subTextRatio", "attr", context.getPackageName());
		// getIdentifier returns 0 when the app defines no such attribute, and these blocks then
		// leave the fields as they are.
		if(subTextAttr != 0)
		{
			ta = context.obtainStyledAttributes(attrs, new int[]{ subTextAttr });
			_subText = ta.getString(0);
			ta.recycle();
		}
		if(subTextRatioAttr != 0)
		{
			ta = context.obtainStyledAttributes(attrs, new int[]{ subTextRatioAttr });
			// Without the attribute, the 0.5 default is passed back and kept.
			_subTextRatio = ta.getFloat(0, _subTextRatio);
			ta.recycle();
		}
	}

	public String getText()
	{
		return _text;
	}

	public String getSubText()
	{
		return _subText;
	}

	public float getSubTextRatio()
	{
		return _subTextRatio;
	}

	/**
	 * 文字の大きさと色を反映します。
	 * @param textView
	 * @param withText trueなら文字列も反映
	 */
	public void reflect(android.widget.TextView textView, boolean withText)
	{
		if(_textSize >= 0)
		{
			// The size is already in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling it
			// again.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
		}
		if(_textColor != null)
		{
			textView.setTextColor(_textColor);
		}
		if(withText)
		{
			// A missing text sets null, which the TextView shows as empty.
			textView.setText(_text);
		}
	}
}
