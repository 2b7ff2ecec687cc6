/*
 * Drives the OCL menu screen under Robolectric through its three rows: ageing reset, shipment
 * inspection and model selection. The test seeds ageing time and roll count in the shared
 * Preferences, plugs in BicycleStandIn and enters the menu through AdminMenuTest.enter. It then
 * reads the preferences back after each action. The helpers tap a list row and return what top
 * reports, press a dialog button found by its integer tag, and check whether the top dialog's
 * window contains a string. The @After method unplugs the bicycle and waits until the hardware
 * manager has no controller, so the next test starts without this test's connection.
 */
package jp.co.altenor.bu01a.activities.ocl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.altenor.bu01a.activities.mode.SprintTestsTest.top;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.AdminMenuTest;
import jp.co.altenor.bu01a.activities.base.RunScreensTest;
import standin.BicycleStandIn;

@RunWith(RobolectricTestRunner.class)
public class OCLMenuTest
{
    /**
     * The application Robolectric created; its hardware manager is the one the screens use.
     */
    private final App _app = (App) RuntimeEnvironment.getApplication();

    @After
    public void unplug() throws Exception
    {
        BicycleStandIn.unplug( _app );
        RunScreensTest.runUntil( () -> _app.getHardwareManager().getBicycleController() == null );
    }

    /**
     * Clicks row `row` with a null view, passing the row as both position and id, then returns
     * whatever top reports for the menu afterwards.
     */
    private static Dialog tap( OCLMenuActivity menu, int row )
    {
        ( (ListView) menu.findViewById( R.id.list ) ).performItemClick( null, row, row );
        return top( menu );
    }

    private static void press( OCLMenuActivity menu, int button )
    {
        // Dialog buttons are found by an Integer tag equal to their index; here 0 cancels or
        // closes and 1 confirms.
        top( menu ).findViewById( R.id.inputButtonsFrame ).findViewWithTag( button ).performClick();
    }

    /** Whether the top dialog shows the text. */
    private static boolean shows( OCLMenuActivity menu, int textId )
    {
        ArrayList<View> found = new ArrayList<View>();
        // top is checked first; with no dialog the list stays empty and the result is false.
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        if ( top( menu ) != null ) top( menu ).getWindow().getDecorView().findViewsWithText( found, menu.getString( textId ), View.FIND_VIEWS_WITH_TEXT );
        return !found.isEmpty();
    }

    @Test
    public void theOCLMenuSetsTheModelResetsTheAgeingAndOpensShipmentInspection() throws Exception
    {
        Preferences prefs = Preferences.getDefault();
        // 90061000 ms is 25 h 1 min 1 s; any nonzero value lets the reset show.
        prefs.setAgeingTime( 90061000L );
        prefs.setRollCount( 1234 );
        BicycleStandIn.plugIn( _app );
        // The cast fails unless the admin entry with this password lands on the OCL menu.
        OCLMenuActivity menu = (OCLMenuActivity) AdminMenuTest.enter( "MASTER_PASSWORD" );

        // Ageing: cancel keeps the counters, OK resets and saves them.
        tap( menu, 0 );
        // Button 0 dismisses the confirmation, so the seeded 1234 must survive.
        press( menu, 0 );
        assertEquals( 1234, prefs.getRollCount() );
        tap( menu, 0 );
        press( menu, 1 );
        // The reset completes later, so the counters are checked only once the completion alert
        // with this title shows.
        RunScreensTest.runUntil( () -> shows( menu, R.string.alertResetedAgeingTitle ) );
        assertEquals( 0, prefs.getAgeingTime() );
        assertEquals( 0, prefs.getRollCount() );
        // false here shows the zeroed values were persisted, not only set in memory.
        assertFalse( prefs.isSaveNeeded() );
        // Closes the completion alert so the next tap reaches the menu list.
        press( menu, 0 );

        // Shipment inspection, after the bicycle's connection is checked.
        tap( menu, 1 );
        // Row 1 opens no dialog; it starts an activity once the connection check finishes, so the
        // test waits for a started intent.
        RunScreensTest.runUntil( () -> shadowOf( menu ).peekNextStartedActivity() != null );
        assertEquals( ShipmentInspectionActivity.class, RunScreensTest.follow( menu ).get().getClass() );
        assertNotNull( _app.getHardwareManager().getBicycleController() );

        // Model, back on the menu: the third chosen, a touch outside accepts; it holds from the next start.
        Dialog models = tap( menu, 2 );
        ( (ViewGroup) models.findViewById( R.id.value ) ).getChildAt( 2 ).performClick();
        // Cancelling, as a touch outside does, accepts the choice: an alert appears and the
        // preference holds 2.
        models.cancel();
        assertTrue( shows( menu, R.string.modelSelectedAlertMessage ) );
        assertEquals( 2, prefs.getModel() );
    }
}
