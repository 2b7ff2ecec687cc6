/*
 * A TextView that tints its background through an optional ColorFilterSetter, reapplied on every
 * drawable state change, and that offers a prepare hook for subclasses. The hook runs inside each
 * constructor right after the superclass constructor, before any subclass constructor body or
 * field initializer, so subclasses set up their fields there.
 */
package jp.co.altenor.lib.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.altenor.lib.widget.ColorFilterSetter;

/**
 * 状態に応じて背景に色を付けられるTextView。どのコンストラクタもprepareを呼びます。
 */
public class TextView extends android.widget.TextView
{
	/**
	 * Applied to getBackground each time; the setter skips a null background.
	 */
	private ColorFilterSetter _backgroundColorStateSetter;

	/**
	 * 背景の状態色セッターを取得
	 * @return セッター（null:無し）
	 */
	public ColorFilterSetter getBackgroundColorStateSetter()
	{
		return _backgroundColorStateSetter;
	}

	/**
	 * 背景の状態色セッターを設定
	 * @param setter
	 */
	public void setBackgroundColorStateSetter(ColorFilterSetter setter)
	{
		_backgroundColorStateSetter = setter;
		if(setter != null)
		{
			setter.setColorFilter(getBackground());
		}
	}

	/**
	 * コンストラクタから呼ばれます。サブクラスが属性を読んで準備します。
	 * @param context
	 * @param attrs
	 */
	protected void prepare(Context context, AttributeSet attrs)
	{
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		if(_backgroundColorStateSetter != null)
		{
			_backgroundColorStateSetter.setColorFilter(getBackground());
		}
	}

	public TextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Subclass fields assigned in prepare must not have initializers, because those run after
		// this call and would overwrite them.
		prepare(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepare(context, attrs);
	}

	public TextView(Context context)
	{
		super(context);
		prepare(context, null);
	}
}
