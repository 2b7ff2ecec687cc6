package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.MaintenanceActivity;
import standin.BicycleStandIn;
import standin.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest
{
    private final App _app = (App) RuntimeEnvironment.getApplication();
    private HeartRateSensorStandIn _sensor;

    // The bicycle's frames and the maintenance requests come on its thread in real time; the
    // sensor beats every half second.
    private void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        for ( int turn = 0; !condition.getAsBoolean() && System.currentTimeMillis() < end; turn++ )
        {
            if ( _sensor != null && turn % 50 == 0 ) _sensor.beat();
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
        assertTrue( condition.getAsBoolean() );
    }

    @After
    public void unplug() throws Exception
    {
        BicycleStandIn.unplug( _app );
        waitFor( () -> _app.getHardwareManager().getBicycleController() == null );
    }

    /** Taps the menu row and waits until the state window's value shows the text; OK closes it. */
    private void showsOnRow( MaintenanceActivity screen, int row, int valueId, String text ) throws InterruptedException
    {
        ListView menu = screen.findViewById( R.id.list );
        menu.performItemClick( menu.getChildAt( row ), row, row );
        View base = screen.findViewById( R.id.stateBase );
        assertEquals( View.VISIBLE, base.getVisibility() );
        TextView value = base.findViewById( valueId );
        waitFor( () -> text.equals( value.getText().toString() ) );
        base.findViewById( R.id.okButton ).performClick();
        assertEquals( View.INVISIBLE, base.getVisibility() );
    }

    @Test
    public void bicycleStateIsShownAsItReportsIt() throws Exception
    {
        // A paired sensor connected; heart-rate pulses on, as HRControlTest has them.
        shadowOf( BluetoothAdapter.getDefaultAdapter() ).setEnabled( true );
        _sensor = new HeartRateSensorStandIn( "Polar H10", "00:11:22:33:44:55", 90 );
        assertTrue( _app.getHeartRateManager().startConnectingDevice( _sensor.getDevice() ) );

        // The admin menu, with no bicycle yet, checks the connection and then opens maintenance.
        BicycleStandIn.plugIn( _app );
        ScreenOpener menu = Robolectric.buildActivity( ScreenOpener.class ).setup().get();
        menu.getBaseActivityResource().setAdmin();
        menu.setFinishToClass( MaintenanceActivity.class );
        menu.startHardwareCheckingConnection( false );
        waitFor( () -> shadowOf( menu ).peekNextStartedActivity() != null );
        Intent intent = shadowOf( menu ).getNextStartedActivity();
        MaintenanceActivity screen = Robolectric.buildActivity( MaintenanceActivity.class, intent ).setup().get();
        BicycleStandIn.setRpm( 60 );

        // Rows: heart rate, sensors, pedal, temperatures. The bicycle reports 25.0 degC for both
        // and both sensors connected; its pedal goes round 60 positions.
        showsOnRow( screen, 3, R.id.rotorTemperature, "25.0" );
        showsOnRow( screen, 3, R.id.staterTemperature, "25.0" );
        showsOnRow( screen, 1, R.id.weightMachineSensor, screen.getString( R.string.maintenanceSensorConnected ) );
        showsOnRow( screen, 1, R.id.pedalSensor, screen.getString( R.string.maintenanceSensorConnected ) );
        showsOnRow( screen, 0, R.id.heartRate, "90" );

        // The pedal's position shows while it goes round; when it stops, the controller's stopped
        // marker (the count, 60) shows no position.
        ListView rows = screen.findViewById( R.id.list );
        rows.performItemClick( rows.getChildAt( 2 ), 2, 2 );
        TextView position = screen.findViewById( R.id.pedalPosition );
        waitFor( () -> "30".equals( position.getText().toString() ) );
        BicycleStandIn.setRpm( 0 );
        waitFor( () -> "--".equals( position.getText().toString() ) );
    }
}
