package jp.co.altenor.bu01a.activities.mode.hrcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.data.value.ValueCenter;
import jp.co.altenor.bu01a.hardware.HardwareManager;
import jp.co.altenor.bu01a.view.runeditor.heartrate.HeartRateEditor;
import jp.co.altenor.bu01a.view.state.StateTray;
import standin.BicycleStandIn;
import standin.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "jp.co.altenor.bu01a.countdown", "standin" })
public class HRControlTest
{
    private int _started = 999;
    private HeartRateSensorStandIn _sensor;

    // The bicycle's clock and the countdown's are Robolectric's: each turn moves them 100 ms on.
    // The countdown re-posts itself at once until it ends, so a turn runs a bounded number of tasks.
    private void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        for ( int turn = 0; !condition.getAsBoolean() && System.currentTimeMillis() < end; turn++ )
        {
            if ( _sensor != null && turn % 5 == 0 ) _sensor.beat();
            ShadowSystemClock.advanceBy( Duration.ofMillis( 100 ) );
            for ( int i = 0; i < 500 && !shadowOf( Looper.getMainLooper() ).isIdle(); i++ )
                shadowOf( Looper.getMainLooper() ).runOneTask();
            Thread.sleep( 10 );
        }
        assertTrue( condition.getAsBoolean() );
    }

    private static <T extends Activity> T next( Activity from, Class<T> screen )
    {
        return Robolectric.buildActivity( screen, shadowOf( from ).getNextStartedActivity() ).setup().get();
    }

    /** Taps the setup row, presses + in its input and confirms it with a touch outside. */
    private static void plusOnRow( SetupActivity setup, int row )
    {
        ( (ListView) setup.findViewById( R.id.list ) ).getChildAt( row ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        Dialog dialog = null;
        for ( Fragment f : setup.getSupportFragmentManager().getFragments() )
        {
            if ( f instanceof DialogFragment && f.isAdded() ) dialog = ( (DialogFragment) f ).getDialog();
        }
        dialog.findViewById( R.id.plusButton ).performClick();
        dialog.cancel();
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void dietRunLoadFollowsTheSensorsHeartRate() throws Exception
    {
        // Diet; age 40 -> 41 and intensity 60 -> 61 % of HRmax 179 give a target of 109 bpm.
        TypeMenuActivity menu = ScreenOpener.open( TypeMenuActivity.class, false, 2 ).get();
        ListView types = menu.findViewById( R.id.list );
        types.performItemClick( types.getChildAt( 1 ), 1, 1 );
        SetupActivity setup = next( menu, SetupActivity.class );
        plusOnRow( setup, 1 );
        plusOnRow( setup, 2 );
        assertEquals( "109", ( (TextView) setup.findViewById( R.id.heartRate ).findViewById( R.id.value ) ).getText().toString() );


        // The bicycle's receive times out after 10 s of its (real) time without data, so it is
        // connected, with the sensor paired, once the slow first screens are up.
        App app = (App) RuntimeEnvironment.getApplication();
        HardwareManager hm = app.getHardwareManager();
        BicycleStandIn.plugIn( app );
        hm.startCheckConnection( app, ( m, r ) -> _started = r, 3, true );
        waitFor( () -> _started != 999 );
        shadowOf( BluetoothAdapter.getDefaultAdapter() ).setEnabled( true );
        _sensor = new HeartRateSensorStandIn( "Polar H10", "00:11:22:33:44:55", 90 );
        assertTrue( app.getHeartRateManager().startConnectingDevice( _sensor.getDevice() ) );
        waitFor( () -> hm.getBicycleController().isBluetoothSensorConnected() );
        ScreenOpener.clickBottomBar( setup, 0 );
        RunActivity run = next( setup, RunActivity.class );
        BicycleStandIn.setRpm( 60 );
        ( (StateTray) run.findViewById( R.id.stateTray ) ).getStartButton().performClick();

        // Warm-up under the target: every 10 s the load steps 1/30 of the way to 109 bpm x 0.918 W/bpm
        // (gender 0, age 41), so 60 s gives 20 W.
        waitFor( () -> BicycleStandIn.getPower() == 20 );

        // The rate reaches the target: heart rate control starts at 80 % of the load, and as the
        // rate stays above the target its 20 s correction lowers the load again.
        _sensor.setRate( 120 );
        int[] last = { 20 };
        waitFor( () -> {
            int power = BicycleStandIn.getPower();
            last[0] = Math.max( last[0], power );
            return power < last[0];
        } );
        int entry = BicycleStandIn.getPower();
        assertEquals( 0.8f * last[0], entry, 1f );
        waitFor( () -> BicycleStandIn.getPower() < entry );

        // Holding + past the target's maximum (65 % of HRmax 179 = 116 bpm) is refused: the target stops there.
        HeartRateEditor editor = run.findViewById( R.id.runEditor );
        View plus = editor.findViewById( R.id.plusButton );
        plus.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0 ) );
        long until = SystemClock.uptimeMillis() + 3000;
        waitFor( () -> SystemClock.uptimeMillis() >= until );
        plus.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 0, 0, 0 ) );
        assertEquals( 116, ValueCenter.getDefault().getValuesWithMode( 2 ).getTargetHeartRateValueSet().getValue() );
        assertFalse( plus.isEnabled() );
    }
}
