/*
 * Draws a separator line along the bottom of a LinearLayout row. The line uses a Paint kept in
 * DisplayResource, built from the separator colour and width resources, so many rows of one list
 * can share a single resource. Without a resource no line is drawn.
 */
package jp.co.altenor.bu01a.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;

/**
 * 下端に区切り線を描くリストのセルです。
 * 区切り線の描画リソースは、同じリストのセルで共有できます。
 *
 */
public class CommonSeparatedView extends LinearLayout
{
	/**
	 * 描画リソース（区切り線のペイント）です。
	 *
	 */
	public static class DisplayResource
	{
		/** 区切り線のペイント */
		private Paint _separatorPaint;

		/**
		 * コンストラクタ
		 *
		 * @param context コンテキスト
		 */
		public DisplayResource(Context context)
		{
			Resources rsrc = context.getResources();

			_separatorPaint = new Paint();
			_separatorPaint.setColor(ContextCompat.getColor(context, R.color.cellSeparator));
			// The stroke width set here also decides where onDraw places the line.
			_separatorPaint.setStrokeWidth(rsrc.getDimension(R.dimen.cellSeparatorWidth));
		}
	}

	/** 描画リソース */
	private DisplayResource _displayResource;

	/**
	 * このセルのコンテキストから描画リソースを作成します。
	 *
	 * @return 描画リソース
	 */
	public DisplayResource createDisplayResource()
	{
		return new DisplayResource(getContext());
	}

	/**
	 * 描画リソースを設定します。
	 *
	 * @param displayResource 描画リソース（null:区切り線を描かない）
	 */
	public void setDisplayResource(DisplayResource displayResource)
	{
		_displayResource = displayResource;
		// ViewGroups start with willNotDraw set, so onDraw runs only while it is cleared here;
		// invalidate makes the change show at once.
		setWillNotDraw(displayResource == null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (_displayResource == null) return;

		// The line is centred half its width above the bottom edge, so all of it lies inside.
		Paint paint = _displayResource._separatorPaint;
		// A height of 100 px with a stroke width of 2 px gives y = 99, so the line covers 98 to
		// 100.
		float y = getHeight() - paint.getStrokeWidth() / 2;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}

	public CommonSeparatedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CommonSeparatedView(Context context)
	{
		super(context);
	}
}
