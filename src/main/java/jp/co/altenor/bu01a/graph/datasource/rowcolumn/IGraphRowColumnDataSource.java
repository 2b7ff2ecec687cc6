package jp.co.altenor.bu01a.graph.datasource.rowcolumn;

/**
 * 行列の形のデータソース。
 * 行は横軸に並び(段階ごとのリザルトでは行 = プログラムデータのインデックス)、列はデータの種類で、縦に並ぶ。
 */
public interface IGraphRowColumnDataSource
{
	/** @return				列数。 */
	public int getColumnCount();

	/** @return				行数。 */
	public int getRowCount();

	/**
	 * 列のタイトルを返す。改行で複数行にできる。
	 * @param columnIndex		列のインデックス。
	 * @return					タイトル。無い場合はnull。
	 */
	public String getColumnTitleAtIndex(int columnIndex);

	/**
	 * セルの値の文字列を返す。
	 * @param columnIndex		列のインデックス。
	 * @param rowIndex			行のインデックス。
	 * @return					文字列。空欄の場合はnull。列0がnullの行は、領域だけ確保する空き行。
	 */
	public String getValueAtIndex(int columnIndex, int rowIndex);
}
