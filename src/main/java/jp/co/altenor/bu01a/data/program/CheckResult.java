package jp.co.altenor.bu01a.data.program;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.app.alert.AlertController;

/**
 * 	プログラムデータを追加できなかった理由<br>
 * 	<p>
 * 		ProgramDataListの追加・挿入が返す。null=追加できた。
 * 	</p>
 */
public class CheckResult
{
	private int _messageId;												// 理由のメッセージ(文字列リソースID)
	private Object _messageArg;											// メッセージに埋める上限値

	/**
	 * 	コンストラクタ
	 * 	<br>
	 * 	@param messageId		理由のメッセージの文字列リソースID (上限値を1つ埋め込む)
	 * 	@param messageArg		メッセージに埋める上限値
	 */
	public CheckResult(int messageId, Object messageArg)
	{
		_messageId = messageId;
		_messageArg = messageArg;
	}

	/**
	 * 	理由を示すアラートを表示する
	 * 	<br>
	 * 	@param activity		表示するActivity
	 */
	public void startAlert(FragmentActivity activity)
	{
		Resources res = activity.getResources();
		new AlertController().startWithAlertView(activity,
			res.getString(R.string.programCheckAlertTitle),
			res.getString(_messageId, _messageArg),
			res.getString(R.string.ok));
	}
}
