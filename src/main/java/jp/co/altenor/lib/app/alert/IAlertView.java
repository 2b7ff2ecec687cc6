package jp.co.altenor.lib.app.alert;

import android.view.View;

/**
 * アラートの表示内容。IAlertViewCreaterが作成します。
 */
public interface IAlertView
{
	/**
	 * ボタンが押されたことを受け取るリスナー
	 */
	public interface OnButtonClickListener
	{
		/**
		 * @param buttonIndex 0:キャンセルボタン、1以降:その他のボタンの順
		 */
		public void onButtonClick(int buttonIndex);
	}

	/**
	 * 表示するViewを取得
	 * @return View
	 */
	public View getView();

	/**
	 * ボタンのリスナーを設定
	 * @param listener
	 */
	public void setOnButtonClickListener(OnButtonClickListener listener);
}
