/*
 * Builds the usual AlertView and then adds a ProgressBar spinner to it.
 */
package jp.co.altenor.bu01a.view.alert;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.app.alert.IAlertView;

/**
 * 待機中のアラートビュークリエイターです。ボタンの上にスピナーを表示します。
 *
 */
public class SpinningAlertViewCreater extends AlertViewCreater
{
	@Override
	public IAlertView createAlertView(Context context)
	{
		// The cast holds because the superclass returns AlertView.create's result. The spinner is
		// inserted at the button frame's index, so it sits directly above the buttons.
		AlertView alert = (AlertView)super.createAlertView(context);

		// スピナーをボタン枠の前に追加
		alert.addView(new ProgressBar(context), alert.indexOfChild(alert.findViewById(R.id.inputButtonsFrame)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return alert;
	}
}
