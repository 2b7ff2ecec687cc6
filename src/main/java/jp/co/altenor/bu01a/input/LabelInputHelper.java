/*
 * Lets the user pick one file label through a single enum input and keeps that choice between runs
 * of the picker. startInput collects labels from a FileInfoList, shows their display forms and
 * remembers the raw array. onFinish is called for any finished input but claims only the one
 * tagged INPUT_TAG_CHOOSE_LABEL. It maps the chosen index back into the raw array and records
 * whether the label changed.
 */
package jp.co.altenor.bu01a.input;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.ActivityDefine;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.lib.lang.StringTool;

/**
 * ファイル一覧で表示するラベルを選ばせます。選択肢は「すべて」（null）と、ファイルのラベルを並べたものです。
 * 選んだラベルは次の選択まで保持します。画面のリソースに保持して使います。
 */
public class LabelInputHelper
{
	private String _label;				// 選択中のラベル。null:すべて
	private boolean _isLabelChanged;
	private String[] _labelArray;		// 選択肢のラベル

	public boolean isLabelChanged()
	{
		return _isLabelChanged;
	}

	public String getLabel()
	{
		return _label;
	}

	/**
	 * ラベルの選択を開始します。入力タグはINPUT_TAG_CHOOSE_LABEL。
	 * @param activity 表示するActivity
	 * @param fileInfoList ラベルを集めるファイル一覧
	 */
	public void startInput(FragmentActivity activity, FileInfoList fileInfoList)
	{
		Resources res = activity.getResources();

		String[] labelArray = fileInfoList.createLabelArray(true, true);
		if (labelArray == null) {
			// With no labels the picker still gets one null entry, so index 0 always exists.
			labelArray = new String[1];
		}

		// Only a copy is converted for display, so _labelArray keeps the raw labels that onFinish
		// compares and stores.
		String[] items = labelArray.clone();
		FileInfoList.convertDisplayLabelArray(items, res);

		int index = FileInfoList.searchLabel(labelArray, _label);

		InputController controller = InputController.create(res, R.string.labelInputTitle);
		// A negative search result is clamped to the first item.
		controller.addEnumInput(null, null, items, Math.max(index, 0), items.length);
		controller.setIntTag(ActivityDefine.INPUT_TAG_CHOOSE_LABEL);

		_labelArray = labelArray;
		controller.start(activity);
	}

	/**
	 * 入力の終了を処理します。
	 * @return このヘルパーの入力の場合はtrue
	 */
	public boolean onFinish(InputController controller, boolean isCanceled)
	{
		if (controller.getIntTag() != ActivityDefine.INPUT_TAG_CHOOSE_LABEL) {
			return false;
		}

		// The flag is reset on every finish of this input, so a cancel reports no change.
		_isLabelChanged = false;
		if (!isCanceled) {
			// Value 0 is the enum input's chosen index into the same array the items were built
			// from.
			String label = _labelArray[controller.getIntegerValueAtIndex(0)];
			_isLabelChanged = !StringTool.equals(label, _label);
			_label = label;
		}

		return true;
	}
}
