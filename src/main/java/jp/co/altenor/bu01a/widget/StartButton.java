/*
 * Shows an image button that cycles through three modes, start, stop and retry, one per click,
 * with one drawable for each mode. The start drawable is whatever image the layout gave the view;
 * it is captured in onFinishInflate together with the other two from resources. Each click moves
 * to the next mode and then tells the listener which mode was left.
 */
package jp.co.altenor.bu01a.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.ImageView;

/**
 * 開始・終了ボタン
 *
 */
public class StartButton extends ImageView implements View.OnClickListener
{
	/** ボタンモード：開始 */
	public static final int MODE_START = 0;
	/** ボタンモード：終了 */
	public static final int MODE_STOP = 1;
	/** ボタンモード：リトライ */
	public static final int MODE_RETRY = 2;
	/** ボタンモードサイズ */
	private static final int MODE_SIZE = 3;

	/** ボタンモード */
	private int _mode;
	/** モードドロワブル */
	private Drawable[] _modeDrawables;

	/** ボタンクリックリスナー */
	private OnStartButtonClickListener _clickListener;

	/**
	 * クリックリスナーをセットします。
	 *
	 * @param listener クリックリスナー
	 */
	public void setOnStartButtonClickListener(OnStartButtonClickListener listener)
	{
		_clickListener = listener;
	}

	/**
	 * ボタンモードを取得します。
	 *
	 * @return ボタンモード
	 */
	public int getMode()
	{
		return _mode;
	}

	/**
	 * ボタンモードをセットします。
	 *
	 * @param mode ボタンモード
	 */
	public void setMode(int mode)
	{
		// The current mode and any value outside 0 to 2 are ignored, which keeps the drawable
		// array index in range.
		if (mode == _mode || mode < MODE_START || mode >= MODE_SIZE) return;

		_mode = mode;
		setImageDrawable(_modeDrawables[mode]);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The index order matches the mode constants: 0 is the layout's own image, 1 is stop and 2
		// is retry.
		_modeDrawables = new Drawable[]{
			getDrawable(),
			ContextCompat.getDrawable(getContext(), R.drawable.button_stop),
			ContextCompat.getDrawable(getContext(), R.drawable.button_retry)
		};
		_mode = MODE_START;

		// The view listens to its own clicks; replacing this listener with setOnClickListener
		// would stop the mode cycling.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// モード更新
		int nextMode = MODE_STOP;
		// Start goes to stop, stop to retry and retry back to start; for example, a click in stop
		// mode shows the retry image and reports MODE_STOP.
		switch (_mode) {
		case MODE_START: nextMode = MODE_STOP;   break;
		case MODE_STOP:  nextMode = MODE_RETRY;  break;
		case MODE_RETRY: nextMode = MODE_START;  break;
		// setMode never stores an out-of-range mode, and here such a value is reset to retry
		// without notifying the listener.
		default:         _mode = MODE_RETRY; return;
		}

		// 新たなモードをセット
		int preMode = _mode;
		// preMode is captured before setMode, so the listener gets the mode that was active when
		// the button was clicked.
		setMode(nextMode);

		// リスナーを呼び出し
		if (_clickListener != null) {
			_clickListener.onStartButtonClick(this, preMode);
		}
	}

	/**
	 * 開始・終了ボタンクリックリスナー
	 *
	 */
	public static interface OnStartButtonClickListener
	{
		/**
		 * 開始・終了ボタンがクリックされました。
		 *
		 * @param startButton 開始・終了ボタン
		 * @param preMode 前のモード
		 */
		public void onStartButtonClick(StartButton startButton, int preMode);
	}

	public StartButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public StartButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StartButton(Context context)
	{
		super(context);
	}
}
