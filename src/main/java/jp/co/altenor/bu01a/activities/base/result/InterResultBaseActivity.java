/*
 * Builds the result graph for a program of peaks and intervals. createGraphEnv takes the current
 * program, revolution and torque lists from the app, and only the per-step data from the argument.
 * The inner data source turns the step list into a three-column table in which each step takes two
 * rows: a peak row with the step number, average power and max rpm, then a blank rest row.
 */
package jp.co.altenor.bu01a.activities.base.result;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.ValueTool;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.altenor.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.altenor.bu01a.data.runresult.RunResultDefine;
import jp.co.altenor.bu01a.graph.datasource.GraphDataSource;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.altenor.bu01a.graph.env.GraphTheme;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.altenor.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.altenor.bu01a.graph.env.layer.GraphLayerEnv;

/**
 * Result screen of a program of peaks and intervals: the graph shows the recorded lists and, over
 * each peak, that step's results (average power, max rpm) from RunResult.getGraphDataList().
 */
public abstract class InterResultBaseActivity extends GraphResultBaseActivity
{
    //==================================================
    // GraphResultBaseActivity
    //==================================================

    @Override
    protected GraphEnv createGraphEnv( ResultGraphDataList data )
    {
        App app = getApp();
        ModeDelegate modeDelegate = getModeDelegate();

        // The horizontal axis uses the mode's time format and a running gauge built from the
        // current program list.
        GraphEnv env = GraphEnv.create(
                GraphTheme.createResultGraphTheme(),
                GraphHorizontalEnv.create(
                        this,
                        modeDelegate.getTimeFormat(),
                        GraphGaugeEnv.createRunningGaugeEnv( modeDelegate, app.getCurrentProgramDataList(), true ),
                        modeDelegate.getGraphCellUnit() ),
                GraphGaugeTool.createDefaultCalorielessGaugeEnvSetArray(),
                1,
                null );

        // The assistant list and recorded lists come from the app's current state and not from
        // data, so they are drawn even when data is null.
        env.setProgamAssistantList( ProgramAssistantList.create( app.getCurrentProgramDataList() ) );
        env.setRevolutionDataList( app.getCurrentRevolutionDataList() );
        env.setTorqueDataList( app.getCurrentTorqueDataList() );
        // data is null when there is no current run result; the source then reports zero rows.
        env.setDataSource( new StepResultGraphDataSource( data ) );

        // Data types that the result runner sums a step (its mask 142 has no max power): 3 average power, 2 max rpm.
        env.setupLayers( new GraphLayerEnv[] {
                GraphLayerEnv.createBorderLayerEnv( 1, 2, env ),
                GraphLayerEnv.createContentLayerEnv( 2, env, false ),
                GraphLayerEnv.createContentLayerEnv( 3, env, true ),
                GraphLayerEnv.createStepResultLayerEnv( 4, env, RunResultDefine.DATA_TYPE_AVERAGE_POWER, RunResultDefine.DATA_TYPE_MAX_RPM ),
        } );

        return env;
    }

    //==================================================
    // 非公開クラス
    //==================================================

    // 段階ごとのリザルトのデータソース 行は2つで1段階(ピークと休憩)、休憩の行は空欄
    private class StepResultGraphDataSource extends GraphDataSource implements IGraphRowColumnDataSource
    {
        /**
         * May be null. Only getRowCount guards against that.
         */
        private ResultGraphDataList _dataList;
        private Resources _rsrcs;
        private int _tintColor;

        StepResultGraphDataSource( ResultGraphDataList dataList )
        {
            _dataList = dataList;
            // Resources and the tint color are read once, from the enclosing activity, when the
            // source is built.
            _rsrcs = getResources();
            _tintColor = ContextCompat.getColor( InterResultBaseActivity.this, R.color.iforeground );
        }

        @Override public int getTintColor() { return _tintColor; }

        @Override public IGraphRowColumnDataSource getRowColumnDataSource() { return this; }

        @Override public int getColumnCount() { return 3; }

        /**
         * Two rows for each step: 5 steps give 10 rows.
         */
        @Override public int getRowCount() { return ( _dataList != null ) ? _dataList.getCount() * 2 : 0; }

        @Override
        public String getColumnTitleAtIndex( int columnIndex )
        {
            // Column 1 puts its unit on a second line in brackets. Any index other than 0 or 1
            // gets the max rpm title.
            switch ( columnIndex )
            {
            case 0:
                return _rsrcs.getString( R.string.count_title );
            case 1:
                return String.format( "%s\n[%s]", _rsrcs.getString( R.string.averagePower_title ), _rsrcs.getString( R.string.power ) );
            default:
                return String.format( "%s\n[%s]", _rsrcs.getString( R.string.maxRpm_title ), _rsrcs.getString( R.string.rpm ) );
            }
        }

        @Override
        public String getValueAtIndex( int columnIndex, int rowIndex )
        {
            // Even rows map to step rowIndex / 2; odd rows are rests and return null, so their
            // cells stay blank. For example, row 4 shows step index 2, and row 5 is empty. A null
            // step from the list also leaves the row blank.
            ResultGraphStepData stepData = ( ( rowIndex & 1 ) == 0 ) ? _dataList.getStepDataAtIndex( rowIndex / 2 ) : null;
            if ( stepData == null )
                return null;

            switch ( columnIndex )
            {
            case 0:
                // The count is 1-based, so row 4 shows 3.
                return Integer.toString( rowIndex / 2 + 1 );
            case 1:
                // Average power is shown with one decimal and max rpm with none.
                return ValueTool.createStringFloat( "%.1f", stepData.getAveragePower() );
            default:
                return ValueTool.createStringFloat( "%.0f", stepData.getMaxRpm() );
            }
        }
    }
}
