/*
 * Drives a guide panel whose child views come from XML and are looked up once in onFinishInflate;
 * setIsSDCard then adapts them to the chosen medium. It puts the other medium's name in the name
 * cell and the chosen medium's name in the second instruction. It moves an arrow down one cell
 * height when USB memory is chosen and greys out whichever medium cell is not chosen. setIsSDCard
 * depends on the fields found in onFinishInflate, so it must be called after inflation.
 */
package jp.co.altenor.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;

/**
 * システムファイルダイアログ案内ビュー
 *
 */
public class SystemFileDialogGuideView extends LinearLayout
{
	/** メディア名 */
	private SystemFileDialogGuideCell _mediaName;
	/** 操作説明2テキスト */
	private TextView _proc2TextView;
	/** メディアターゲット矢印 */
	private ImageView _mediaTargetArrow;
	/** メディアターゲット矢印の基準上マージン */
	private int _mediaTargetArrowBaseTopMargin;
	/** SDカードセル */
	private SystemFileDialogGuideCell _sdCardCell;
	/** USBメモリセル */
	private SystemFileDialogGuideCell _usbMemoryCell;

	/**
	 * セルの色をセットします。
	 *
	 * @param cell セル
	 * @param enable 有効かどうか
	 */
	private void setCellColor(SystemFileDialogGuideCell cell, boolean enable)
	{
		// An enabled cell uses the tint colour and a disabled one the disable colour, for both its
		// icon and its text.
		int resId = enable ? R.color.sysFileDialogCellTint : R.color.sysFileDialogDisable;
		cell.setImageColor(resId);
		cell.setTextColor(resId);
	}

	/**
	 * SDカードかどうかをセットします。
	 *
	 * @param isSDCard SDカードかどうか
	 */
	public void setIsSDCard(boolean isSDCard)
	{
		// Each call starts from the arrow's inflated top margin, so repeated calls do not add up
		// the offset.
		int mediaTargetArrowMarginTop = _mediaTargetArrowBaseTopMargin;
		int mediaName = R.string.sdCard;
		int mediaProc = R.string.usbMemory;

		// The names are swapped. For SD card, the name cell shows USB memory and the instruction
		// names SD card; for USB memory it is the reverse.
		if (isSDCard) {
			mediaName = R.string.usbMemory;
			mediaProc = R.string.sdCard;
		} else {
			// For USB memory the arrow drops one cell height, so a base of 10 px with a 48 px cell
			// gives 58 px.
			mediaTargetArrowMarginTop += getResources().getDimensionPixelOffset(R.dimen.sysDialogCellHeight);
		}

		Resources res = getResources();
		_mediaName.setText(mediaName);
		_proc2TextView.setText(res.getString(R.string.sysDialogGuideProc2, res.getString(mediaProc)));

		// メディアターゲット矢印の位置を設定
		{
			// The cast requires the arrow's parent in the layout to be a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_mediaTargetArrow.getLayoutParams();
			params.topMargin = mediaTargetArrowMarginTop;
			_mediaTargetArrow.setLayoutParams(params);
		}

		// セルの有効を設定
		setCellColor(_sdCardCell,     isSDCard);
		// Exactly one of the two medium cells is shown as enabled.
		setCellColor(_usbMemoryCell, !isSDCard);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_mediaName      = (SystemFileDialogGuideCell)findViewById(R.id.mediaName);
		_proc2TextView  = (              TextView)findViewById(R.id.procedure2);
		_mediaTargetArrow =           (ImageView)findViewById(R.id.mediaTargetArrow); {
		_sdCardCell     = (SystemFileDialogGuideCell)findViewById(R.id.sdCardCell);
		_usbMemoryCell  = (SystemFileDialogGuideCell)findViewById(R.id.usbMemoryCell);

		// The arrow's top margin from the layout is recorded as the base that setIsSDCard offsets
		// from. It is read here, before any call to setIsSDCard changes it.
		_mediaTargetArrowBaseTopMargin = ((FrameLayout.LayoutParams)_mediaTargetArrow.getLayoutParams()).topMargin;
		}

		// The darker view is optional in the layout; when present, it gets a fixed colour drawable
		// tinted by a multiply filter.
		View darker = findViewById(R.id.darker);
		if (darker != null)
		{
			ColorDrawable darkerDrawable = new ColorDrawable(0x80ffffff);
			darkerDrawable.setColorFilter(0xff202020, PorterDuff.Mode.MULTIPLY);
			darker.setBackground(darkerDrawable);
		}
	}

	public SystemFileDialogGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SystemFileDialogGuideView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SystemFileDialogGuideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SystemFileDialogGuideView(Context context)
	{
		super(context);
	}
}
