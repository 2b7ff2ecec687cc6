package jp.co.altenor.bu01a.graph.datasource;

import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;

/**
 * グラフに重ねて描くデータのソース。
 */
public interface IGraphDataSource
{
	/**
	 * 色合い色を返す。ソースのデータを描く下地の色。
	 * @return					色。
	 */
	public int getTintColor();

	/**
	 * 行列データソースを返す。
	 * @return					行列データソース。無い場合はnull。
	 */
	public IGraphRowColumnDataSource getRowColumnDataSource();
}
