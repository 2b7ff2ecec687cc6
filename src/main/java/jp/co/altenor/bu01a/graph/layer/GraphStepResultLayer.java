/*
 * Draws the step-result table of one cell from the row-column source of the graph's data source.
 * Each non-empty row in the cell's index range gets a tinted band across its horizontal extent.
 * Each non-null column value is centred in its own row-high slot, counted from the top. A redraw
 * is requested only when a program-data change touches one of this layer's data types and starts
 * at or before the cell's last index.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.graph.GraphResources;
import jp.co.altenor.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;
import jp.co.altenor.bu01a.graph.env.layer.GraphStepResultLayerEnv;

/**
 * 段階ごとのリザルトのレイヤー。グラフ環境のデータソースの行列を、行(プログラムデータ)ごとにその横の範囲に、
 * 列(データの種類)を上から順に描く。行ごとに色合い色の帯を敷き、その上に値を書く。空き行は何も描かない。
 * 列のタイトルはグラフビューの左部分に書く。
 */
class GraphStepResultLayer extends GraphLayer
{
	private Paint _tintPaint = new Paint();		///< 帯のペイント。
	/**
	 * Created on the first draw from the shared text paint. It is centred and coloured with the
	 * background colour so values read against the tinted band.
	 */
	private Paint _valuePaint;					///< 値のペイント。

	public GraphStepResultLayer(Context context)
	{
		super(context);
	}

	@Override
	public void tellChangeProgramData(int startPos, int endPos, int updateMask)
	{
		// 自分のデータの種類が更新され、変更の始まりがこのセルまでにある場合。
		if ((updateMask & ((GraphStepResultLayerEnv)getLayerEnv()).getUpdateMask()) != 0 && startPos <= getCellEnv().getEndIndex())
			setNeedsRedraw();
	}

	@Override
	protected void doDraw(Canvas canvas)
	{
		GraphDataSource dataSource = getGraphEnv().getDataSource();
		IGraphRowColumnDataSource source = (dataSource != null) ? dataSource.getRowColumnDataSource() : null;
		GraphCellEnv cellEnv = getCellEnv();
		int startIndex = cellEnv.getStartIndex();

		// Returning here leaves the freshly cleared bitmap empty.
		if (source == null || startIndex < 0)
			return;

		GraphHorizontalCalculator hCalc = cellEnv.getHorizontalCalculator();
		GraphResources graphResources = getGraphResources();
		// Clamped to the source's last row, so a cell reaching past the data never asks for
		// missing rows. With 3 rows and an end index of 7, the loop stops at 2.
		int endIndex = Math.min(cellEnv.getEndIndex(), source.getRowCount() - 1);
		int columnCount = source.getColumnCount();
		float rowHeight = getResources().getDimension(R.dimen.graphStepResultRowHeight);

		if (_valuePaint == null)
		{
			_valuePaint = new Paint(graphResources.getTextPaint());
			_valuePaint.setTextAlign(Paint.Align.CENTER);
			_valuePaint.setColor(graphResources.getBackgroundColor());
		}

		// Read again on every redraw, so a changed tint colour shows on the next full redraw.
		_tintPaint.setColor(dataSource.getTintColor());

		// 上から列を並べるため、下向きのY軸に戻す。
		canvas.save();
		// Undoes the base flip: y becomes -y, then the shift by -height puts y 0 at the top edge,
		// so column 0 is drawn at the top.
		canvas.scale(1.0f, -1.0f);
		canvas.translate(0.0f, -getHeight());

		for (int row = startIndex; row <= endIndex; row++)
		{
			// A null in column 0 marks the row as empty, so no band is drawn even if later columns
			// hold values.
			if (source.getValueAtIndex(0, row) == null)
				continue;

			float left = hCalc.calculatePositionAtDataIndex(cellEnv, row);
			float right = hCalc.calculatePositionAtDataIndex(cellEnv, row + 1);

			// Inset by one pixel on each side so neighbouring bands keep a gap. The height covers
			// every column; 3 columns of 20 px give 60 px.
			canvas.drawRect(left + 1.0f, 0.0f, right - 1.0f, columnCount * rowHeight, _tintPaint);

			for (int column = 0; column < columnCount; column++)
			{
				String value = source.getValueAtIndex(column, row);

				if (value != null)
					canvas.drawText(value, (left + right) / 2, (column + 0.5f) * rowHeight + _valuePaint.getTextSize() / 3, _valuePaint);
			}
		}

		canvas.restore();
	}
}
