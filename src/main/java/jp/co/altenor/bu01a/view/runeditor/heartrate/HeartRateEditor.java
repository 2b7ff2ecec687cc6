/*
 * Shows and edits a target heart rate in whole bpm, beside read-only intensity and max heart rate
 * displays. The constructor inflates the layout, sends both RepeatButtons' long-press callbacks to
 * onLongPress and sends clicks on the max row to onClick. Each callback proposes the current
 * target ±1, lets the optional OnChangeTargetHeartRateListener replace it, then stores and shows
 * the result and re-checks the buttons against the limits. A click on the max row only forwards
 * the request; a new max arrives later through setMaxHeartRate.
 */
package jp.co.altenor.bu01a.view.runeditor.heartrate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.altenor.bu01a.widget.RepeatButton;
import jp.co.altenor.lib.view.longpress.OnLongPressListener;

/**
 * Run editor for the target heart rate (± 1 bpm buttons), with the intensity and the max heart
 * rate, whose row asks for a change when clicked (layout view_heart_rate_editor).
 */
public class HeartRateEditor extends RunEditorLinearLayout implements OnLongPressListener, View.OnClickListener {

    public interface OnChangeTargetHeartRateListener {
        /**
         * Asked before a button changes the target heart rate.
         *
         * @return the target to show, adjusted to what the listener accepts
         */
        int onChangeTargetHeartRate(HeartRateEditor heartRateEditor, int heartRate);
    }

    public interface OnShouldStartChangeMaxHeartRateListener {
        void onShouldStartChangeMaxHeartRate(HeartRateEditor heartRateEditor);
    }

    /**
     * Shown in place of the max heart rate for any negative value, not only -1.
     */
    private static final String NO_VALUE = "--";

    private RepeatButton _minusButton;
    private RepeatButton _plusButton;
    private TextView _targetView;
    private View _intensityRow;
    private TextView _intensityView;
    private TextView _baseIntensityView;
    private View _maxHeartRateRow;
    private TextView _maxHeartRateView;

    /**
     * _target mirrors the displayed value. The limits start at 0, so before
     * setTargetHeartRateMinMax a target of 120 leaves minus enabled (120 > 0) and plus disabled
     * (120 < 0 is false).
     */
    private int _target;
    private int _targetMin;
    private int _targetMax;

    private OnChangeTargetHeartRateListener _targetListener;
    private OnShouldStartChangeMaxHeartRateListener _maxHeartRateListener;

    public HeartRateEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.view_heart_rate_editor, this);

        _minusButton = (RepeatButton)findViewById(R.id.minusButton);
        _plusButton = (RepeatButton)findViewById(R.id.plusButton);
        _targetView = (TextView)findViewById(R.id.targetValue);
        _intensityRow = findViewById(R.id.intensity);
        _intensityView = (TextView)findViewById(R.id.intensityValue);
        _baseIntensityView = (TextView)findViewById(R.id.baseIntensity);
        _maxHeartRateRow = findViewById(R.id.maxHeartRate);
        _maxHeartRateView = (TextView)findViewById(R.id.maxHeartRateValue);

        _minusButton.setOnLongPressListener(this);
        _plusButton.setOnLongPressListener(this);
        _maxHeartRateRow.setOnClickListener(this);
    }

    public void setOnChangeTargetHeartRateListener(OnChangeTargetHeartRateListener listener) {
        _targetListener = listener;
    }

    public void setOnShouldStartChangeMaxHeartRateListener(OnShouldStartChangeMaxHeartRateListener listener) {
        _maxHeartRateListener = listener;
    }

    /**
     * @param maxHeartRate bpm, -1 when invalid
     */
    public void setMaxHeartRate(int maxHeartRate) {
        // Formats with TextFormat.BPM only when the value is 0 or more.
        _maxHeartRateView.setText(maxHeartRate < 0 ? NO_VALUE : String.format(TextFormat.BPM, maxHeartRate));
    }

    public void setMaxHeartRateChangeEnabled(boolean enabled) {
        _maxHeartRateRow.setEnabled(enabled);
    }

    public void setIntensity(int intensity) {
        _intensityView.setText(String.format("%d", intensity));
    }

    /**
     * @param intensity the intensity set up before the run (%), -1 hides the intensity
     */
    public void setBaseIntensity(int intensity) {
        // GONE, not INVISIBLE, so the hidden row takes no space; the base text is left unchanged
        // while hidden.
        _intensityRow.setVisibility(intensity < 0 ? GONE : VISIBLE);
        if (intensity >= 0) {
            _baseIntensityView.setText(getResources().getString(R.string.baseIntensityFormat, intensity));
        }
    }

    /**
     * The buttons stop at these limits.
     */
    public void setTargetHeartRateMinMax(int min, int max) {
        _targetMin = min;
        _targetMax = max;
        // Both setters end in updateButtons, so button state follows whichever of the target or
        // the limits changed last.
        updateButtons();
    }

    public void setTargetHeartRate(int heartRate) {
        _target = heartRate;
        _targetView.setText(String.format(TextFormat.BPM, heartRate));
        updateButtons();
    }

    private void updateButtons() {
        // The comparisons are strict: with min 60, a target of 60 disables minus. Only the buttons
        // are limited; setTargetHeartRate stores any value it is given.
        _minusButton.setEnabled(_target > _targetMin);
        _plusButton.setEnabled(_target < _targetMax);
    }

    @Override
    public void onLongPress(View view, int pressCount) {
        // Any view other than the plus button counts as minus; a target of 120 proposes 121 for
        // plus and 119 for minus.
        int heartRate = _target + ((view == _plusButton) ? 1 : -1);

        if (_targetListener != null) {
            // The listener's return value replaces the proposal, so it can clamp it or hand back
            // the old target to refuse the change.
            heartRate = _targetListener.onChangeTargetHeartRate(this, heartRate);
        }
        setTargetHeartRate(heartRate);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click on the max row does nothing.
        if (_maxHeartRateListener != null) {
            _maxHeartRateListener.onShouldStartChangeMaxHeartRate(this);
        }
    }

    @Override
    public HeartRateEditor getHeartRateEditor() {
        return this;
    }
}
