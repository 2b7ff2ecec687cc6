package jp.co.altenor.bu01a.view.runeditor.torque;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;

/**
 * Run editor for the torque: a title over a TorqueView (layout view_torque_editor), to which it
 * hands the torque, the button mode and the listener.
 */
public class TorqueEditor extends RunEditorLinearLayout {

    public interface OnTorqueChangeListener {
        /**
         * Asked before a ± button changes the torque.
         *
         * @param torqueView the view whose button was pressed
         * @param torque the requested torque (kp)
         * @return the torque to show, adjusted to what the listener accepts
         */
        float onShouldChangeTorque(TorqueView torqueView, float torque);
    }

    private TorqueView _torqueView;

    public TorqueEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.view_torque_editor, this);

        _torqueView = (TorqueView)findViewById(R.id.torqueView);
    }

    public void setOnTorqueChangeListener(OnTorqueChangeListener listener) {
        _torqueView.setOnTorqueChangeListener(listener);
    }

    public void setTorque(float torque) {
        _torqueView.setTorque(torque);
    }

    public void setButtonMode(int valueLimitState) {
        _torqueView.setButtonMode(valueLimitState);
    }

    @Override
    public TorqueEditor getTorqueEditor() {
        return this;
    }
}
