/*
 * Stores the alert content passed to setup and builds a new AlertView from it on each
 * createAlertView call. The protected getters let subclasses read the same values.
 */
package jp.co.altenor.bu01a.view.alert;

import android.content.Context;

import jp.co.altenor.lib.app.alert.IAlertView;
import jp.co.altenor.lib.app.alert.IAlertViewCreater;

/**
 * アプリのアラートビュークリエイターです。AlertControllerから渡された表示内容でAlertViewを作成します。
 *
 */
public class AlertViewCreater implements IAlertViewCreater
{
	private String _title;
	private String _message;
	private String _cancelButton;
	private String[] _buttons;

	protected String getTitle()
	{
		return _title;
	}

	protected String getMessage()
	{
		return _message;
	}

	protected String getCancelButton()
	{
		return _cancelButton;
	}

	protected String[] getButtons()
	{
		return _buttons;
	}

	@Override
	public void setup(String title, String message, String cancelButton, String[] buttons)
	{
		// Only references are kept. If setup is not called before createAlertView, every part is
		// null and an empty alert with no rows or buttons is built.
		_title = title;
		_message = message;
		_cancelButton = cancelButton;
		_buttons = buttons;
	}

	@Override
	public IAlertView createAlertView(Context context)
	{
		return AlertView.create(context, _title, _message, _cancelButton, _buttons);
	}
}
