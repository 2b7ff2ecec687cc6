/*
 * Meter accessory backed by a ToggleButton that must be its first child in the inflated layout.
 * User toggles are forwarded as push-switch events for switch 0, on when the toggle index is 1.
 * Reset and setSwitchOn move the button in code while muting that forwarding, so the owner is not
 * echoed its own changes.
 */
package jp.co.altenor.bu01a.view.meter;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.altenor.lib.widget.ToggleButton;

//
// メーター トグルボタン アクセサリー
//
public class MeterToggleButtonAccessory extends MeterAccessory implements ToggleButton.OnCheckedChangeListener
{
    // フィールド
    private ToggleButton				_button;
    private boolean						_isResettable;

    /**
     * Cleared around programmatic toggle changes so onCheckedChange does not report them as user
     * actions.
     */
    private boolean						_isCallListenerEnabled		= true;


    //
    // コンストラクタ
    //
    public MeterToggleButtonAccessory(Context context)
    {
        super(context);
    }

    public MeterToggleButtonAccessory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeterToggleButtonAccessory(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MeterToggleButtonAccessory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    //////////////////////////////
    // @Override
    //////////////////////////////
    @Override
    protected void onFinishInflate()
    { // 完了通知
        super.onFinishInflate();

        // Relies on layout order: a non-ToggleButton first child fails the cast, and no children
        // makes the next line throw.
        _button							= (ToggleButton)(getChildAt(0));
        _button.setOnCheckedChangeListener(this);
    }


    //////////////////////////////
    // - [Override] MeterAccessory
    //////////////////////////////
    public void setup(boolean isResettable)
    { // 設定準備（isResettable: リセットボタンを持っているか）
        _isResettable					= isResettable;
    }

    public void reset()
    { // リセット指示
        // Unless setup declared a reset button, reset leaves the toggle as it is.
        if (_isResettable == true) {
            _isCallListenerEnabled		= false;
            _button.setToggleIndex(0);
            _isCallListenerEnabled		= true;
        }
    }

    public void setSwitchOn(int index, boolean isOn)
    { // スイッチのON/OFFを設定
        _isCallListenerEnabled			= false;
        // index is ignored since there is one switch; on maps to toggle index 1, off to 0.
        _button.setToggleIndex(isOn == true ? 1: 0);
        _isCallListenerEnabled			= true;
    }


    //////////////////////////////
    // - [Implement] ToggleButtn.OnCheckedChangeListener
    //////////////////////////////
    public void onCheckedChange(ToggleButton button, int toggleIndex)
    {
        if (_isCallListenerEnabled == true) {
            callPushSwitchListener(0, (toggleIndex == 1 ? true: false));
        }
    }
}
