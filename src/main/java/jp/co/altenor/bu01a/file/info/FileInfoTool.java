/*
 * Shows a one-button alert saying a file list has reached its maximum size. It picks program or
 * result wording from the file category and inserts the mode's title into the message. The
 * IfNeeded variants show the alert only when isReachMaxCount is true and otherwise return null.
 * The int variant first gets the list through App.setCurrentFileInfoList.
 */
package jp.co.altenor.bu01a.file.info;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.lib.app.alert.AlertController;

/**************************************************************************
 * 
 * FileInfoTool
 *
**************************************************************************/

public class FileInfoTool
{
	/**
	 * ファイル上限アラートを表示する
	 */
	public static AlertController startFileMaxCountAlert(FragmentActivity activity, int fileCategory)
	{
		int titleId, messageId;

		if (AppDefine.isFileCategoryProgram(fileCategory))
		{
			titleId = R.string.loadingAlertProgramListOverTitle;
			messageId = R.string.loadingAlertProgramListOverMessage;
		}
		else
		{
			titleId = R.string.loadingAlertResultListOverTitle;
			messageId = R.string.loadingAlertResultListOverMessage;
		}

		Resources res = activity.getResources();
		AlertController alertCtrl = new AlertController();

		// The tag lets this alert be told apart from other alerts.
		alertCtrl.setIntTag(ActivityDefine.ALERT_TYPE_FILE_LIST_OVER_MAX_SIZE);

		// The ModeDelegate lookup has no null check here, so the category must map to a mode that
		// has a delegate.
		alertCtrl.startWithAlertView(activity,
			res.getString(titleId),	//title
			res.getString(messageId,
					res.getString(ModeDelegate.getModeDelegate(
						AppDefine.getModeWithFileCategory(fileCategory)).getTitleStringId())
				),	//message
			res.getString(R.string.ok)	//button
		);

		return alertCtrl;
	}



	/**
	 * 必要ならファイル上限アラートを表示する
	 */
	public static AlertController startFileMaxCountAlertIfNeeded(FragmentActivity activity, FileInfoList fileInfoList)
	{
		return (fileInfoList.isReachMaxCount() == true)
			? startFileMaxCountAlert(activity, fileInfoList.getCategory())
			: null;
	}

	public static AlertController startFileMaxCountAlertIfNeeded(FragmentActivity activity, int fileCategory)
	{
		// The list returned by setCurrentFileInfoList is the one tested, so it must not be null.
		return startFileMaxCountAlertIfNeeded(activity,
			((App)activity.getApplication()).setCurrentFileInfoList(fileCategory));
	}
}
