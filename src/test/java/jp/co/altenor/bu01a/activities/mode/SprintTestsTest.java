package jp.co.altenor.bu01a.activities.mode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.RunScreensTest;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.file.info.FileInfo;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.altenor.bu01a.graph.env.GraphEnv;
import jp.co.altenor.bu01a.graph.view.GraphView;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.state.StateTray;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Time trial and wingate test driven from their menus through their runs on the stand-in bicycle to their results, saved and opened again from the file list. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.altenor.bu01a.countdown")
public class SprintTestsTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private App _app;

    @Before
    public void setUp() throws Exception
    {
        _app = (App) RuntimeEnvironment.getApplication();
        ScreenOpener.insertMedia( _tmp.getRoot() );
        assertTrue( StorageManager.getStorageManager().setSaveMediaUri( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );
    }

    @After
    public void tearDown() throws Exception
    {
        BicycleStandIn.unplug( _app );
        RunScreensTest.runUntil( () -> _app.getHardwareManager().getBicycleController() == null );
    }

    /** The mode's menu, the bicycle connected and checked with the mode's command as the home screen does before it opens it. */
    private <T extends Activity> T menu( Class<T> screen, int mode ) throws Exception
    {
        BicycleStandIn.plugIn( _app );
        int[] reason = { 999 };
        _app.getHardwareManager().startCheckConnection( _app, ( m, r ) -> reason[0] = r, ModeDelegate.getModeDelegate( mode ).getBicycleControllerCommand(), true );
        RunScreensTest.runUntil( () -> reason[0] != 999 );
        assertEquals( -1, reason[0] );
        BicycleStandIn.setRpm( 120 );
        return ScreenOpener.open( screen, false, mode ).get();
    }

    public static Dialog top( FragmentActivity screen )
    {
        shadowOf( Looper.getMainLooper() ).idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for ( int i = fragments.size() - 1; i >= 0; i-- )
            if ( fragments.get( i ) instanceof DialogFragment && fragments.get( i ).isAdded() )
                return ( (DialogFragment) fragments.get( i ) ).getDialog();
        return null;
    }

    /** Taps the setup row (-1: the dialog that follows), then the radio choice (-1: none) and plus once per step, or the slider to its least for -1; a touch outside accepts. */
    private static Dialog input( FragmentActivity screen, int row, int choice, int steps )
    {
        if ( row >= 0 ) ( (ListView) screen.findViewById( R.id.list ) ).getChildAt( row ).performClick();
        Dialog dialog = top( screen );
        if ( choice >= 0 ) ( (ViewGroup) dialog.findViewById( R.id.value ) ).getChildAt( choice ).performClick();
        for ( int i = 0; i < steps; i++ ) dialog.findViewById( R.id.plusButton ).performClick();
        SeekBar slider = dialog.findViewById( R.id.slider );
        if ( steps < 0 ) shadowOf( slider ).getOnSeekBarChangeListener().onProgressChanged( slider, 0, true );
        dialog.cancel();
        return top( screen );
    }

    /** The menu's Start: the run screen, its start button pressed and the countdown run. */
    private static RunBaseActivity run( Activity menu, Class<? extends Activity> screen ) throws Exception
    {
        ScreenOpener.clickBottomBar( menu, 0 );
        RunBaseActivity run = (RunBaseActivity) RunScreensTest.follow( menu ).get();
        assertEquals( screen, run.getClass() );
        ( (StateTray) run.findViewById( R.id.stateTray ) ).getStartButton().performClick();
        RunScreensTest.runBanner( run );
        return run;
    }

    /** The finish banner, the stop alert with the text of the stop state and its OK: the result screen. */
    private static Activity result( RunBaseActivity run, int stopState ) throws Exception
    {
        RunScreensTest.runBanner( run );
        RunScreensTest.runUntil( () -> top( run ) != null );
        View alert = top( run ).getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<View>();
        alert.findViewsWithText( found, StopState.create( run.getModeDelegate().getMode(), stopState ).createText( run.getResources() ), View.FIND_VIEWS_WITH_TEXT );
        assertEquals( 1, found.size() );
        alert.findViewsWithText( found, run.getString( R.string.ok ), View.FIND_VIEWS_WITH_TEXT );
        found.get( 1 ).performClick();		// OK, found after the text
        RunScreensTest.runUntil( () -> shadowOf( run ).peekNextStartedActivity() != null );
        return RunScreensTest.follow( run ).get();
    }

    /** The value column of a result screen's table. */
    private static List<String> table( Activity result )
    {
        ViewGroup table = result.findViewById( R.id.resultTable );
        List<String> values = new ArrayList<String>();
        for ( int i = 0; i < table.getChildCount(); i++ )
            values.add( ( (TextView) ( (ViewGroup) table.getChildAt( i ) ).getChildAt( 1 ) ).getText().toString() );
        return values;
    }

    /** A file list screen: it opens a file of its list as the app's file list does. */
    public static class FileList extends ScreenOpener
    {
        void open( FileInfoList list, FileInfo info, Class<?> screen )
        {
            getBaseActivityResource().setMode( AppDefine.getModeWithFileCategory( list.getCategory() ) );
            startLoadFile( list, info, screen );
        }
    }

    /** The one result file saved in the category, opened from the file list: its screen shows the table as when saved. */
    private Activity loadedBack( int category, Activity saved ) throws Exception
    {
        FileInfoList list = FileInfoList.createFileInfoList( category );
        assertTrue( list.loadList( null, true ).isSucceed() );
        assertEquals( 1, list.getCount() );
        _app.setCurrentRunResult( null );
        FileList files = Robolectric.buildActivity( FileList.class ).setup().get();
        files.open( list, list.getFirstFileInfo(), saved.getClass() );
        RunScreensTest.runUntil( () -> shadowOf( files ).peekNextStartedActivity() != null );
        Activity loaded = RunScreensTest.follow( files ).get();
        assertEquals( table( saved ), table( loaded ) );
        return loaded;
    }

    @Test
    public void timeTrialRunsToTheGoalChosenOnTheMenuAndItsResultIsSavedAndLoadedBack() throws Exception
    {
        jp.co.altenor.bu01a.activities.mode.timetrialtest.MenuActivity menu =
            menu( jp.co.altenor.bu01a.activities.mode.timetrialtest.MenuActivity.class, 6 );
        // Goal type: distance, then its value down to the least; torque type: torque, at its default.
        assertNotNull( input( menu, 0, 1, 0 ) );
        assertNull( input( menu, -1, -1, -1 ) );
        input( menu, 1, 1, 0 );
        input( menu, -1, -1, 0 );
        Values values = ValueCenter.getDefault().getValuesWithMode( 6 );
        assertEquals( AppDefine.MIN_TIMETRIAL_DISTANCE, values.getDistanceValueSet().getValue() );
        assertEquals( 1, values.getTimeTrialTorqueTypeValueSet().getValue() );
        float kp = values.getTorqueValueSet().getValue();

        RunBaseActivity run = run( menu, jp.co.altenor.bu01a.activities.mode.timetrialtest.RunActivity.class );
        ArrayList<View> goal = new ArrayList<View>();
        run.findViewById( R.id.runEditor ).findViewsWithText( goal, AppDefine.MIN_TIMETRIAL_DISTANCE + run.getString( R.string.meter ), View.FIND_VIEWS_WITH_TEXT );
        assertEquals( 1, goal.size() );
        // The countdown ends in the set torque on the bicycle; 30 m (5 turns of 6 m) later the goal stops the run (8).
        RunScreensTest.runUntil( () -> BicycleStandIn.getTorque() == Math.round( CalcTool.convertKpToNm( kp ) * 100 ) );
        Activity result = result( run, 8 );

        // timeTrialResultTable: arrival time, arrival distance, total work, its rate, max and average rpm, max power, max torque
        List<String> shown = table( result );
        assertEquals( "30.0", shown.get( 1 ) );
        assertEquals( "120", shown.get( 4 ) );
        assertEquals( CalcTool.createPowerWithKpRpm( kp, 120 ), Float.parseFloat( shown.get( 6 ) ), 1f );
        assertEquals( kp, Float.parseFloat( shown.get( 7 ) ), 0.05f );
        loadedBack( AppDefine.FILE_CATEGORY_DATA_TIMETRIAL_TEST, result );
    }

    @Test
    public void wingateRunsTheSprintSetOnTheMenuAndItsResultIsSavedAndLoadedBack() throws Exception
    {
        jp.co.altenor.bu01a.activities.mode.wingatetest.MenuActivity menu =
            menu( jp.co.altenor.bu01a.activities.mode.wingatetest.MenuActivity.class, 5 );
        // Weight +1 step, torque ratio +1 step, time to its least (5 s).
        input( menu, 0, -1, 1 );
        input( menu, 1, -1, 1 );
        input( menu, 2, -1, -1 );
        Values values = ValueCenter.getDefault().getValuesWithMode( 5 );
        assertEquals( AppDefine.INIT_WEIGHT + 0.1f, values.getWeightValueSet().getValue(), 1e-4f );
        assertEquals( AppDefine.MIN_WINGATE_TIME, values.getTimeValueSet().getValue() );
        float kp = CalcTool.createKpWithWeightWattTorque( values.getWeightValueSet().getValue(), values.getWattTorqueValueSet().getValue() );

        RunBaseActivity run = run( menu, jp.co.altenor.bu01a.activities.mode.wingatetest.RunActivity.class );
        for ( String shown : new String[] { String.format( "%.1f", values.getWeightValueSet().getValue() ), String.format( "%.1f", kp ) } )
        {
            ArrayList<View> found = new ArrayList<View>();
            run.findViewById( R.id.runEditor ).findViewsWithText( found, shown, View.FIND_VIEWS_WITH_TEXT );
            assertFalse( shown, found.isEmpty() );
        }
        // After its starting ramp the bicycle holds the program's torque; the set time stops the run (6).
        RunScreensTest.runUntil( () -> Math.abs( BicycleStandIn.getTorque() - CalcTool.convertKpToNm( kp ) * 100 ) < 10 );
        Activity result = result( run, 6 );

        // wingateResultTable: weight, max power, per weight, its time, average power, per weight, max and average rpm
        List<String> shown = table( result );
        assertEquals( String.format( "%.1f", values.getWeightValueSet().getValue() ), shown.get( 0 ) );
        assertEquals( CalcTool.createPowerWithKpRpm( kp, 120 ), Float.parseFloat( shown.get( 1 ) ), 5f );
        assertEquals( "120", shown.get( 6 ) );
        // The power graph: the recorded 5 s, and one 5 s step whose max power is the table's.
        for ( Activity screen : new Activity[] { result, loadedBack( AppDefine.FILE_CATEGORY_DATA_WINGATE_TEST, result ) } )
        {
            GraphEnv graph = ( (GraphView) screen.findViewById( R.id.graphView ) ).getGraphEnv();
            assertEquals( 50, graph.getRevolutionDataList().getCount() );
            IGraphRowColumnDataSource steps = graph.getDataSource().getRowColumnDataSource();
            assertEquals( 1, steps.getRowCount() );
            assertEquals( Float.parseFloat( shown.get( 1 ) ), Float.parseFloat( steps.getValueAtIndex( 3, 0 ) ), 1f );
        }
    }
}
