/*
 * Reads a flat string array as rows of three entries each (value key, title, unit), so row r uses
 * indexes 3r, 3r+1 and 3r+2.
 */
package jp.co.altenor.bu01a.view.runeditor.info;

public class InfoCellData {

    private String[] _array;
    private int _rowCount;
    
    public InfoCellData(String[] array) {
        _array = array;

        try {
            // Integer division drops a trailing incomplete row, so seven strings give two rows. A
            // null array leaves the count at zero.
            _rowCount = array.length / 3;
        }
        catch (Exception e) {
        }
    }
    
    public int getRowCount() {
        return _rowCount;
    }

    /**
     * A position outside the array gives null instead of throwing; for example, row 2, column 1
     * reads index 7.
     */
    private String getValue(int rowIndex, int columnIndex) {
        int arrayIndex = rowIndex * 3 + columnIndex;
        
        String value = null;
        
        try {
            value = _array[arrayIndex];
        }
        catch (Exception e) {
        }
        
        return value;
    }
    
    public String getValueKeyAtIndex(int rowIndex) {
        return getValue(rowIndex, 0);
    }
    
    public String getTitleAtIndex(int rowIndex) {
        return getValue(rowIndex, 1);
    }
    
    public String getUnitAtIndex(int rowIndex) {
        return getValue(rowIndex, 2);
    }
}
