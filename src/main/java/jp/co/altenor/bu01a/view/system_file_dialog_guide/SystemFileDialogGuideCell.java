/*
 * Lays out a horizontal row from XML attributes: an optional icon on the left and, to its right,
 * either one line of text or a main line stacked over a sub line. During measurement the icon's
 * width is set to the row's measured height, so the icon takes a square slot. The colour and text
 * setters act on the child views created in setup, so those children exist only when the row was
 * inflated with attributes that supply them.
 */
package jp.co.altenor.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.ImageViewParameter;
import jp.co.altenor.lib.widget.textview.TextViewParameter;

/**
 * システムファイルダイアログ案内セル
 *
 */
public class SystemFileDialogGuideCell extends LinearLayout
{
	/** イメージビュー */
	private ImageView _imageView;
	/** テキストビュー */
	private TextView _textView;
	/** サブテキストビュー */
	private TextView _subTextView;

	/**
	 * イメージビューの横幅をセットします。
	 *
	 * @return true:セット完了、false:セット失敗
	 */
	private boolean setImageWidth()
	{
		// With no icon there is nothing to size, so this counts as done.
		if (_imageView == null) {
			return true;
		}

		// The height comes from the last measure pass and is 0 before the first one; returning
		// false tells onMeasure to try again after measuring.
		int height = getMeasuredHeight();
		if (height <= 0) {
			return false;
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_imageView.getLayoutParams();
		// The width is set equal to the height, so a row 48 px tall gives a 48 px wide icon slot.
		params.width = height;

		_imageView.setLayoutParams(params);

		return true;
	}

	/**
	 * セットアップします。
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	private void setup(Context context, AttributeSet attrs)
	{
		setOrientation(HORIZONTAL);
		{
			ContextCompat.getDrawable(context, R.drawable.border_debug);
		}

		// Without attributes no child views are created, and setText and setTextColor then have no
		// text view to act on.
		if (attrs == null) return;

		Resources res = context.getResources();

		// イメージビューの作成
		ImageViewParameter imageParam = new ImageViewParameter(context, attrs);
		// The icon is added only when the attributes name a source. It is centred without scaling
		// and starts at full width until onMeasure replaces that width.
		if (imageParam.hasSrc()) {
			_imageView = new ImageView(context);
			_imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageParam.reflect(_imageView);
			addView(_imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// テキストビューの作成
		TextViewParameter textViewParam = new TextViewParameter(context, attrs);
		String text    = textViewParam.getText();
		String subText = textViewParam.getSubText();
		if (text != null) {
			_textView = new TextView(context);
			textViewParam.reflect(_textView, true);

			View addView = null;
			if (subText != null) {
				_subTextView = new TextView(context);
				// The sub line gets the same attribute styling as the main line; only its text and
				// size are changed afterwards.
				textViewParam.reflect(_subTextView, true);
				_subTextView.setText(subText);

				float subTextRatio = textViewParam.getSubTextRatio();
				float textSize = _textView.getTextSize();
				// The sub line's size is the main size times the ratio, so 40 px text with a ratio
				// of 0.5 gives 20 px.
				_subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * subTextRatio);

				LinearLayout textLayout = new LinearLayout(context);
				addView = textLayout;
				textLayout.setOrientation(LinearLayout.VERTICAL);

				// The main line sits at the bottom of its part and the sub line at the top of its
				// own, so the two lines meet where the parts join.
				_textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				_subTextView.setGravity(Gravity.TOP | Gravity.LEFT);

				textLayout.addView(_textView,    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f - subTextRatio));
				textLayout.addView(_subTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, subTextRatio));
			} else {
				// A single line is centred vertically in the full row height.
				_textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				addView = _textView;
			}

			LinearLayout.LayoutParams addLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The left margin keeps the text clear of the icon.
			addLayout.leftMargin = res.getDimensionPixelOffset(R.dimen.gadgetMargin);
			addView(addView, addLayout);
		}
	}

	/**
	 * イメージの色をセットします。
	 *
	 * @param resId 色リソースID
	 */
	public void setImageColor(int resId)
	{
		if (_imageView != null) {
			_imageView.setColorFilter(ContextCompat.getColor(getContext(), resId));
		}
	}

	/**
	 * テキストビューの色をセットします。
	 *
	 * @param resId 色リソースID
	 */
	public void setTextColor(int resId)
	{
		// The colour is resolved once and applied to both lines, so they always match.
		int color = ContextCompat.getColor(getContext(), resId);
		_textView.setTextColor(color);
		if (_subTextView != null) {
			_subTextView.setTextColor(color);
		}
	}

	/**
	 * テキストをセットします。
	 *
	 * @param resId 文字列リソースID
	 */
	public void setText(int resId)
	{
		// Only the main line changes; the sub line keeps the text it got from the attributes.
		_textView.setText(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The icon width is tried before measuring, using the height from an earlier pass. If no
		// height existed yet, it is set after measuring, and setLayoutParams requests a new layout
		// so the width takes effect.
		boolean imageWidth = setImageWidth();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (imageWidth == false) {
			setImageWidth();
		}
	}

	public SystemFileDialogGuideCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		setup(context, attrs);
	}

	public SystemFileDialogGuideCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setup(context, attrs);
	}

	public SystemFileDialogGuideCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup(context, attrs);
	}

	public SystemFileDialogGuideCell(Context context)
	{
		super(context);
		// No attributes are passed, so this cell stays an empty row.
		setup(context, null);
	}
}
