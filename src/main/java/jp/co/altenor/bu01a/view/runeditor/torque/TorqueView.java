package jp.co.altenor.bu01a.view.runeditor.torque;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.widget.RepeatButton;
import jp.co.altenor.lib.view.longpress.OnLongPressListener;

/**
 * The torque with a minus and a plus button (children minusButton, value and plusButton). Each
 * press, and each repeat while held, asks the listener for a torque 0.1 kp away.
 */
public class TorqueView extends LinearLayout implements OnLongPressListener {

    /** Torque added by one press (kp). */
    private static final float STEP = 0.1f;

    private RepeatButton _minusButton;
    private RepeatButton _plusButton;
    private TextView _valueView;

    private float _torque;
    private TorqueEditor.OnTorqueChangeListener _listener;

    public TorqueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _minusButton = (RepeatButton)findViewById(R.id.minusButton);
        _plusButton = (RepeatButton)findViewById(R.id.plusButton);
        _valueView = (TextView)findViewById(R.id.value);

        _minusButton.setOnLongPressListener(this);
        _plusButton.setOnLongPressListener(this);
    }

    void setOnTorqueChangeListener(TorqueEditor.OnTorqueChangeListener listener) {
        _listener = listener;
    }

    void setTorque(float torque) {
        _torque = torque;
        _valueView.setText(ValueTool.createStringFloat(TextFormat.TORQUEf, torque));
    }

    /**
     * A limit reached disables the buttons that go further that way.
     *
     * @param valueLimitState ValueSet.LIMIT_STATE_* bits
     */
    public void setButtonMode(int valueLimitState) {
        _minusButton.setEnabled((valueLimitState & ValueSet.LIMIT_STATE_MIN) == 0);
        _plusButton.setEnabled((valueLimitState & ValueSet.LIMIT_STATE_MAX) == 0);
    }

    @Override
    public void onLongPress(View view, int pressCount) {
        float step = (view == _plusButton) ? STEP : -STEP;
        // Rounded to 0.1 so that repeated steps do not drift, e.g. 1.0 + 0.1 shows 1.1.
        float torque = Math.round((_torque + step) * 10f) / 10f;

        if (_listener != null) {
            torque = _listener.onShouldChangeTorque(this, torque);
        }
        setTorque(torque);
    }
}
