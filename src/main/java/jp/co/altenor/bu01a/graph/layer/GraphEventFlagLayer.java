/*
 * Draws a flag picture for each event flag whose time lies within this cell's time range. The list
 * is walked through a callback. doDraw keeps the canvas in a field and asks the list for flags
 * between the cell's start and end times in milliseconds. receiveEventFlagData then places and
 * draws the drawable for each time it is handed. The count seen at the last redraw lets append
 * notifications skip redraws when no flag was added.
 */
package jp.co.altenor.bu01a.graph.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.data.list.EventFlagDataList;
import jp.co.altenor.bu01a.graph.env.GraphCellEnv;

/**
 * イベントフラグのレイヤー。イベントフラグの時間の位置に、根元を下端にしてフラグを描く。
 */
class GraphEventFlagLayer extends GraphLayer implements EventFlagDataList.EventFlagDataReceiver
{
	/**
	 * Starts at -1, so the first append that finds a list, even an empty one, triggers a redraw.
	 */
	private int _drawnCount = -1;		///< 描いたイベントフラグの数。
	private Drawable _flagDrawable;		///< フラグの絵。
	/**
	 * Set only while doDraw runs. receiveEventFlagData draws on it, so that method only works
	 * inside that window.
	 */
	private Canvas _canvas;				///< 描画中のキャンバス。

	public GraphEventFlagLayer(Context context)
	{
		super(context);
	}

	@Override
	public void tellAppendData(int dataTypeMask)
	{
		EventFlagDataList list = getGraphEnv().getEventFlagDataList();

		// フラグが増えた時だけ描き直す。
		if (list != null && list.getCount() != _drawnCount)
			setNeedsRedraw();
	}

	@Override
	protected void doDraw(Canvas canvas)
	{
		EventFlagDataList list = getGraphEnv().getEventFlagDataList();

		if (list == null)
			return;

		// Loaded once, on the first draw that finds a list, and reused for every flag and every
		// later redraw.
		if (_flagDrawable == null)
			_flagDrawable = ContextCompat.getDrawable(getContext(), R.drawable.graph_event_flag);

		GraphCellEnv cellEnv = getCellEnv();

		// Recorded before drawing, so tellAppendData compares new counts with the count this
		// redraw covered.
		_drawnCount = list.getCount();
		_canvas = canvas;

		// フラグの絵は下向きのY軸で描く。
		canvas.save();
		// The base canvas already has an upward y with 0 at the bottom edge. Flipping again makes
		// y grow downward from that bottom edge, so the negative top and bottom below place the
		// flag above the bottom edge, drawn upright.
		canvas.scale(1.0f, -1.0f);
		list.getEventFlagDatas(CalcTool.convertSecondToMillis(cellEnv.getStartTime()), CalcTool.convertSecondToMillis(cellEnv.getEndTime()), this);
		canvas.restore();

		_canvas = null;
	}

	@Override
	public void receiveEventFlagData(int eventFlagTime)
	{
		GraphCellEnv cellEnv = getCellEnv();
		float density = getResources().getDisplayMetrics().density;
		float xPos = cellEnv.getHorizontalCalculator().calculatePositionAtTime(cellEnv, CalcTool.convertMillisToSecond(eventFlagTime));
		// The base offset in dp, scaled by the display density, moves the picture left so the
		// offset point lands on xPos. For example, density 2 and an offset of 3 puts the left edge
		// 6 px before xPos.
		int left = Math.round(xPos - AppDefine.EVENT_FLAG_BMP_BASE_OFFSET_X * density);
		// Negative because y grows downward from the bottom edge here, so the flag's bottom sits
		// the scaled Y offset above that edge.
		int bottom = -Math.round(AppDefine.EVENT_FLAG_BMP_BASE_OFFSET_Y * density);

		// Each bound is rounded to whole pixels. The top is the bottom minus the scaled height,
		// and the right is the left plus the scaled width.
		_flagDrawable.setBounds(left, bottom - Math.round(AppDefine.EVENT_FLAG_BMP_HEIGHT * density), left + Math.round(AppDefine.EVENT_FLAG_BMP_WIDTH * density), bottom);
		_flagDrawable.draw(_canvas);
	}
}
