/*
 * Tints a long-pressable view's background with a colour filter that depends on its state. The
 * colours come from the attributes in prepare, with a fallback to a default colour list after
 * inflation when none were set. The tint is reapplied only when the enabled or pressed state
 * actually changes.
 */
package jp.co.altenor.bu01a.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.StatedColors;
import jp.co.altenor.lib.view.longpress.LongPressableView;

/**
 * リピートボタン
 *
 */
public class RepeatButton extends LongPressableView
{
	/** 配色 */
	private StatedColors _statedColors;

	/**
	 * 状態配色のカラーフィルタを設定します。
	 */
	private void setStatedColor()
	{
		// This needs both a background drawable and _statedColors, and it picks the colour for the
		// view's current state.
		getBackground().setColorFilter(_statedColors.getStatedColor(this), _statedColors.getMode());
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// 配色
		if (_statedColors == null) {
			// The default colours are used only when prepare produced none from the attributes.
			_statedColors = new StatedColors(getContext(), R.color.colors_half_brightness);
		}

		setStatedColor();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		boolean preEnable = isEnabled();
		super.setEnabled(enabled);

		// An unchanged state skips recolouring, so enabling an already enabled button does nothing
		// more.
		if (enabled == preEnable) return;

		setStatedColor();
	}

	@Override
	public void setPressed(boolean pressed)
	{
		boolean prePressed = isPressed();

		super.setPressed(pressed);

		// As with enabling, recolouring happens only when the pressed state flips.
		if (pressed == prePressed) return;

		setStatedColor();
	}

	@Override
	protected void prepare(Context context, AttributeSet attrs)
	{
		super.prepare(context, attrs);

		// prepare runs before onFinishInflate, so colours from the attributes take precedence over
		// the default.
		_statedColors = StatedColors.create(context, attrs);
	}

	public RepeatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public RepeatButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public RepeatButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RepeatButton(Context context)
	{
		super(context);
	}
}
