/*
 * Specializes FileListActivity for program files: it supplies the program category label and
 * reports that the program list is in use.
 */
package jp.co.altenor.bu01a.activities.admin;

import jp.co.altenor.bu01a.R;

/**
 * プログラムファイルリスト画面。
 *
 */
public final class ProgramFileListActivity extends FileListActivity{
	
	//--------------------------------------------------
	//	overrides
	//------------------------------
	
	@Override
	public int getFileTypeStringResId() {
		return R.string.file_category_program;
	}
	
	@Override
	public boolean isProgramListUsing() {
		return true;
	}
	
}
