/*
 * Base for the run editor layouts, passing the four standard LinearLayout constructors through and
 * giving a null default for every typed getter. A caller holding any editor can ask for a specific
 * kind and gets a non-null result only from the subclass that overrides that getter to return
 * itself.
 */
package jp.co.altenor.bu01a.view.runeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.view.runeditor.heartrate.HeartRateEditor;
import jp.co.altenor.bu01a.view.runeditor.info.InfoEditor;
import jp.co.altenor.bu01a.view.runeditor.power.PowerEditor;
import jp.co.altenor.bu01a.view.runeditor.progress.RingProgressView;
import jp.co.altenor.bu01a.view.runeditor.torque.TorqueEditor;

/**
 * Base of the editors shown beside a run. Each editor returns itself from its own getter; the
 * others return null.
 */
public class RunEditorLinearLayout extends LinearLayout {

    public RunEditorLinearLayout(Context context) {
        super(context);
    }

    public RunEditorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RunEditorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RunEditorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Testing these getters for null lets callers pick out an editor without instanceof checks. An
     * overriding subclass returns this, so the result is the very view already in the layout.
     */
    public InfoEditor getInfoEditor() {
        return null;
    }

    public PowerEditor getPowerEditor() {
        return null;
    }

    public TorqueEditor getTorqueEditor() {
        return null;
    }

    public HeartRateEditor getHeartRateEditor() {
        return null;
    }

    public RingProgressView getRingProgressView() {
        return null;
    }
}
