/*
 * Turns touches into an angle around the view centre and reports it to one listener. Down and move
 * events are made centre-relative, then turned into degrees, skipping a cross-shaped dead band
 * through the centre and exact repeats of the last point. Up clears the remembered point so the
 * next press always reports.
 */
package jp.co.altenor.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//
// メーター 操作ビュー
//
public class MeterInterfaceView extends View implements View.OnTouchListener
{
    //
    // フィールド
    //

    // リスナ
    private OnDegreeTouchListener		_listener;


    // 座標
    private float						_x = Float.NaN;
    /**
     * Last accepted centre-relative point; NaN means none, and since NaN never compares equal, the
     * repeat check always passes after a release.
     */
    private float						_y = Float.NaN;



    //////////////////////////////
    // - [Initialize] Constructor
    //////////////////////////////
    public MeterInterfaceView(Context context)
    {
        super(context);

        init();
    }

    public MeterInterfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public MeterInterfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    public MeterInterfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }


    private void init()
    {
        setOnTouchListener(this);
    }




    //////////////////////////////
    // - [Public] Property methods
    //////////////////////////////
    public void setOnDegreeTouchListener(OnDegreeTouchListener listener)
    { // 角度タッチ リスナ (角度の値は( 0.0, 360.0 ]の範囲)
        _listener = listener;
    }


    //////////////////////////////
    // - [Implement] View.OnTouchListener
    //////////////////////////////
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE: {
            // 中央からの相対座標
            float		x			= event.getX() - getWidth() / 2;
            float		y			= event.getY() - getHeight() / 2;


            // Dead band of 40 pixels either side of both centre lines, so a press near either axis
            // reports nothing.
            if ((x < 40 && x > -40) || (y < 40 && y > -40)) {
                // 中央の縦横の帯の範囲内であるので無視
                break;
            }

            if (x == _x && y == _y) {
                // 座標値が変わっていないので無視
                break;
            }


            // 前回の接触地点を記憶
            _x							= x;
            _y							= y;


            if (_listener != null) {
                double		radian		= Math.atan2((double)y, (double)x);
                // Shifts atan2's range so 0° is straight down and values grow clockwise on screen
                // (y grows downward): x=-50,y=50 gives 135+270=405, wrapped to 45; x=50,y=50 gives
                // 315.
                double		degree		= radian * 360.0 / (2.0 * Math.PI) + 180.0 + 90.0;

                if (degree > 360.0) {
                    degree -= 360.0;
                }

                _listener.onDegreeTouch(this, degree);
            }
            break;
          }
          case MotionEvent.ACTION_UP: {
            // 前回の接触地点をクリアする
            _x							= Float.NaN;
            _y							= Float.NaN;
            break;
          }
          default :
            // 省略
            break;
        }


        // Consuming every event, ignored ones included, keeps later move and up events coming to
        // this view.
        return true;
    }




    //////////////////////////////
    // - [Interface]
    //////////////////////////////
    // タッチ リスナ
    public interface OnDegreeTouchListener
    {
        public void onDegreeTouch(MeterInterfaceView view, double degree);
    }
}
