/*
 * Builds an alert that puts an inflated guide panel above the alert's button row and tells the
 * panel whether the SD card or the USB memory layout applies. Callers get an instance from the
 * static factory, which fixes that choice, and then call createAlertView; the title, message and
 * buttons come from the base creator.
 */
package jp.co.altenor.bu01a.view.system_file_dialog_guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.alert.AlertView;
import jp.co.altenor.bu01a.view.alert.AlertViewCreater;
import jp.co.altenor.lib.app.alert.IAlertView;

/**
 * システムファイルダイアログ案内のAlertViewクリエイターです。
 *
 */
public class SystemFileDialogGuideAlertViewCreater extends AlertViewCreater
{
	/** SDカードかどうか。 */
	private boolean _isSDCard;

	/**
	 * 案内ビューを含んだAlertViewを作成します。
	 *
	 * @param context コンテキスト
	 * @return AlertView
	 */
	@Override
	public IAlertView createAlertView(Context context)
	{
		AlertView alert = AlertView.create(context, getTitle(), getMessage(), getCancelButton(), getButtons());

		// 概要の設定
		SystemFileDialogGuideView guide = (SystemFileDialogGuideView)LayoutInflater.from(context).inflate(R.layout.view_system_file_dialog_guide, null);
		guide.setBackgroundResource(R.color.inputViewEdge);
		// The padding is 2 dp converted to pixels and is applied to the left and right sides only.
		int pad = CalcTool.convertIntDpToPx(2);
		guide.setPadding(pad, 0, pad, 0);
		// This call needs the child views that the guide looks up in onFinishInflate, so it must
		// come after inflation.
		guide.setIsSDCard(_isSDCard);

		// ビューの追加
		alert.addView(guide, alert.indexOfChild(alert.findViewById(R.id.inputButtonsFrame)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The guide was inserted at the buttons frame's own index, which pushes that frame down
		// one place so the guide sits directly above the buttons.
		return alert;
	}

	/**
	 * SDカードかどうかをセットします。
	 *
	 * @param isSDCard SDカードかどうか
	 */
	private SystemFileDialogGuideAlertViewCreater(boolean isSDCard)
	{
		super();
		// The flag is only stored here and is read each time createAlertView builds a new guide.
		_isSDCard = isSDCard;
	}

	/**
	 * インスタンスを作成します。
	 *
	 * @param isSDCard SDカードかどうか
	 */
	public static SystemFileDialogGuideAlertViewCreater create(boolean isSDCard)
	{
		// The constructor is private, so this factory is the only way to get an instance.
		return new SystemFileDialogGuideAlertViewCreater(isSDCard);
	}
}
