package jp.co.altenor.bu01a.graph.calc.h;

import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;

/**
 * 水平方向のスケール計算。横軸の単位が秒のもの。
 * 横軸はセルに分かれ、セル i は単位 [i * セル単位, (i + 1) * セル単位) を、セルの幅(px)に描く。
 */
public class GraphHorizontalCalculator
{
	//----------------------------------------------------------------------------------------------
	// 単位の変換

	/**
	 * 時間を横軸の単位に変換する。
	 * @param graphEnv			グラフ環境。
	 * @param seconds			時間(秒)。
	 * @return					単位。
	 */
	public float convertTimeToUnit(GraphEnv graphEnv, float seconds)
	{
		return seconds;
	}

	/**
	 * 横軸の単位を時間に変換する。
	 * @param graphEnv			グラフ環境。
	 * @param unit				単位。
	 * @return					時間(秒)。
	 */
	public float convertUnitToTime(GraphEnv graphEnv, float unit)
	{
		return unit;
	}

	/**
	 * プログラムデータの開始位置を横軸の単位に変換する。
	 * @param graphEnv			グラフ環境。
	 * @param index				プログラムデータのインデックス。データ数の場合は終了位置。
	 * @return					単位。
	 */
	protected float convertDataIndexToUnit(GraphEnv graphEnv, int index)
	{
		return graphEnv.getProgramAssistantList().getTimeAtIndex(index);
	}

	/**
	 * 横軸全体の単位数を返す。
	 * @param graphEnv			グラフ環境。
	 * @return					単位数。
	 */
	public float calculateUnitCount(GraphEnv graphEnv)
	{
		GraphGaugeEnv gaugeEnv = graphEnv.getHorizontalEnv().getGaugeEnv();
		ProgramAssistantList assistantList = graphEnv.getProgramAssistantList();

		// プログラムに合わせる場合はプログラムの総時間。
		if (gaugeEnv.isProgramLength() && assistantList != null)
			return assistantList.getTotalTime();

		return gaugeEnv.getMax();
	}

	//----------------------------------------------------------------------------------------------
	// 位置の計算

	/**
	 * 横軸の単位の、セルの左端からの位置を返す。
	 * @param cellEnv			セル環境。
	 * @param unit				単位。
	 * @return					位置(px)。
	 */
	public float calculatePositionAtUnit(GraphCellEnv cellEnv, float unit)
	{
		return (unit - cellEnv.getStartUnit()) * cellEnv.getWidth() / (cellEnv.getEndUnit() - cellEnv.getStartUnit());
	}

	/**
	 * 時間の、セルの左端からの位置を返す。
	 * @param cellEnv			セル環境。
	 * @param seconds			時間(秒)。
	 * @return					位置(px)。
	 */
	public float calculatePositionAtTime(GraphCellEnv cellEnv, float seconds)
	{
		return calculatePositionAtUnit(cellEnv, convertTimeToUnit(cellEnv.getGraphEnv(), seconds));
	}

	/**
	 * プログラムデータの開始位置の、セルの左端からの位置を返す。
	 * @param cellEnv			セル環境。
	 * @param index				プログラムデータのインデックス。index+1 で終了位置になる。
	 * @return					位置(px)。
	 */
	public float calculatePositionAtDataIndex(GraphCellEnv cellEnv, int index)
	{
		return calculatePositionAtUnit(cellEnv, convertDataIndexToUnit(cellEnv.getGraphEnv(), index));
	}

	//----------------------------------------------------------------------------------------------
	// セル内のプログラムデータ

	/**
	 * セルにかかる最初のプログラムデータのインデックスを返す。
	 * @param cellEnv			セル環境。
	 * @return					インデックス。無い場合は-1。
	 */
	public int calculateStartIndex(GraphCellEnv cellEnv)
	{
		ProgramAssistantList assistantList = cellEnv.getGraphEnv().getProgramAssistantList();

		if (assistantList == null || cellEnv.getStartTime() >= assistantList.getTotalTime())
			return -1;

		return assistantList.searchFloorIndexAtTime(cellEnv.getStartTime());
	}

	/**
	 * セルにかかる最後のプログラムデータのインデックスを返す。
	 * @param cellEnv			セル環境。
	 * @return					インデックス。無い場合は-1。
	 */
	public int calculateEndIndex(GraphCellEnv cellEnv)
	{
		if (calculateStartIndex(cellEnv) < 0)
			return -1;

		ProgramAssistantList assistantList = cellEnv.getGraphEnv().getProgramAssistantList();

		return assistantList.searchFloorIndexAtTime(Math.min(cellEnv.getEndTime(), assistantList.getTotalTime()));
	}
}
