/*
 * Reads android:src from a compound view's attributes once, in the constructor, and later sets
 * that drawable on a child image view.
 */
package jp.co.altenor.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 複合ビューの属性から画像（android:src）を読み、子のImageViewに反映します。
 */
public class ImageViewParameter
{
	private Drawable _src;

	public ImageViewParameter(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.src });
		_src = ta.getDrawable(0);
		// The TypedArray must be recycled after reading, while the drawable it returned stays
		// valid.
		ta.recycle();
	}

	public boolean hasSrc()
	{
		return _src != null;
	}

	public void reflect(android.widget.ImageView imageView)
	{
		// With no src this sets null and clears the child's image; hasSrc lets a caller avoid
		// that.
		imageView.setImageDrawable(_src);
	}
}
