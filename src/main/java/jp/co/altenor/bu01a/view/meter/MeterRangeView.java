/*
 * Draws a thick arc over part of a meter dial, covering the angle range given to setDegreeRange in
 * a colour chosen by style. Style 0 hides the view and skips drawing; a non-zero style shows it
 * and takes its colour from MeterViewParameter. The Paint and RectF are created lazily on the
 * first real draw, so setStyle can recolour only after that, and onDraw applies the current style
 * when it builds the paint.
 */
package jp.co.altenor.bu01a.view.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.altenor.bu01a.CalcTool;

//
// メーター 範囲ビュー
//
public class MeterRangeView extends View
{
    //////////////////////////////
    // - [define] const value
    //////////////////////////////
    private static final float			DP_WIDTH			= 70.0f;
    /**
     * Arc inset from each edge; with the 70dp stroke centred on the path, the band spans roughly
     * 34 to 104dp in from the edge.
     */
    private static final float			DP_MARGIN			= 69.0f;


    //
    // フィールド
    //

    // スタイル (0: なし)
    private int							_style				= 0;


        // 開始角度/終了角度
    private float						_startDegree;
    private float						_endDegree;


        // ペイント
    private Paint						_paint;


    // RectF
    private RectF						_rect;


    //////////////////////////////
    // - [Initialize] Consructor
    //////////////////////////////
    public MeterRangeView(Context context)
    {
        super(context);
    }

    public MeterRangeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeterRangeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MeterRangeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    //////////////////////////////
    // - [Public] Method
    //////////////////////////////
    public void setStyle(int style)
    { // スタイルを設定する
        if (_style == style) {
            return;
        }


            // スタイルを設定
        _style							= style;

            // 表示/非表示
        setVisibility(_style != 0 ? View.VISIBLE: View.INVISIBLE);


            // スタイルに応じてカラーをセットして再描画を指示
        if (_style != 0) {
            if (_paint != null) {
                _setStyledColor();
            }


            // Switching to style 0 needs no redraw because the view has just been made invisible.
            invalidate();
        }
    }

    private void _setStyledColor()
    { // スタイルを適用したカラーをセットする
        _paint.setColor(MeterViewParameter.getRangeStyledColor(_style, getContext()));
    }


    public void setDegreeRange(float startDegree, float endDegree)
    { // 範囲を表す角度を設定する（ビュー下方向を0°として時計回り）
        if (_startDegree == startDegree && _endDegree == endDegree) {
            return;
        }

        _startDegree				= startDegree;
        _endDegree					= endDegree;

        invalidate();
    }


    //////////////////////////////
    // - [Override] onDraw
    //////////////////////////////
    @Override
    protected void onDraw(Canvas canvas)
    {
            // スタイルが指定されていなければ描画しない
        if (_style == 0) {
            return;
        }


            // 開始角度 == 終了角度 は描画しない
        if (_startDegree == _endDegree) {
            return;
        }


        if (_paint == null) {
            _paint						= new Paint();
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(CalcTool.convertFloatDpToPx(DP_WIDTH));
            _paint.setAntiAlias(true);

            _setStyledColor();


            _rect						= new RectF();
        }


        float		margin		= CalcTool.convertFloatDpToPx(DP_MARGIN);
        _rect.set(margin, margin, getWidth() - margin, getHeight() - margin);

        // Canvas arc angles run clockwise from the 3 o'clock direction, so adding 90 puts 0° at
        // the bottom; start 45 and end 135 become startAngle 135 with a 90° sweep.
        canvas.drawArc(_rect, _startDegree + 90.0f, _endDegree - _startDegree, false, _paint);
    }
}
