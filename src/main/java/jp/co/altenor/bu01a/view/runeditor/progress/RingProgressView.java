/*
 * Draws a circular progress ring behind its inflated children and labels the goal inside it. The
 * constructor inflates the title and value layout, enables drawing for this ViewGroup and prepares
 * two stroke paints of the same width from resources. setup fills the goal title and a formatted
 * goal value for a goal type. setProgress clamps a fraction and asks for a redraw, and onDraw
 * paints the full track oval first and then the progress arc over it.
 */
package jp.co.altenor.bu01a.view.runeditor.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.TextFormat;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;

/**
 * Run editor that shows the progress toward the goal as a ring, clockwise from the top, with the
 * goal inside it (layout view_ring_progress).
 */
public class RingProgressView extends RunEditorLinearLayout {

    /**
     * Indexed directly by goal type, so the order follows the types 0, 1 and 2 listed on setup.
     */
    private static final int[] GOAL_TITLE_IDS = {R.string.goal_0, R.string.goal_1, R.string.goal_2};

    private TextView _goalTitleView;
    private TextView _goalValueView;

    /**
     * Allocated once and reused by every onDraw, so drawing creates no objects per frame.
     */
    private final Paint _trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _ringRect = new RectF();

    /**
     * Fraction of the ring to fill, kept within 0..1 by setProgress.
     */
    private float _progress;

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A ViewGroup skips onDraw by default; without this the ring would never be painted.
        setWillNotDraw(false);
        inflate(context, R.layout.view_ring_progress, this);

        _goalTitleView = (TextView)findViewById(R.id.goalTitle);
        _goalValueView = (TextView)findViewById(R.id.goalValue);

        // Track and progress share one stroke width, so the arc lies exactly on the track.
        float width = getResources().getDimension(R.dimen.ringProgressWidth);
        _trackPaint.setStyle(Paint.Style.STROKE);
        _trackPaint.setStrokeWidth(width);
        _trackPaint.setColor(ContextCompat.getColor(context, R.color.ringTrack));
        _progressPaint.setStyle(Paint.Style.STROKE);
        _progressPaint.setStrokeWidth(width);
        _progressPaint.setColor(ContextCompat.getColor(context, R.color.ringProgress));
    }

    /**
     * @param goalType 0 work (kJ), 1 distance (m), 2 time (s)
     * @param goal the goal's value set, or null
     */
    public void setup(int goalType, ValueSet goal) {
        // An out-of-range type sets both views to null; for example a type of 3 makes known false,
        // so neither array nor switch is used.
        boolean known = (goalType >= 0 && goalType < GOAL_TITLE_IDS.length);
        _goalTitleView.setText(known ? getResources().getString(GOAL_TITLE_IDS[goalType]) : null);

        String text = null;
        if (known && goal != null) {
            switch (goalType) {
            case AppDefine.GOAL_TYPE_WORK:
                // The work goal is read as a float value set, while the distance and time goals
                // are read as int value sets.
                text = ValueTool.createStringFloat(TextFormat.WORK_KJf, goal.getFloatValueSet().getValue())
                        + getResources().getString(R.string.work);
                break;
            case AppDefine.GOAL_TYPE_DISTANCE:
                text = String.format(TextFormat.INPUT_DISTANCE, goal.getIntValueSet().getValue())
                        + getResources().getString(R.string.meter);
                break;
            case AppDefine.GOAL_TYPE_TIME:
                // Time goals are shown as minutes and seconds by the shared converter and get no
                // unit string appended.
                text = CommonResources.getDefault().getMinuteSecondTimeTextConverter()
                        .convertInteger(goal.getIntValueSet().getValue());
                break;
            }
        }
        // Text stays null when the goal is null or the type is unknown, which clears the value
        // view.
        _goalValueView.setText(text);
    }

    public void reset() {
        setProgress(0f);
    }

    /**
     * @param progress 0..1, clamped
     */
    public void setProgress(float progress) {
        // For example, 1.3 is stored as 1 and -0.2 as 0; invalidate schedules onDraw with the new
        // value.
        _progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup draws its children after onDraw, so the goal text appears on top of the
        // ring.
        super.onDraw(canvas);

        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view. For a 200×300 view with a 20 px stroke: inset 10, size 180, left 10, top 60.
        float inset = _trackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight()) - inset * 2f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        _ringRect.set(left, top, left + size, top + size);

        canvas.drawOval(_ringRect, _trackPaint);
        // -90° starts at the top and a positive sweep runs clockwise, so progress 0.25 sweeps 90°.
        // useCenter false draws only the arc, with no lines to the centre.
        canvas.drawArc(_ringRect, -90f, 360f * _progress, false, _progressPaint);
    }

    @Override
    public RingProgressView getRingProgressView() {
        return this;
    }
}
