/*
 * A vertical list of info cells, described in XML by a style attribute and an array resource whose
 * entries are themselves string arrays, one InfoCellData per cell. prepare reads those attributes.
 * onFinishInflate builds the cells and a map from each row's value key to its cell and row index.
 * setup then takes the Values and ProgramAssistantList and refreshes every mapped row. After that,
 * tellChangeValue, setCount and setNextTorque update single rows by key, and clicks on rows
 * enabled with setCellClickable reach the OnCellClickListener along with the row's key.
 */
package jp.co.altenor.bu01a.view.runeditor.info;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.CommonResources;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.data.value.set.FloatValueSet;
import jp.co.altenor.bu01a.data.value.set.ValueSet;
import jp.co.altenor.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.altenor.lib.lang.FloatTextConverter;
import jp.co.altenor.lib.lang.PrimitiveTextConverter;
import jp.co.altenor.lib.lang.StringTool;

public class InfoEditor extends RunEditorLinearLayout implements View.OnClickListener {

    /**
     * Receives the value key of a tapped row; only rows enabled through setCellClickable can
     * deliver it.
     */
    public interface OnCellClickListener {
        void onCellClick(InfoEditor infoEditor, String valueKey);
    }

    /**
     * Position of one row: first the cell's index in _cellArray, then the row's index inside that
     * cell.
     */
    public class IndexPath {
        
        private int _cellIndex;
        private int _rowIndex;
        
        public IndexPath() {
        }
        
        public IndexPath(int cellIndex, int rowIndex) {
            setup(cellIndex, rowIndex);
        }
        
        public void setup(int cellIndex, int rowIndex) {
            _cellIndex = cellIndex;
            _rowIndex  = rowIndex;
        }
        
        public int getCellIndex() {
            return _cellIndex;
        }
        
        public int getRowIndex() {
            return _rowIndex;
        }
    }
    
    /**
     * Values of the style attribute; STYLE_NIL or any other value makes loadCells build the key
     * map but no views.
     */
    private static final int STYLE_NIL    = 0;
    private static final int STYLE_NARROW = 1;
    private static final int STYLE_WIDE   = 2;
    
    private int _style;
    
    private InfoCellData[] _cellDataArray;
    private InfoCell[] _cellArray;
    /**
     * Built once from the cell data; a key that appears in several rows keeps only its last
     * position.
     */
    private HashMap<String, IndexPath> _keyToIndexPathHash;
    private OnCellClickListener _cellClickListener;
    
    private Values _values;
    private ProgramAssistantList _progAssistList;
    
    /**
     * Created on the first Weight refresh and reused afterwards.
     */
    private PrimitiveTextConverter _weightTextConv;
    
    public InfoEditor(Context context) {
        super(context);
    }

