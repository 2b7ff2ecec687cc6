/*
 * Running screen for watt control mode, where the user sets a target power. onCreate builds the
 * graph environment and wires the power editor to this activity. It also creates a range
 * controller from the hardware's max torque and max power, which drives the meter view's RPM
 * range. Each target change is rounded and adjusted by the power value set, and the RPM range is
 * recomputed only when the stored value actually changed. During a run the base class calls
 * getPowerAtTime, which converts the current aggregated RPM into a power through the same
 * controller.
 */
package jp.co.altenor.bu01a.activities.mode.wattcontrol;

import android.os.Bundle;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.PowerRevolutionRangeController;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.altenor.bu01a.aggregater.DataAggregater;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.WattControlValues;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.altenor.bu01a.hardware.info.HardwareInfo;
import jp.co.altenor.bu01a.view.RunView;
import jp.co.altenor.bu01a.view.runeditor.power.PowerEditor;

/**
 * Acts both as the power editor's change listener and as the aggregater's torque control delegate.
 */
public class RunActivity extends GraphRunBaseActivity implements PowerEditor.OnChangeTargetListener,
        DataAggregater.TorqueControlDelegate {


    // Instance Variables

    /** Power value set */
    private FloatValueSet _powerValueSet;

    /**TorqueControl **/
    private float _maxTorque;
    /**
     * Holds the mapping from target power to RPM range. It is created in onCreate and used by both
     * setReflectRPMRange and getPowerAtTime.
     */
    private PowerRevolutionRangeController _rangeCtrl;

    // Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {  // implements Activity
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_watt_control_run);
        
        final App app = this.getApp();
        final WattControlValues values = ValueCenter.getDefault().getWattControlValues();

        app.setCurrentProgramDataList(null);    // Clears Program Data.

        _powerValueSet = values.getPowerValueSet();

        final ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_WATT_CONTROL);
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
        
        RunView runView = this.getRunView();

        //Apply it to editor
        PowerEditor powerEditor = runView.getRunEditor().getPowerEditor();
        powerEditor.setTarget(_powerValueSet.getValue());
        powerEditor.setButtonMode(_powerValueSet.getValueLimitState());
        powerEditor.setOnChangeWattListener(this);

        // The same editor is also handed to the base class through setPowerSettable.
        setPowerSettable(powerEditor);

        //Torque control related initialization
        HardwareInfo info = this.getApp().getHardwareManager().getHardwareInfo();
        _maxTorque = info.getKPMaxTorque();
        _rangeCtrl = new PowerRevolutionRangeController(_maxTorque, info.getMaxPower());
        _rangeCtrl.setRpmRangeSettable(runView.getMeterView());
        // Pushes the range for the stored target power once, so the meter shows it before any
        // edit.
        setReflectRPMRange();

    }

    private void setReflectRPMRange() {
        float goalPower = _powerValueSet.getValue();
        _rangeCtrl.setRpmRangeWithPower(goalPower);
    }

    // GraphRunBaseActivity Methods

    @Override
    protected Class getResultActivityClass() {
        return ResultActivity.class;
    }

    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_WATT_CONTROL;
    }
    
    @Override
    protected boolean isTorqueReceiveNeeded() {  // overrides GraphRunBaseActivity
        return true;
    }


    // TorqueControlDelegate Methods

    @Override
    public float getPowerAtTime(final int timeMillisec) {  // implements TorqueControlDelegate
        // The time argument is ignored; the power comes from the aggregater's current RPM, mapped
        // through the range controller.
        return _rangeCtrl.createPowerWithRpm(getDataAggregater().getRpm());
    }

    // OnChangeTargetListener Methods

    @Override
    public float onChangeTarget(final PowerEditor editor, final float power) {  // implements OnChangeTargetListener
        float oldPower = _powerValueSet.getValue();

        // Math.round makes the target a whole number before adjustment. For example, 123.6 becomes
        // 124 and 123.4 becomes 123.
        final float changedPower = _powerValueSet.setAdjustedValue(Math.round(power));

        editor.setButtonMode(_powerValueSet.getValueLimitState());

        // Comparing against the value from before the change skips the range recomputation when
        // rounding or limits leave the target as it was.
        if(oldPower != changedPower)
            this.setReflectRPMRange();

        return changedPower;
    }

    @Override
    protected boolean isTorqueControlPower() {  // overrides GraphRunBaseActivity
        return true;
    }
}
