/*
 * One label row that shows a title, a value and a unit in three text views, and remembers the
 * value key it stands for. The views are looked up by id only in onFinishInflate, so the row must
 * be created by inflating a layout that holds those ids. Its pressed state is pushed to all three
 * text views, so they can restyle together when the row is touched.
 */
package jp.co.altenor.bu01a.view.runeditor.info;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.lib.widget.textview.TextView;

public class InfoCellRow extends LinearLayout {

    private String _key;
    private TextView _titleView;
    private TextView _valueView;
    private TextView _unitView;
    
    public InfoCellRow(Context context) {
        super(context);
    }

    public InfoCellRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoCellRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoCellRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Rows start out not clickable; InfoCell.setOnRowClickListener turns clicking on.
        setClickable(false);

        _titleView = (TextView)findViewById(R.id.title);
        _valueView = (TextView)findViewById(R.id.value);
        _unitView = (TextView)findViewById(R.id.unit);
    }
    
    /**
     * The value text is not touched here; it is set separately through setValue.
     */
    public void setup(String key, String title, String unit) {
        _key = key;
        
        setTitle(title);
        setUnit(unit);
    }

    /**
     * InfoEditor.onClick reads this to tell which row was tapped.
     */
    public String getKey() {
        return _key;
    }
    
    @Override
    public void setPressed(boolean pressed) {
        // Returns early when the state is unchanged, so the three children are updated only on a
        // real transition.
        if (pressed == isPressed()) {
            return;
        }
        
        super.setPressed(pressed);

        _titleView.setPressed(pressed);
        _valueView.setPressed(pressed);
        _unitView.setPressed(pressed);
    }
    
    public void setTitle(String title) {
        _titleView.setText(title);
    }
    
    public void setValue(String value) {
        _valueView.setText(value);
    }
    
    public void setUnit(String unit) {
        _unitView.setText(unit);
    }
}