    public InfoEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        prepare(context, attrs);
    }

    public InfoEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        prepare(context, attrs);
    }

    public InfoEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        prepare(context, attrs);
    }
    
    /**
     * Reads the style from styleable index 1 and the cell array resource from index 0. With no
     * array attribute the id stays -1 and no cell data is loaded, so onFinishInflate builds
     * nothing.
     */
    private void prepare(Context context, AttributeSet attrs) {
        int arrayResId = -1;
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoEditor);
        
        _style = typedArray.getInteger(1, 0);
        arrayResId = typedArray.getResourceId(0, -1);
        
        typedArray.recycle();
        
        if (arrayResId >= 0) {
            // load the string arrays, one per cell.
            
            Resources res = context.getResources();
       
            // Each entry of this typed array is the id of a string array holding key, title, unit
            // triples for one cell.
            TypedArray infoCellTypedArray = res.obtainTypedArray(arrayResId);
            
            int typedArrayCount = infoCellTypedArray.length();
            
            _cellDataArray = new InfoCellData[typedArrayCount];
            
            for (int i=0; i<typedArrayCount; i++) {
                _cellDataArray[i] = new InfoCellData(res.getStringArray(infoCellTypedArray.getResourceId(i, -1)));
            }
            
            infoCellTypedArray.recycle();
        }
    }

    /**
     * Cells are built only once inflation completes, so they are appended after any children
     * declared in XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        if (_cellDataArray != null) {
            loadCells(_cellDataArray);
        }
    }
    
    /**
     * Works in two passes. First, every key is mapped to its IndexPath, which happens even when
     * the style has no row layout. Then one InfoCell per data entry is created with the chosen row
     * layout, stored at the data's own index and added at the run-editor width. For two cells with
     * three and two rows, the map gets five entries, from (0,0) to (1,1).
     */
    private void loadCells(InfoCellData[] cellData) {

        Context context = getContext();
        Resources res = context.getResources();
        
        int cellDataCount = cellData.length;

        _keyToIndexPathHash = new HashMap<>(cellDataCount);

        int layoutResId = 0;

        for (int i=0; i<cellDataCount; i++) {
            
            InfoCellData data = cellData[i];
            
            int rowCount = data.getRowCount();
            
            for (int j=0; j<rowCount; j++) {
                final IndexPath indexPath = new IndexPath(i, j);
                
                _keyToIndexPathHash.put(data.getValueKeyAtIndex(j), indexPath);
                
            }
        }
        
        switch (_style) {
            case STYLE_NARROW:
                layoutResId = R.layout.info_cell_row_narrow;
                break;
            case STYLE_WIDE:
                layoutResId = R.layout.info_cell_row_wide;
                break;
            default:
                // Without a row layout no cell views or bottom space are added, but the key map is
                // already filled.
                return;
        }
        
        int cellWidth = res.getDimensionPixelSize(R.dimen.runEditorWidth);
        LayoutParams layoutParam = new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        _cellArray = new InfoCell[cellDataCount];
        
        for (int i=0; i<cellDataCount; i++) {
            
            InfoCellData data = cellData[i];
            if (data == null) {
                continue;
            }
            
            InfoCell cell = new InfoCell(context);
            cell.setup(data, layoutResId);
            
            _cellArray[i] = cell;
            
            addView(cell, layoutParam);
        }

        // add space bottom of list.

        addView(new Space(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
    
    /**
     * Must follow inflation, since it walks the key map built in loadCells. The keys are copied
     * into an array, then each row is refreshed from the new values. Rows whose key has no rule or
     * no value set keep their current text.
     */
    public void setup(Values values, ProgramAssistantList progAssistList) {
        
        _values             = values;
        _progAssistList     = progAssistList;
        
        String[] keyArray = _keyToIndexPathHash.keySet().toArray(new String[0]);
        
        for (String key : keyArray) {
            
            IndexPath indexPath = _keyToIndexPathHash.get(key);
            
            tellChangeValue(indexPath, key);
        }
    }
    
    /**
     * Public entry for one key; keys not shown in any cell are ignored.
     */
    public void tellChangeValue(String key) {
        
        IndexPath indexPath = _keyToIndexPathHash.get(key);
        if (indexPath == null) {
            return;
        }

        tellChangeValue(indexPath, key);
    }

    /**
     * Turns a row key into display text in two steps. The first switch maps the key to a case
     * number, and the second picks a converter or builds the text directly. When no text was
     * built, the value set is looked up in _values, possibly under a renamed key, and converted as
     * an int or a float. An unknown key, a missing converter or a missing value set returns
     * without touching the row.
     */
    private void tellChangeValue(IndexPath indexPath, String key) {

        CommonResources commonRes = CommonResources.getDefault();

        String str = null;
        PrimitiveTextConverter textConv = null;

        int type = -1;
        
        switch (key) {
        case "Count":
            type = 0;
            break;
        case "PeakTimeMinuteSecond":
            type = 1;
            break;
        case "IntervalTime":
            type = 2;
            break;
        case "IntervalTorque":
            type = 3;
            break;
        case "Second":
            type = 4;
            break;
        case "Torque":
            type = 5;
            break;
        case "TotalProgramSecond":
            type = 6;
            break;
        case "WattTorqueConvertedTorque":
            type = 7;
            break;
        case "WattTorque":
            type = 8;
            break;
        case "Weight":
            type = 9;
            break;
        default:
            break;
        }
        
        switch (type) {
        case 0:
            {
                textConv = commonRes.getIntegerTextConverter();
            }
            break;
        case 1:
            {
                textConv = commonRes.getMinuteSecondTimeTextConverter();

                // the value set is stored under a different key than the row
                key = "PeakTime";
            }
            break;
        case 2:
            {
                textConv = commonRes.getMinuteSecondTimeTextConverter();
            }
            break;
        case 3:
            {
                textConv = commonRes.getTorqueTextConverter();
            }
            break;
        case 4:
            {
                textConv = commonRes.getSecondTimeTextConverter();

                // Same renaming as for peak time: the Second row shows the value set stored as
                // Time.
                key = "Time";
            }
            break;
        case 5:
            {
                textConv = commonRes.getTorqueTextConverter();
            }
            break;
        case 6:
            {
                // Total program time comes from the assistant list, cast to a whole number. With
                // no list, both str and textConv stay null and the method returns before any
                // lookup.
                if (_progAssistList != null) {
                    int intVal = (int)_progAssistList.getTotalTime();
                    
                    str = Integer.toString(intVal);
                }
            }
            break;
        case 7:
            {
                FloatValueSet weightVSet = _values.getWeightValueSet();
                FloatValueSet wattTorqueVSet = _values.getWattTorqueValueSet();
                
                // Built from the weight and watt-torque value sets and formatted to one decimal.
                // If either set is missing, the row is left as it is, because textConv is still
                // null.
                if (weightVSet != null && wattTorqueVSet != null) {
                    
                    float weight = weightVSet.getValue();
                    float wattTorque = wattTorqueVSet.getValue();

                    float kp = CalcTool.createKpWithWeightWattTorque(weight, wattTorque);
                    
                    str = ValueTool.createStringFloat("%.1f", kp);
                }
            }
            break;
        case 8:
            {
                textConv = commonRes.getTorqueTextConverter();
            }
            break;
        case 9:
            {
                if (_weightTextConv == null) {
                    _weightTextConv = new FloatTextConverter("%.1f");
                }

                textConv = _weightTextConv;
            }
            break;
        default:
            break;
        }
        
        if (str == null) {
            if (textConv == null) {
                return;
            }
            
            // key may differ from the row key here because of the renames above; setRowValue still
            // uses the original indexPath.
            ValueSet vSet = _values.getValueSetWithHashKey(key);
            if (vSet == null) {
                return;
            }
            
            // 1: int value, 2: float value
            switch (vSet.getValueType()) {
            case ValueSet.VALUE_TYPE_INT:
                {
                    int intVal = vSet.getIntValueSet().getValue();
                    str = textConv.convertInteger(intVal);
                }
                break;
            case ValueSet.VALUE_TYPE_FLOAT:
                {
                    float floatVal = vSet.getFloatValueSet().getValue();
                    str = textConv.convertFloat(floatVal);
                }
                break;
            default:
                break;
            }
        }
        
        setRowValue(indexPath, str);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        _cellClickListener = listener;
    }
    
    /**
     * Unknown keys are ignored. Enabling registers this editor as the row's listener so onClick
     * can forward the key; disabling passes null, which removes the listener and the row
     * background.
     */
    public void setCellClickable(String valueKey, boolean clickable) {
        IndexPath indexPath = _keyToIndexPathHash.get(valueKey);
        if (indexPath == null)
            return;
        
        InfoCell cell = _cellArray[indexPath.getCellIndex()];

        cell.setOnRowClickListener(indexPath.getRowIndex(), clickable ? this : null);
    }
    
    /**
     * A negative current value shows only the maximum: (-1, 10) gives "10", while (3, 10) gives "3
     * / 10". Nothing happens if no row uses the Count key.
     */
    public void setCount(int current, int max) {
        IndexPath indexPath = _keyToIndexPathHash.get("Count");
        if (indexPath == null)
            return;

        String str;
        
        if (current < 0) {
            str = StringTool.format("%d", max);
        }
        else {
            str = StringTool.format("%d / %d", current, max);
        }
        
        setRowValue(indexPath, str);
    }

    /**
     * Relies on loadCells having created _cellArray and a cell at the path's cell index.
     */
    private void setRowValue(IndexPath indexPath, String str) {
        InfoCell[] cellArray = _cellArray;
        
        InfoCell cell = cellArray[indexPath.getCellIndex()];
        
        cell.setRowValueAtIndex(indexPath.getRowIndex(), str);
    }
    
    /**
     * A negative torque clears the row by passing null text; zero or more is shown with one
     * decimal.
     */
    public void setNextTorque(float torque) {
        IndexPath indexPath = _keyToIndexPathHash.get("NextTorque");
        if (indexPath == null)
            return;

        String s = null;

        if (torque >= 0f) {
            s = StringTool.format("%.1f", torque);
        }
        setRowValue(indexPath, s);
    }
        
    /**
     * This editor is attached as a listener only to rows, through setCellClickable, so the view is
     * cast to InfoCellRow to read its key. Clicks are dropped when no cell listener is set.
     */
    @Override
    public void onClick(View v) {
        if (_cellClickListener == null) {
            return;
        }

        InfoCellRow row = (InfoCellRow)v;
        
        String valueKey = row.getKey();
        
        _cellClickListener.onCellClick(this, valueKey);
    }

    /**
     * Returns itself to satisfy the getInfoEditor method it overrides from RunEditorLinearLayout.
     */
    @Override
    public InfoEditor getInfoEditor() {
        return this;
    }
}
