/*
 * A vertical stack of rows built from one InfoCellData. setup inflates one InfoCellRow per data
 * row from a layout the caller supplies, fills in its key, title and unit, and keeps the rows in
 * an array indexed like the data. Later calls find a row by that index to change the value it
 * shows or to attach a click listener. An index that is out of range is ignored rather than
 * thrown. setup must run before those calls, otherwise they do nothing.
 */
package jp.co.altenor.bu01a.view.runeditor.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.altenor.bu01a.R;

public class InfoCell extends LinearLayout {

    private InfoCellData _data;
    private InfoCellRow[] _rowArray;

    public InfoCell(Context context) {
        super(context);
        
        prepare(context, null);
    }

    public InfoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        prepare(context, attrs);
    }

    public InfoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        prepare(context, attrs);
    }

    public InfoCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        prepare(context, attrs);
    }
    
    /**
     * Every constructor routes here, so the cell always lays out its rows top to bottom; attrs is
     * not read.
     */
    private void prepare(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
    }
    
    /**
     * Rebuilds the cell from scratch. Existing children are removed first, so calling setup again
     * replaces the rows instead of appending to them. layoutResId must inflate to an InfoCellRow
     * or the cast fails. Data with two rows gives two rows, added in order and stored at indexes 0
     * and 1.
     */
    public void setup(InfoCellData data, int layoutResId) {
        removeAllViews();

        _data = data;
        
        int rowCount = _data.getRowCount();
        
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // Each row gets the fixed run-editor width and wraps its own height.
        int useWidth = getResources().getDimensionPixelSize(R.dimen.runEditorWidth);
        LayoutParams rowParams = new LayoutParams(useWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        _rowArray = new InfoCellRow[rowCount];
        
        for (int i=0; i<rowCount; i++) {
            
            // Inflated without a parent, so the layout's root params are dropped and addView
            // applies rowParams instead.
            InfoCellRow row = (InfoCellRow)inflater.inflate(layoutResId, null);
            
            addView(row, rowParams);
            
            // Only key, title and unit are set here; the value text is left to setRowValueAtIndex.
            row.setup(_data.getValueKeyAtIndex(i), _data.getTitleAtIndex(i), _data.getUnitAtIndex(i));
            
            _rowArray[i] = row;
        }
    }
    
    /**
     * A non-null listener makes the row clickable and gives it the row background drawable. A null
     * listener clears the background, the listener and clickability, so the same call both enables
     * and disables a row. An unknown index is ignored.
     */
    public void setOnRowClickListener(int rowIndex, View.OnClickListener listener) {
        InfoCellRow row = getRowAtIndex(rowIndex);
        if (row == null)
            return;
        
        Drawable drawable = null;
        
        if (listener != null)
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.background_info_editor_row);
        
        row.setBackground(drawable);
        row.setOnClickListener(listener);
        row.setClickable(listener != null);
    }

    public InfoCellData getData() {
        return _data;
    }
    
    private int getRowCount() {
        InfoCellRow[] array = _rowArray;
        if (array == null)
            return 0;
        return array.length;
    }
    
    /**
     * Returns null for a negative or too-large index, or before setup has run, because the
     * exception from the array access is swallowed.
     */
    private InfoCellRow getRowAtIndex(int index) {
        InfoCellRow row = null;
        try {
            row = _rowArray[index];
        }
        catch (Exception e) {
        }
        return row;
    }
    
    public void setRowValueAtIndex(int index, String valueString) {
        InfoCellRow row = getRowAtIndex(index);
        if (row == null)
            return;
        
        row.setValue(valueString);
    }
}
