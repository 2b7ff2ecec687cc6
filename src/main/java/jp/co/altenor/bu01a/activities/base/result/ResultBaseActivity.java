/*
 * Builds the table inside the layout's resultTable view, so a subclass sets its content view
 * before calling setup. Each row is a horizontal LinearLayout with three TextView cells for title,
 * value and unit, styled per column from the ResultCellData. Nothing clears the table first, so a
 * second call to setup appends a second set of rows.
 */
package jp.co.altenor.bu01a.activities.base.result;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ModeBaseActivity;
import jp.co.altenor.bu01a.data.ResultCellData;
import jp.co.altenor.bu01a.data.runresult.RunResult;

/**
 * Result screen: shows the App's current run result as a table. Each row of the table array is a
 * triplet (RunResult parameter name, title, unit); the value column is RunResult.getTextValue.
 */
public abstract class ResultBaseActivity extends ModeBaseActivity
{
    // 表の一行の項目数（名前、タイトル、単位）
    private static final int TABLE_ITEM_COUNT_PER_ROW = 3;

    //==================================================
    // 独自メソッド
    //==================================================

    // バーと結果の表を準備します。
    protected void setup( int tableArrayResId, ResultCellData cellData )
    {
        setupBars();

        RunResult runResult = getApp().getCurrentRunResult();
        String[] items = getResources().getStringArray( tableArrayResId );
        ViewGroup table = (ViewGroup) findViewById( R.id.resultTable );

        // The bound i + 3 <= length drops an incomplete trailing triplet; for example, 7 items
        // give two rows and the seventh item is ignored.
        for ( int i = 0; i + TABLE_ITEM_COUNT_PER_ROW <= items.length; i += TABLE_ITEM_COUNT_PER_ROW )
        {
            // With no current run result the rows are still built, with an empty value column.
            String value = ( runResult != null ) ? runResult.getTextValue( items[i] ) : "";

            LinearLayout row = new LinearLayout( this );
            // The index picks the column's font size and weight from cellData: 0 is the title, 1
            // the value and 2 the unit.
            addCell( row, items[i + 1], cellData, 0 );
            addCell( row, value, cellData, 1 );
            addCell( row, items[i + 2], cellData, 2 );

            // A height of zero or less lets each row wrap its content.
            int height = ( cellData.getHeight() > 0 ) ? cellData.getHeight() : LinearLayout.LayoutParams.WRAP_CONTENT;
            table.addView( row, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, height ) );
        }
    }

    // 行にセルを加えます。-1の重みと文字の大きさは既定のままです。
    private void addCell( LinearLayout row, String text, ResultCellData cellData, int index )
    {
        TextView cell = new TextView( this );
        cell.setText( text );
        cell.setTextColor( getResources().getColor( R.color.resultText, null ) );
        float fontSize = cellData.getFontSizeAtIndex( index );
        // A size of zero or less keeps the TextView default; a positive size is taken as pixels,
        // not sp.
        if ( fontSize > 0 )
            cell.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSize );

        float weight = cellData.getWeightAtIndex( index );
        // Width 0 with a weight makes the three cells share the row width by weight, so weights 4,
        // 4 and 2 give 40%, 40% and 20%. A weight of zero or less counts as 1.
        row.addView( cell, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, ( weight > 0 ) ? weight : 1.0f ) );
    }
}
