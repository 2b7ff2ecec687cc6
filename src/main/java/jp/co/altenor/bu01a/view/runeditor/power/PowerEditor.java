package jp.co.altenor.bu01a.view.runeditor.power;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.view.IPowerSettable;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.altenor.bu01a.widget.RepeatButton;
import jp.co.altenor.lib.view.longpress.OnLongPressListener;

/**
 * Run editor for the target power, with -100/-10/-1/+1/+10/+100 W buttons, and the measured power
 * (layout view_power_editor).
 */
public class PowerEditor extends RunEditorLinearLayout implements IPowerSettable, OnLongPressListener {

    public interface OnChangeTargetListener {
        /**
         * Asked before a button changes the target power.
         *
         * @param editor the editor
         * @param power the requested target (W)
         * @return the target to show, adjusted to what the listener accepts
         */
        float onChangeTarget(PowerEditor editor, float power);
    }

    /** Button ids, the minus buttons first, in the order of BUTTON_STEPS. */
    private static final int[] BUTTON_IDS = {
            R.id.minusButton100, R.id.minusButton10, R.id.minusButton1,
            R.id.plusButton1, R.id.plusButton10, R.id.plusButton100,
    };
    private static final int[] BUTTON_STEPS = {
            -AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_BIG, -AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_MID,
            -AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_SMALL,
            AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_SMALL, AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_MID,
            AppDefine.MIN_WATT_CONTROL_ADD_BUTTON_BIG,
    };

    private RepeatButton[] _buttons;
    private TextView _targetView;
    private TextView _powerView;

    private float _target;
    private OnChangeTargetListener _listener;

    public PowerEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.view_power_editor, this);

        _targetView = (TextView)findViewById(R.id.targetValue);
        _powerView = (TextView)findViewById(R.id.powerValue);

        _buttons = new RepeatButton[BUTTON_IDS.length];
        for (int i=0; i<BUTTON_IDS.length; i++) {
            _buttons[i] = (RepeatButton)findViewById(BUTTON_IDS[i]);
            _buttons[i].setOnLongPressListener(this);
        }
    }

    public void setOnChangeWattListener(OnChangeTargetListener listener) {
        _listener = listener;
    }

    public void setTarget(float power) {
        _target = power;
        _targetView.setText(ValueTool.createStringFloat(TextFormat.POWER_INTf, power));
    }

    /**
     * A limit reached disables the buttons that go further that way.
     *
     * @param valueLimitState ValueSet.LIMIT_STATE_* bits
     */
    public void setButtonMode(int valueLimitState) {
        boolean minusEnabled = (valueLimitState & ValueSet.LIMIT_STATE_MIN) == 0;
        boolean plusEnabled = (valueLimitState & ValueSet.LIMIT_STATE_MAX) == 0;

        for (int i=0; i<_buttons.length; i++) {
            _buttons[i].setEnabled(BUTTON_STEPS[i] < 0 ? minusEnabled : plusEnabled);
        }
    }

    /**
     * Shows the measured power.
     */
    @Override
    public void setPower(float power) {
        _powerView.setText(ValueTool.createStringFloat(TextFormat.POWER_INTf, power));
    }

    @Override
    public void onLongPress(View view, int pressCount) {
        for (int i=0; i<_buttons.length; i++) {
            if (_buttons[i] == view) {
                float power = _target + BUTTON_STEPS[i];

                if (_listener != null) {
                    power = _listener.onChangeTarget(this, power);
                }
                setTarget(power);
                return;
            }
        }
    }

    @Override
    public PowerEditor getPowerEditor() {
        return this;
    }
}
