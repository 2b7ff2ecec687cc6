/*
 * Specializes FileListActivity for result files: it supplies the result category label and reports
 * that the program list is not used.
 */
package jp.co.altenor.bu01a.activities.admin;

import jp.co.altenor.bu01a.R;

/**
 * 結果ファイルリスト画面。
 *
 */
public final class ResultFileListActivity extends FileListActivity{

	//--------------------------------------------------
	//	overrides
	//------------------------------
	
	@Override
	public int getFileTypeStringResId() {
		return R.string.file_category_result;
	}
	
	@Override
	public boolean isProgramListUsing() {
		return false;
	}
}
