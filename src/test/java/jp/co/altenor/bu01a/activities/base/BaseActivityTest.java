/*
 * Robolectric tests of BaseActivity driven through ScreenOpener. One test checks that open hands
 * the screen its mode, admin flag and back class. The other runs the hardware connection check
 * twice, first with no bicycle and then with BicycleStandIn plugged in. waitFor polls a supplier
 * against the wall clock and idles the main looper between reads. shows searches every attached
 * fragment's dialog window for a string resource's text.
 */
package jp.co.altenor.bu01a.activities.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.SleepSettingActivity;
import standin.BicycleStandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest
{
    /**
     * Returns the last value read. That value is null when the 8000 ms run out, so callers assert
     * non-null to fail on timeout.
     */
    private static <T> T waitFor( Supplier<T> value ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 8000;
        T result;
        // The supplier is read before the deadline test, so at least one read always happens.
        while ( ( result = value.get() ) == null && System.currentTimeMillis() < end )
        {
            // Idling lets callbacks posted to the main looper by background work run; the 10 ms
            // sleep gives other threads time to progress.
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 10 );
        }
        return result;
    }

    private static boolean shows( BaseActivity screen, int textId )
    {
        shadowOf( Looper.getMainLooper() ).idle();
        // Each attached fragment is cast to DialogFragment and its dialog window is searched, so
        // every fragment present must be a dialog fragment with a dialog.
        for ( Fragment f : screen.getSupportFragmentManager().getFragments() )
        {
            ArrayList<View> found = new ArrayList<View>();
            ( (DialogFragment) f ).getDialog().getWindow().getDecorView().findViewsWithText( found, screen.getString( textId ), View.FIND_VIEWS_WITH_TEXT );
            if ( !found.isEmpty() ) return true;
        }
        return false;
    }

    @Test
    public void theOpenedScreenGetsTheModeTheAdminFlagAndItsParent()
    {
        ScreenOpener screen = ScreenOpener.open( ScreenOpener.class, true, 7 ).get();
        assertEquals( 7, screen.getBaseActivityResource().getMode() );
        assertTrue( screen.isAdmin() );
        // Here the back class is ScreenOpener itself.
        assertEquals( ScreenOpener.class, screen.getBackActivityClass() );

        // Opening with false gives a non-admin screen.
        assertFalse( ScreenOpener.open( ScreenOpener.class, false, 255 ).get().isAdmin() );
    }

    @Test
    public void hardwareCheckGoesOnWhenTheBicycleAnswersAndAlertsWhenItDoesNot() throws Exception
    {
        ScreenOpener screen = ScreenOpener.open( ScreenOpener.class, false, 255 ).get();
        // The class named here is the screen started once the check succeeds, as the intent
        // asserted below shows.
        screen.setFinishToClass( SleepSettingActivity.class );
        screen.startHardwareCheckingConnection( true );
        // The lambda maps false to null, so waitFor keeps polling until the hardware alert
        // appears.
        assertNotNull( waitFor( () -> shows( screen, R.string.hardwareAlertTitle ) ? true : null ) );
        // With no bicycle, no next screen is started.
        assertNull( shadowOf( screen ).getNextStartedActivity() );

        App app = (App) RuntimeEnvironment.getApplication();
        BicycleStandIn.plugIn( app );
        screen.startHardwareCheckingConnection( true );
        // While the check runs, the checking alert is shown.
        assertTrue( shows( screen, R.string.hardwareCheckingAlertTitle ) );
        Intent next = waitFor( () -> shadowOf( screen ).getNextStartedActivity() );
        assertEquals( SleepSettingActivity.class.getName(), next.getComponent().getClassName() );
        // Once the next screen has started, the checking alert is gone and the bicycle controller
        // exists.
        assertFalse( shows( screen, R.string.hardwareCheckingAlertTitle ) );
        assertNotNull( app.getHardwareManager().getBicycleController() );
        BicycleStandIn.unplug( app );
    }
}
