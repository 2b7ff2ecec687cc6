/*
 * Running screen for torque control mode, where the user adjusts a target torque while a graph is
 * recorded. onCreate builds the graph environment and registers this activity as the torque
 * editor's change listener. Each editor change is adjusted by the torque value set and reflected
 * on the editor buttons. It is then handed to an inner sender, which stores it in the value set
 * only after 500 ms pass without another change. The base class reads the torque through
 * getTorqueAtTime, and finishing a record cancels any pending send.
 */
package jp.co.altenor.bu01a.activities.mode.torquecontrol;

import android.os.Bundle;
import android.os.Handler;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.TorqueControlValues;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.view.runeditor.torque.TorqueEditor;
import jp.co.altenor.bu01a.view.runeditor.torque.TorqueView;

/**
 * Torque control mode running activity.
 *
 */
public class RunActivity extends GraphRunBaseActivity implements TorqueEditor.OnTorqueChangeListener {


    /**
     * Torque Sender Class.
     * Applies the latest torque once the given time has passed since the last change.
     *
     */
    // Inner Classes

    private class TorqueSender  implements Runnable {


        // Instance Variables

        private RunActivity _activity;

        /**
         * Created lazily on the first setTorque, so it is bound to the looper of the thread that
         * first calls it. cancel only touches it once a post is pending.
         */
        private Handler _handler;

        private int _time;

        private float _torque;

        /**
         * True when no run is queued. It keeps at most one pending post of this runnable, so
         * repeated changes only move the deadline.
         */
        private boolean _postNeeded;

        private long _startTime;


        // Constructor

        public TorqueSender(final RunActivity activity) {
            super();

            _activity = activity;
            _postNeeded = true;
        }

        // Methods

        public void setTorque(final int timeMillisec,
                final float torque) {
            _time = timeMillisec;
            _torque = torque;

            if (_handler == null)
                _handler = new Handler();

            // Each call restarts the wait. For example, with a 500 ms delay, a change at 0 ms and
            // another at 300 ms apply only the second torque, at the first run at or after 800 ms.
            _startTime = System.currentTimeMillis();

            if (_postNeeded) {
                _handler.post(this);
                _postNeeded = false;
            }
        }

        public void cancel() {
            if (!_postNeeded) {
                // Drops the queued run so the pending torque is not applied, and re-arms the next
                // setTorque to post again.
                _handler.removeCallbacksAndMessages(null);
                _postNeeded = true;
            }
        }

        // Runnable Methods

        @Override
        public void run() {  // implements Runnable
            final long currentTime = System.currentTimeMillis();
            final long diffTime = currentTime - _startTime;

            // Until the delay has passed, the runnable reposts itself and checks the clock again
            // on each pass of the message loop rather than sleeping.
            if (diffTime >= _time) {
                _activity.setTorque(_torque);
                _postNeeded = true;
            }
            else {
                _handler.post(this);
            }
        }
    }


    // Instance Variables

    /** Torque value set */
    private FloatValueSet _torqueValueSet;

    private TorqueSender _torqueSender;


    // Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {  // implements Activity
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_torque_control_run);

        final App app = this.getApp();
        final TorqueControlValues values = ValueCenter.getDefault().getTorqueControlValues();

        app.setCurrentProgramDataList(null);    // Clears Program Data.

        _torqueValueSet = values.getTorqueValueSet();

        final ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_TORQUE_CONTROL);
        final GraphEnv env = GraphEnv.create(GraphTheme.createRunningGraphTheme(),
                GraphHorizontalEnv.create(this,
                modeDelegate.getTimeFormat(),
                GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
                modeDelegate.getGraphCellUnit()),
                GraphGaugeTool.createGaugeEnvSetArray(modeDelegate), 1, values);
        env.setupLayers(new GraphLayerEnv[] {
                GraphLayerEnv.createBorderLayerEnv(1, 1, env),
                GraphLayerEnv.createContentLayerEnv(2, env, false),
                GraphLayerEnv.createContentLayerEnv(3, env, true),
                GraphLayerEnv.createCursorLayerEnv(4, env),
        });
        
        this.setGraphEnv(env);

        this.finishSetup();

        // Sets up the torque editor.

        final TorqueEditor editor = this.getRunView().getRunEditor().getTorqueEditor();

        editor.setOnTorqueChangeListener(this);
        // The editor starts from the stored torque, and its button mode starts from the value
        // set's current limit state.
        editor.setTorque(_torqueValueSet.getValue());
        editor.setButtonMode(_torqueValueSet.getValueLimitState());
    }


    public void setTorque(final float kgm) {
        _torqueValueSet.setValue(kgm);
    }

    // GraphRunBaseActivity Methods

    @Override
    protected void startHardware() {
        super.startHardware();

        if (_torqueSender == null)
            _torqueSender = new TorqueSender(this);
    }

    @Override
    protected void finishRecord(final int reason, final int elapsedSeconds) {
        _torqueSender.cancel();

        super.finishRecord(reason, elapsedSeconds);
    }

    @Override
    protected Class getResultActivityClass() {
        return ResultActivity.class;
    }

    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_TORQUE_CONTROL;
    }

    // Hardware Control Methods

    @Override
    public float getTorqueAtTime(final int timeMillisec) {  // overrides GraphRunBaseActivity
        // The time argument is ignored; the torque is the value set's current value, which the
        // sender updates after the delay.
        return _torqueValueSet.getValue();
    }

    // OnTorqueChangeListener Methods

    @Override
    public float onShouldChangeTorque(final TorqueView torqueView, final float torque) {  // implements OnTorqueChangeListener
        // The result of setAdjustedValue, not the raw editor value, is what the editor gets back
        // and what the sender later stores.
        final float changedTorque = _torqueValueSet.setAdjustedValue(torque);

        torqueView.setButtonMode(_torqueValueSet.checkValueLimit(changedTorque));

        // The sender exists only after startHardware, so changes made before then are adjusted and
        // returned but not queued.
        if (_torqueSender != null)
            _torqueSender.setTorque(500, changedTorque);

        return changedTorque;
    }
}
