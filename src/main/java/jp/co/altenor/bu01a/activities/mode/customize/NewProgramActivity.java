/*
 * Program screen for a new program: isNew makes ProgramActivity show a single Save button, the
 * list starts with one default step, and saving leads to ProgramActivity.
 */
package jp.co.altenor.bu01a.activities.mode.customize;

import jp.co.altenor.bu01a.data.program.list.ProgramDataList;

// 新規作成画面 ステップ1つのプログラムから作り、保存するとプログラム画面へ進む
public class NewProgramActivity extends ProgramActivity {

	// 新規作成の画面
	@Override
	protected boolean isNew() {
		return true;
	}

	// 最初のプログラムデータリストに、既定のステップを1つ入れる
	@Override
	protected void initProgramDataList(ProgramDataList programDataList) {
		// The list is still empty, so createStep gives the step index 0.
		programDataList.addProgramData(createStep(programDataList));
	}

	// 保存した後に進むプログラム画面のクラスを取得
	@Override
	protected Class getProgramActivityClass() {
		return ProgramActivity.class;
	}

}
