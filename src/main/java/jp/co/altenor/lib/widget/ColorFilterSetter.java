/*
 * Picks a color from a ColorStateList by using another view's current drawable state, and applies
 * it with a PorterDuff mode as a drawable's color filter. ImageView and TextView call it again
 * from drawableStateChanged, so the filter follows pressed, disabled and similar states.
 */
package jp.co.altenor.lib.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ビューの状態（押下、無効など）に応じた色を、ドロワブルのカラーフィルタにします。
 */
public class ColorFilterSetter
{
	private View _stateSource;
	private ColorStateList _colors;
	private PorterDuff.Mode _mode;

	/**
	 * @param stateSource 状態を読むビュー
	 * @param colors 状態ごとの色
	 * @param mode 合成モード
	 */
	public ColorFilterSetter(View stateSource, ColorStateList colors, PorterDuff.Mode mode)
	{
		_stateSource = stateSource;
		_colors = colors;
		_mode = mode;
	}

	/**
	 * 現在の状態の色をドロワブルに設定します。
	 * @param drawable ドロワブル（null可）
	 */
	public void setColorFilter(Drawable drawable)
	{
		// When no state in the list matches the current drawable state, the list's default color
		// is used.
		if(drawable != null)
		{
			// 同じリソースの他のビューと状態を共有しないように、mutateしてから設定します。
			drawable.mutate().setColorFilter(_colors.getColorForState(_stateSource.getDrawableState(), _colors.getDefaultColor()), _mode);
		}
	}
}
