/*
 * Base for graph data sources without row-column data; sources that have such data override the
 * getter.
 */
package jp.co.altenor.bu01a.graph.datasource;

import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;

/**
 * グラフデータソースの基底クラス。既定では行列データソースを持たない。
 */
public abstract class GraphDataSource implements IGraphDataSource
{
	@Override
	public IGraphRowColumnDataSource getRowColumnDataSource()
	{
		return null;
	}
}
