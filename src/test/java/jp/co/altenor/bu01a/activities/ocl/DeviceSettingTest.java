package jp.co.altenor.bu01a.activities.ocl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import standin.HeartRateSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest
{
    private static void tap( ListView list, int position )
    {
        // The position also serves as the row id. The row must be laid out, since getChildAt
        // returns only visible children.
        list.performItemClick( list.getChildAt( position ), position, position );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /** The device names the list shows. */
    private static List<String> shown( DeviceSettingActivity screen )
    {
        ListView list = screen.findViewById( R.id.deviceList );
        List<String> names = new ArrayList<String>();
        // Counts the adapter's items rather than the list's children, and builds each row view
        // anew with no view to reuse. Each row must be a TextView.
        for ( int i = 0; i < list.getAdapter().getCount(); i++ )
            names.add( ( (TextView) list.getAdapter().getView( i, null, list ) ).getText().toString() );
        return names;
    }

    /** Presses the button of the topmost alert that has the text. */
    private static void pressAlertButton( DeviceSettingActivity screen, String text )
    {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The last fragment is taken as the topmost alert, so it must be a DialogFragment whose
        // dialog is showing.
        View alert = ( (DialogFragment) fragments.get( fragments.size() - 1 ) ).getDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<View>();
        alert.findViewsWithText( found, text, View.FIND_VIEWS_WITH_TEXT );
        // The last match is pressed, so a message that also contains the text, laid out before the
        // buttons, is passed over.
        found.get( found.size() - 1 ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void sensorIsSearchedConnectedAndDisconnected()
    {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf( BluetoothAdapter.getDefaultAdapter() ).setEnabled( true );
        HeartRateSensorStandIn sensor = new HeartRateSensorStandIn( "Polar H10", "00:11:22:33:44:55", 90 );

        // Home's bottom bar opens the setting; search lists the sensor that answers.
        DeviceSettingActivity screen = ScreenOpener.open( DeviceSettingActivity.class, false, 255 ).get();
        ListView buttons = screen.findViewById( R.id.buttonList );
        // Row 1 is search, and it must show the device list.
        tap( buttons, 1 );
        assertEquals( View.VISIBLE, screen.findViewById( R.id.deviceListRoot ).getVisibility() );
        sensor.answerDiscovery( screen );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( List.of( "Polar H10" ), shown( screen ) );

        // Tapping it asks, and connect connects it.
        tap( screen.findViewById( R.id.deviceList ), 0 );
        pressAlertButton( screen, screen.getString( R.string.connect ) );
        assertEquals( sensor.getDevice(), app.getHeartRateManager().getConnectedDevice() );
        pressAlertButton( screen, screen.getString( R.string.ok ) );

        // The Back key, as the top bar's back, goes back to the menu; the connected list shows it, and tapping it disconnects.
        ScreenOpener.pressBackKey( screen );
        assertEquals( View.VISIBLE, buttons.getVisibility() );
        // Row 2 lists connected devices, which now hold the sensor.
        tap( buttons, 2 );
        assertEquals( List.of( "Polar H10" ), shown( screen ) );
        tap( screen.findViewById( R.id.deviceList ), 0 );
        // Tapping a connected device disconnects it with no alert to answer, and the list is left
        // empty.
        assertNull( app.getHeartRateManager().getConnectedDevice() );
        assertEquals( List.of(), shown( screen ) );
        // Back from the list to the menu, then out of the screen.
        ScreenOpener.pressBackKey( screen );
        assertFalse( screen.isFinishing() );
        ScreenOpener.pressBackKey( screen );
        assertTrue( screen.isFinishing() );
    }
}
