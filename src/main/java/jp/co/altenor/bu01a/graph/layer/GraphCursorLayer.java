/*
 * Draws one vertical line at the revolution data's total recorded time, converted from
 * milliseconds to seconds. The line is drawn only when that time falls within this cell's time
 * range.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;

/**
 * 現在時刻のカーソルのレイヤー。記録した時間の位置に縦線を引く。
 */
class GraphCursorLayer extends GraphLayer
{
	public GraphCursorLayer(Context context)
	{
		super(context);
	}

	/**
	 * Any data type in the mask triggers this, so the cursor moves on every append regardless of
	 * what was added.
	 */
	@Override
	public void tellAppendData(int dataTypeMask)
	{
		// 前のカーソルを消すため全再描画。
		setNeedsRedraw();
	}

	@Override
	protected void doDraw(Canvas canvas)
	{
		RevolutionDataList rpmDataList = getGraphEnv().getRevolutionDataList();

		if (rpmDataList == null)
			return;

		GraphCellEnv cellEnv = getCellEnv();
		float time = CalcTool.convertMillisToSecond(rpmDataList.getTotalTime());

		// Both bounds are inclusive, so a time exactly at the start or end time still draws, right
		// at the cell edge.
		if (time < cellEnv.getStartTime() || time > cellEnv.getEndTime())
			return;

		float xPos = cellEnv.getHorizontalCalculator().calculatePositionAtTime(cellEnv, time);

		canvas.drawLine(xPos, 0.0f, xPos, getHeight(), getGraphResources().getCursorPaint());
	}
}
