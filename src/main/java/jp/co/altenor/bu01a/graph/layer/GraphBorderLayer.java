/*
 * Draws the grid for one cell. It first draws vertical lines at each horizontal gauge step that
 * falls inside the cell's unit range. It then draws horizontal lines at each vertical gauge value
 * of the main calculator, and of the sub calculator when the layer environment counts it. Every
 * line uses the shared border paint. X positions come from the cell's horizontal calculator and y
 * positions from each vertical calculator, in the upward axis the base class sets up.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import jp.co.altenor.bu01a.graph.calc.GraphVerticalCalculator;
import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;

/**
 * 境界線のレイヤー。横の目盛りごとに縦線を、縦の目盛り(主グラフ、指定があれば副グラフも)ごとに横線を引く。
 */
class GraphBorderLayer extends GraphLayer
{
	public GraphBorderLayer(Context context)
	{
		super(context);
	}

	@Override
	protected void doDraw(Canvas canvas)
	{
		final GraphCellEnv cellEnv = getCellEnv();
		final GraphEnv graphEnv = getGraphEnv();
		final GraphHorizontalEnv horizontalEnv = graphEnv.getHorizontalEnv();
		final GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		final Paint paint = getGraphResources().getBorderPaint();
		final float width = getWidth();
		final float height = getHeight();
		final float step = horizontalEnv.getGaugeStep();

		// 縦線。
		for (float unit = (float)Math.ceil(cellEnv.getStartUnit() / step) * step; unit <= cellEnv.getEndUnit(); unit += step)
		{
			float xPos = hCalc.calculatePositionAtUnit(cellEnv, unit);

			canvas.drawLine(xPos, 0.0f, xPos, height, paint);
		}

		// 横線。
		GraphVerticalCalculator[] vCalcs = { graphEnv.getMainCalculator(), graphEnv.getSubCalculator() };

		// The border gauge count limits which calculators get lines. A count of 1 draws only the
		// main one, and 2 or more also draws the sub one. The array length caps the loop at two.
		for (int i = 0; i < getLayerEnv().getBorderGaugeCount() && i < vCalcs.length; i++)
		{
			// A null sub calculator or gauge is skipped with continue rather than ending the loop.
			GraphGaugeEnv gaugeEnv = (vCalcs[i] != null) ? vCalcs[i].getGaugeEnv() : null;

			if (gaugeEnv == null)
				continue;

			for (float value = gaugeEnv.getGaugeMin(); value <= gaugeEnv.getGaugeMax(); value += gaugeEnv.getStep())
			{
				float yPos = vCalcs[i].calculatePositionWithValue(value);

				canvas.drawLine(0.0f, yPos, width, yPos, paint);
			}
		}
	}
}
