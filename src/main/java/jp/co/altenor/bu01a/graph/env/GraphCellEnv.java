/*
 * Describes one cell of the horizontal axis by its index and works out its range on demand from
 * the shared GraphEnv. Unit bounds come from the horizontal env's cell unit, and times and program
 * data indices come through the horizontal calculator. Nothing is cached, so a change of scale or
 * program shows up on the next call.
 */
package jp.co.altenor.bu01a.graph.env;

import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;

/**
 * グラフのセル環境。横軸のセル一つが描く範囲(単位、時間、プログラムデータ)を表す。
 * 範囲はプログラムの変更に追従するよう、その都度計算する。
 */
public class GraphCellEnv
{
	//----------------------------------------------------------------------------------------------
	// フィールド

	private GraphEnv _graphEnv;		///< グラフ環境。
	private int _cellIndex;			///< セルのインデックス。

	//----------------------------------------------------------------------------------------------
	// メソッド

	/**
	 * 新しいインスタンスを作成して返す。
	 * @param graphEnv			グラフ環境。
	 * @param cellIndex			セルのインデックス。
	 */
	public GraphCellEnv(GraphEnv graphEnv, int cellIndex)
	{
		_graphEnv = graphEnv;
		_cellIndex = cellIndex;
	}

	public GraphEnv getGraphEnv()		{ return _graphEnv; }

	public GraphHorizontalCalculator getHorizontalCalculator()
	{
		return _graphEnv.getHorizontalEnv().getCalculator();
	}

	/** @return				セルの幅(px)。 */
	public float getWidth()
	{
		return _graphEnv.getHorizontalEnv().getCellWidth();
	}

	/** @return				セルの左端の単位。 */
	public float getStartUnit()
	{
		// Cells tile the axis without gaps: with a cell unit of 10, cell 3 spans units 30 to 40,
		// and cell 4 starts where cell 3 ends.
		return _cellIndex * _graphEnv.getHorizontalEnv().getCellUnit();
	}

	/** @return				セルの右端の単位。 */
	public float getEndUnit()
	{
		return (_cellIndex + 1) * _graphEnv.getHorizontalEnv().getCellUnit();
	}

	/** @return				セルの左端の時間(秒)。 */
	public float getStartTime()
	{
		// Times are converted from the unit bounds, so they follow whichever calculator the
		// horizontal env chose at creation.
		return getHorizontalCalculator().convertUnitToTime(_graphEnv, getStartUnit());
	}

	/** @return				セルの右端の時間(秒)。 */
	public float getEndTime()
	{
		return getHorizontalCalculator().convertUnitToTime(_graphEnv, getEndUnit());
	}

	/** @return				セルにかかる最初のプログラムデータのインデックス。無い場合は-1。 */
	public int getStartIndex()
	{
		return getHorizontalCalculator().calculateStartIndex(this);
	}

	/** @return				セルにかかる最後のプログラムデータのインデックス。無い場合は-1。 */
	public int getEndIndex()
	{
		return getHorizontalCalculator().calculateEndIndex(this);
	}
}
