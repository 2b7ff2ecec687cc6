/*
 * Shows one modal alert at a time through a PopoverController, with the alert view produced by an
 * IAlertViewCreater. The int-ID overloads turn resource IDs into strings, and the overloads
 * without a creater take one from the statically registered maker. All overloads end in the String
 * overload, which stores the creater for createPopoverView to use. On a button press the alert
 * hides itself and forwards the index to the hosting activity, if it implements
 * OnButtonClickListener.
 */
package jp.co.altenor.lib.app.alert;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import jp.co.altenor.lib.app.popover.PopoverController;
import jp.co.altenor.lib.app.popover.PopoverDialogFragment;
import jp.co.altenor.lib.util.MethodLog;

/**
 * モーダルなアラートを一つ表示します。IAlertViewCreaterが作ったViewをポップオーバーで表示し、
 * ボタンが押されると閉じて、表示しているActivityのOnButtonClickListenerにボタンの番号を渡します。
 */
public class AlertController implements PopoverController.PopoverCreater, IAlertView.OnButtonClickListener
{
	/**
	 * アラートのボタンが押されたことを受け取るリスナー。表示しているActivityが実装します。
	 */
	public interface OnButtonClickListener
	{
		/**
		 * @param controller アラートコントローラ
		 * @param buttonIndex 0:キャンセルボタン、1以降:その他のボタンの順
		 */
		public void onButtonClick(AlertController controller, int buttonIndex);
	}

	/**
	 * Must be registered before any overload without a creater parameter is called, or those calls
	 * fail with a NullPointerException.
	 */
	private static IAlertViewCreaterMaker _createrMaker;

	private int _tag;
	private IAlertViewCreater _creater;
	private PopoverController _popover = new PopoverController();
	/**
	 * Set by hide() and never cleared in this class.
	 */
	private boolean _isHidden;

	// ---------- getter/setter
	/**
	 * Tagの取得
	 * @return tag
	 */
	public int getIntTag()
	{
		return _tag;
	}

	/**
	 * Tagの設定
	 * @param tag
	 */
	public void setIntTag(int tag)
	{
		_tag = tag;
	}

	boolean isHidden()
	{
		return _isHidden;
	}

	/**
	 * クリエイターを指定しないアラートのクリエイター生成機を登録
	 * @param maker
	 */
	public static void registerAlertViewCreaterMaker(IAlertViewCreaterMaker maker)
	{
		_createrMaker = maker;
	}

	// ---------- util
	// -1と0は「無し」
	private static String getString(Resources res, int resId)
	{
		// Both 0 and -1 give null, so that text or button is left out.
		return (resId > 0) ? res.getString(resId) : null;
	}

	/**
	 * アラートを表示
	 */
	public void startWithAlertView(FragmentActivity activity, String title, String message, String cancelButton, String... buttons)
	{
		// Each call gets a fresh creater from the maker.
		startWithAlertView(activity, _createrMaker.createAlertViewCreater(), title, message, cancelButton, buttons);
	}

	/**
	 * アラートを表示（文字列リソースID、-1と0は無し）
	 */
	public void startWithAlertView(FragmentActivity activity, int titleId, int messageId, int cancelButtonId, int... buttonIds)
	{
		startWithAlertView(activity, _createrMaker.createAlertViewCreater(), titleId, messageId, cancelButtonId, buttonIds);
	}

	/**
	 * クリエイターを指定してアラートを表示（文字列リソースID、-1と0は無し）
	 */
	public void startWithAlertView(FragmentActivity activity, IAlertViewCreater creater, int titleId, int messageId, int cancelButtonId, int... buttonIds)
	{
		Resources res = activity.getResources();

		// A null ID array passes null on as the button list.
		String[] buttons = null;
		if(buttonIds != null)
		{
			buttons = new String[buttonIds.length];
			for(int i = 0; i < buttonIds.length; i++)
			{
				// An entry of 0 or -1 leaves a null slot, so the array keeps its length and the
				// indices stay aligned.
				buttons[i] = getString(res, buttonIds[i]);
			}
		}

		startWithAlertView(activity, creater, getString(res, titleId), getString(res, messageId), getString(res, cancelButtonId), buttons);
	}

	/**
	 * クリエイターを指定してアラートを表示
	 */
	public void startWithAlertView(FragmentActivity activity, IAlertViewCreater creater, String title, String message, String cancelButton, String... buttons)
	{
		creater.setup(title, message, cancelButton, buttons);
		// Stored before the popover starts, because createPopoverView reads it.
		_creater = creater;

		// The fragment is made non-cancelable only when startWithDialog reports true.
		if(_popover.startWithDialog(activity, this, null))
		{
			// ボタン以外では閉じない
			_popover.getFragment().setCancelable(false);
		}
	}

	/**
	 * 非表示にする（表示前でもよい）
	 */
	public void hide()
	{
		// The flag is set even when called before the alert is shown.
		_isHidden = true;
		_popover.hide();
	}

	// ---------- PopoverController.PopoverCreater
	@Override
	public View createPopoverView(Context context, PopoverController controller)
	{
		IAlertView alertView = _creater.createAlertView(context);
		// The controller itself receives the view's button presses.
		alertView.setOnButtonClickListener(this);

		return alertView.getView();
	}

	// ---------- IAlertView.OnButtonClickListener
	@Override
	public void onButtonClick(int buttonIndex)
	{
		// 再生成後も、いま表示しているActivityに渡す
		PopoverDialogFragment fragment = _popover.getFragment();
		// Read before hide(); with no fragment the activity stays null and the press is only
		// logged.
		FragmentActivity activity = (fragment != null) ? fragment.getActivity() : null;

		hide();

		// Also false for a null activity.
		if(activity instanceof OnButtonClickListener)
		{
			((OnButtonClickListener)activity).onButtonClick(this, buttonIndex);
		}
		else
		{
			// The tag identifies which alert's press went unhandled.
			MethodLog.w("no listener for the alert tag %d button %d", _tag, buttonIndex);
		}
	}
}
