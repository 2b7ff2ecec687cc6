/*
 * Overrides every conversion of the time-based calculator so units become data indices plus a
 * fraction, and the cell index searches become plain floor and ceiling of the units.
 */
package jp.co.altenor.bu01a.graph.calc.h;

import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;

/**
 * 水平方向のスケール計算。横軸の単位がプログラムデータ(1データ=1単位、データの時間によらず同じ幅)のもの。
 * データ内の時間は、データの時間に比例した位置になる。
 */
public class GraphProgramHorizontalCalculator extends GraphHorizontalCalculator
{
	@Override
	public float convertTimeToUnit(GraphEnv graphEnv, float seconds)
	{
		ProgramAssistantList assistantList = graphEnv.getProgramAssistantList();
		int count = (assistantList != null) ? assistantList.getProgramDataList().getCount() : 0;

		// Non-positive times and an absent or empty list map to unit 0.
		if (seconds <= 0.0f || count == 0)
			return 0.0f;

		int index = assistantList.searchFloorIndexAtTime(seconds);

		// プログラムの後は終了位置。
		if (index < 0)
			return count;

		float startTime = assistantList.getTimeAtIndex(index);

		// For example, with entry 1 starting at 10s and entry 2 at 30s, 20s gives 1 + 10 / 20 =
		// 1.5.
		return index + (seconds - startTime) / (assistantList.getTimeAtIndex(index + 1) - startTime);
	}

	@Override
	public float convertUnitToTime(GraphEnv graphEnv, float unit)
	{
		ProgramAssistantList assistantList = graphEnv.getProgramAssistantList();

		if (assistantList == null)
			return 0.0f;

		int count = assistantList.getProgramDataList().getCount();

		if (unit >= count)
			return assistantList.getTotalTime();

		int index = (int)unit;
		float startTime = assistantList.getTimeAtIndex(index);

		// Inverse of convertTimeToUnit: with the same entries, unit 1.5 gives 10 + 0.5 * 20 = 20s.
		return startTime + (unit - index) * (assistantList.getTimeAtIndex(index + 1) - startTime);
	}

	@Override
	protected float convertDataIndexToUnit(GraphEnv graphEnv, int index)
	{
		return index;
	}

	@Override
	public float calculateUnitCount(GraphEnv graphEnv)
	{
		ProgramAssistantList assistantList = graphEnv.getProgramAssistantList();

		return (assistantList != null) ? assistantList.getProgramDataList().getCount() : 0.0f;
	}

	@Override
	public int calculateStartIndex(GraphCellEnv cellEnv)
	{
		int index = (int)cellEnv.getStartUnit();

		// Floors the start unit; a cell starting at or after the last entry gets -1.
		return (index < calculateUnitCount(cellEnv.getGraphEnv())) ? index : -1;
	}

	@Override
	public int calculateEndIndex(GraphCellEnv cellEnv)
	{
		if (calculateStartIndex(cellEnv) < 0)
			return -1;

		// The end unit is exclusive: with 10 entries, a cell ending at 4.5 gives 4 but one ending
		// at 4.0 gives 3.
		return (int)Math.ceil(Math.min(cellEnv.getEndUnit(), calculateUnitCount(cellEnv.getGraphEnv()))) - 1;
	}
}
