/*
 * Base for meter accessory views. It is a FrameLayout that keeps one push-switch listener and
 * forwards switch events to it. The hooks setup, reset and setSwitchOn are empty here and are
 * meant for subclasses to override. A subclass reports a user-driven change through
 * callPushSwitchListener, which passes the subclass itself as the source view, while the owner
 * drives the accessory's state the other way through the hooks.
 */
package jp.co.altenor.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

//
// メーターアクセサリー
//
abstract public class MeterAccessory extends FrameLayout
{
    // リスナ
    private OnPushSwitchListener		_onPushSwitchListener;



    //
    // コンストラクタ
    //
    public MeterAccessory(Context context)
    {
        super(context);
    }

    public MeterAccessory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeterAccessory(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MeterAccessory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    //
    // リスナを取得する
    //
    protected final OnPushSwitchListener getOnPushSwitchListener()
    {
        return _onPushSwitchListener;
    }


    //
    // プッシュ・スイッチ リスナをセットする
    //
    public final void setOnPushSwitchListener(OnPushSwitchListener listener)
    {
        // Replaces any earlier listener; passing null stops notifications, since
        // callPushSwitchListener checks for null before calling.
        _onPushSwitchListener			= listener;
    }


    //
    // プッシュ・スイッチ リスナを呼び出す
    //
    protected void callPushSwitchListener(int index, boolean isOn)
    {
        if (_onPushSwitchListener != null) {
            _onPushSwitchListener.onPushSwitch(this, index, isOn);
        }
    }




    //////////////////////////////
    // - [Implement] Override methods (subclass)
    //////////////////////////////
    public void setup(boolean isResettable)
    { // 設定準備（isResettable: リセットボタンを持っているか）
    }

    public void reset()
    { // リセット指示
    }

    public void setSwitchOn(int index, boolean isOn)
    { // スイッチのON/OFFを設定
    }


    //////////////////////////////
    // - [Implement] Interface
    //////////////////////////////
    // リスナ
    public interface OnPushSwitchListener
    {
        /**
         * The view argument lets one listener serve several accessories; index is whatever the
         * subclass passed and isOn is the new state.
         */
        public void onPushSwitch(MeterAccessory view, int index, boolean isOn);
    }
}
