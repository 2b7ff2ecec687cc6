package jp.co.altenor.bu01a.activities.mode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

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
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.activities.base.run.RunBaseActivity;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.data.value.Values;
import jp.co.altenor.bu01a.storage.StorageManager;
import jp.co.altenor.bu01a.view.state.StateTray;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** Time trial and wingate test driven from their menus to their run screens on the stand-in bicycle. */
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
        Field manager = StorageManager.class.getDeclaredField( "_storageManager" );
        manager.setAccessible( true );
        manager.set( null, null );
        MediaStandIn.install( _tmp.getRoot() );
        StorageManager.init( _app, true );
        MediaStandIn.mount( _app );
        assertTrue( StorageManager.getStorageManager().setSaveMediaUri( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );

        // The bicycle is connected and checked, as the home screen does before a mode starts.
        BicycleStandIn.plugIn( _app );
        int[] reason = { 999 };
        _app.getHardwareManager().startCheckConnection( _app, ( m, r ) -> reason[0] = r, 3, true );
        assertEquals( -1, (int) waitFor( () -> reason[0] != 999 ? reason[0] : null ) );
        BicycleStandIn.setRpm( 120 );
    }

    @After
    public void tearDown()
    {
        BicycleStandIn.unplug( _app );
    }

    /** Runs the looper on the countdown's clock while the bicycle's thread goes on in real time. */
    private static <T> T waitFor( Supplier<T> value ) throws InterruptedException
    {
        T result;
        for ( int i = 0; ( result = value.get() ) == null && i < 400; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idleFor( 100, TimeUnit.MILLISECONDS );
            Thread.sleep( 20 );
        }
        return result;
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

    private static <T extends Activity> T next( Activity from, Class<T> screen ) throws InterruptedException
    {
        Intent intent = waitFor( () -> shadowOf( from ).getNextStartedActivity() );
        assertEquals( screen.getName(), intent.getComponent().getClassName() );
        T shown = Robolectric.buildActivity( screen, intent ).setup().get();
        shadowOf( Looper.getMainLooper() ).idle();
        return shown;
    }

    @Test
    public void timeTrialGoalAndTorqueTypeChosenOnTheMenuDriveTheRun() throws Exception
    {
        jp.co.altenor.bu01a.activities.mode.timetrialtest.MenuActivity menu =
            ScreenOpener.open( jp.co.altenor.bu01a.activities.mode.timetrialtest.MenuActivity.class, false, 6 ).get();
        // Goal type: distance, then its value down to the least; torque type: torque, at its default.
        assertNotNull( input( menu, 0, 1, 0 ) );
        assertNull( input( menu, -1, -1, -1 ) );
        input( menu, 1, 1, 0 );
        input( menu, -1, -1, 0 );
        Values values = ValueCenter.getDefault().getValuesWithMode( 6 );
        assertEquals( AppDefine.MIN_TIMETRIAL_DISTANCE, values.getDistanceValueSet().getValue() );
        assertEquals( 1, values.getTimeTrialTorqueTypeValueSet().getValue() );

        ScreenOpener.clickBottomBar( menu, 0 );
        RunBaseActivity run = next( menu, jp.co.altenor.bu01a.activities.mode.timetrialtest.RunActivity.class );
        ArrayList<View> goal = new ArrayList<View>();
        run.findViewById( R.id.runEditor ).findViewsWithText( goal, AppDefine.MIN_TIMETRIAL_DISTANCE + run.getString( R.string.meter ), View.FIND_VIEWS_WITH_TEXT );
        assertEquals( 1, goal.size() );

        // Started, the countdown ends in the set torque on the bicycle.
        ( (StateTray) run.findViewById( R.id.stateTray ) ).getStartButton().performClick();
        int torque = Math.round( CalcTool.convertKpToNm( values.getTorqueValueSet().getValue() ) * 100 );
        assertNotNull( waitFor( () -> BicycleStandIn.getTorque() == torque ? true : null ) );
    }

    @Test
    public void wingateWeightAndTorqueRatioSetOnTheMenuShowOnTheRun() throws Exception
    {
        jp.co.altenor.bu01a.activities.mode.wingatetest.MenuActivity menu =
            ScreenOpener.open( jp.co.altenor.bu01a.activities.mode.wingatetest.MenuActivity.class, false, 5 ).get();
        // Weight +1 step, torque ratio +1 step.
        input( menu, 0, -1, 1 );
        input( menu, 1, -1, 1 );
        Values values = ValueCenter.getDefault().getValuesWithMode( 5 );
        assertEquals( AppDefine.INIT_WEIGHT + 0.1f, values.getWeightValueSet().getValue(), 1e-4f );

        ScreenOpener.clickBottomBar( menu, 0 );
        RunBaseActivity run = next( menu, jp.co.altenor.bu01a.activities.mode.wingatetest.RunActivity.class );
        for ( String shown : new String[] { String.format( "%.1f", values.getWeightValueSet().getValue() ),
            String.format( "%.1f", CalcTool.createKpWithWeightWattTorque( values.getWeightValueSet().getValue(), values.getWattTorqueValueSet().getValue() ) ) } )
        {
            ArrayList<View> found = new ArrayList<View>();
            run.findViewById( R.id.runEditor ).findViewsWithText( found, shown, View.FIND_VIEWS_WITH_TEXT );
            assertFalse( shown, found.isEmpty() );
        }
    }
}
