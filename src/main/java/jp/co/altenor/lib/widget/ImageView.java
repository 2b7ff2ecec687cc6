/*
 * An ImageView that recolors its image through an optional ColorFilterSetter. Setting the setter
 * applies the color for the current state at once, and each drawableStateChanged applies it again
 * after the superclass has updated the state.
 */
package jp.co.altenor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 状態に応じて画像に色を付けられるImageView
 */
public class ImageView extends android.widget.ImageView
{
	private ColorFilterSetter _foregroundColorSetter;

	/**
	 * 画像の状態色セッターを設定
	 * @param setter
	 */
	public void setForegroundColorSetter(ColorFilterSetter setter)
	{
		_foregroundColorSetter = setter;
		// Null only stops later updates; the filter already on the drawable stays.
		if(setter != null)
		{
			setter.setColorFilter(getDrawable());
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		if(_foregroundColorSetter != null)
		{
			_foregroundColorSetter.setColorFilter(getDrawable());
		}
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImageView(Context context)
	{
		super(context);
	}
}
