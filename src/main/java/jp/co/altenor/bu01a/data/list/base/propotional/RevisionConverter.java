package jp.co.altenor.bu01a.data.list.base.propotional;

/**
 * 古いリビジョンの値を現在の形式に変換する
 */
public interface RevisionConverter {
	/**
	 * 値を変換します。
	 *
	 * @param baseValue 読み込んだ値
	 * @return 現在のリビジョンの値
	 */
	int convertRevision(int baseValue);
}
