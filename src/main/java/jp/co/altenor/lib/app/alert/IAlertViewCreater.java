package jp.co.altenor.lib.app.alert;

import android.content.Context;

/**
 * アラートのViewを作成します。AlertControllerが表示内容をsetupで渡してから、createAlertViewを呼びます。
 */
public interface IAlertViewCreater
{
	/**
	 * 表示内容を設定
	 * @param title タイトル（null:無し）
	 * @param message メッセージ（null:無し）
	 * @param cancelButton キャンセルボタン（null:無し）
	 * @param buttons その他のボタン（null:無し）
	 */
	public void setup(String title, String message, String cancelButton, String[] buttons);

	public IAlertView createAlertView(Context context);
}
