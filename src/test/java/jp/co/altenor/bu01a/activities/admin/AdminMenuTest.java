/*
 * Reaches the admin menu through Home's first bottom-bar button and the password dialog, then
 * checks each menu row, the date and update rows, and the password change. setUp places media
 * under a temporary folder and selects the USB memory as the export target. unplug disconnects the
 * bicycle when one is connected and waits until the hardware manager reports none, so no
 * connection carries into the next test. The helpers build on one another: type fills and confirms
 * a dialog, enter uses it on Home and follows the started screen, and open taps a menu row and
 * follows its screen.
 */
package jp.co.altenor.bu01a.activities.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.altenor.bu01a.activities.mode.SprintTestsTest.top;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppDefine;
import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.HomeActivity;
import jp.co.altenor.bu01a.activities.base.RunScreensTest;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** The admin menu from Home's admin button and its password: each row's screen, the password change and the update package on the USB memory. */
@RunWith(RobolectricTestRunner.class)
public class AdminMenuTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private App _app;

    @Before
    public void setUp() throws Exception
    {
        _app = (App) RuntimeEnvironment.getApplication();
        ScreenOpener.insertMedia( _tmp.getRoot() );
        // The update row later looks for its package on this export target.
        assertTrue( StorageManager.getStorageManager().setExportMediaUri( MediaStandIn.treeUri( MediaStandIn.USB_MEMORY ) ) );
    }

    @After
    public void unplug() throws Exception
    {
        if ( _app.getHardwareManager().getBicycleController() != null ) BicycleStandIn.unplug( _app );
        RunScreensTest.runUntil( () -> _app.getHardwareManager().getBicycleController() == null );
    }

    /** Types the text into the password dialog and presses its OK. */
    public static void type( FragmentActivity screen, String text )
    {
        // The dialog is taken from top before typing, and its OK button is found by its label
        // text, not by id.
        Dialog dialog = top( screen );
        ( (EditText) dialog.findViewById( R.id.value ) ).setText( text );
        ArrayList<View> ok = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText( ok, screen.getString( R.string.inputCompletion ), View.FIND_VIEWS_WITH_TEXT );
        ok.get( 0 ).performClick();
        top( screen );
    }

    /** Home's admin button with the password; the screen it opens, or null. */
    public static Activity enter( String password ) throws Exception
    {
        HomeActivity home = Robolectric.buildActivity( HomeActivity.class ).setup().get();
        ScreenOpener.clickBottomBar( home, 0 );
        type( home, password );
        // peekNextStartedActivity leaves the intent queued so follow can still read it; when
        // nothing was started, as after a refused password, null is returned.
        return shadowOf( home ).peekNextStartedActivity() == null ? null : RunScreensTest.follow( home ).get();
    }

    /** Taps the row and waits for the screen that it opens. */
    private static Activity open( MenuActivity menu, int row ) throws Exception
    {
        tap( menu, row );
        // Waits until an intent is queued rather than reading it straight after the tap.
        RunScreensTest.runUntil( () -> shadowOf( menu ).peekNextStartedActivity() != null );
        return RunScreensTest.follow( menu ).get();
    }

    private static void tap( MenuActivity menu, int row )
    {
        ( (ListView) menu.findViewById( R.id.list ) ).performItemClick( null, row, row );
        top( menu );
    }

    private static void pressAlertButton( FragmentActivity screen, int index )
    {
        // Alert buttons are found by their tag, the boxed index, inside the buttons frame.
        top( screen ).findViewById( R.id.inputButtonsFrame ).findViewWithTag( index ).performClick();
        top( screen );
    }

    @Test
    public void theAdminMenuOpensEachScreenChangesThePasswordAndInstallsTheUpdate() throws Exception
    {
        BicycleStandIn.plugIn( _app );
        MenuActivity menu = (MenuActivity) enter( AppDefine.DEFAULT_THAT_NAME );
        // Twelve rows in menu order, and the list must have exactly this many; a null row is not
        // opened by the loop below.
        Class<?>[] screens = { ModeEnableSettingActivity.class, SleepSettingActivity.class, MaintenanceActivity.class,
                ProgramListMenuActivity.class, DataListMenuActivity.class, DataConfigActivity.class, MenuConfigActivity.class,
                MinimumRPMSettingActivity.class, null, SoundSettingActivity.class, null, TorqueFinisherSettingActivity.class };
        assertEquals( screens.length, ( (ListView) menu.findViewById( R.id.list ) ).getCount() );
        for ( int row = 0; row < screens.length; row++ )
            if ( screens[row] != null ) assertEquals( screens[row], open( menu, row ).getClass() );
        // The bicycle plugged in at the start is still connected after all the screens were
        // opened.
        assertNotNull( _app.getHardwareManager().getBicycleController() );

        // Here the system sets the date: the alert leads to its settings.
        tap( menu, MenuActivity.MENU_ID_DATETIME_SETTING );
        pressAlertButton( menu, 0 );
        assertEquals( Settings.ACTION_DATE_SETTINGS, shadowOf( menu ).getNextStartedActivity().getAction() );

        // Update, the app's permissions allowed: no package on the USB memory, then one.
        shadowOf( _app ).grantPermissions( AppEnvironment.getDefault().createManifestReqestPermissionsIfNeeded() );
        tap( menu, MenuActivity.MENU_ID_UPDATE );
        ArrayList<View> message = new ArrayList<View>();
        top( menu ).getWindow().getDecorView().findViewsWithText( message, menu.getString( R.string.adminUpdateNotExistsPackageAlertMessage ), View.FIND_VIEWS_WITH_TEXT );
        // With the folder empty the top dialog shows the missing-package message once, and its
        // first button closes it.
        assertEquals( 1, message.size() );
        pressAlertButton( menu, 0 );
        // An empty file named bu01.apk at the USB memory's root is enough for the second tap to
        // start the installer.
        assertTrue( new File( MediaStandIn.folder( MediaStandIn.USB_MEMORY ), "bu01.apk" ).createNewFile() );
        tap( menu, MenuActivity.MENU_ID_UPDATE );
        Intent install = shadowOf( menu ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, install.getAction() );
        assertEquals( "application/vnd.android.package-archive", install.getType() );
        // The document id is the USB memory's id joined to the file name with a colon, so the
        // intent points at the file just created.
        assertEquals( MediaStandIn.USB_MEMORY + ":bu01.apk", DocumentsContract.getDocumentId( install.getData() ) );

        // The bar's button: the new password typed twice.
        ScreenOpener.clickBottomBar( menu, 0 );
        type( menu, "1234" );
        type( menu, "1234" );
        // Two matching entries replace the stored password.
        assertEquals( "1234", Preferences.getDefault().getThatName() );
    }

    @Test
    public void aWrongPasswordOpensNothingAndAMismatchedRetypeKeepsIt() throws Exception
    {
        // "1234" is refused at Home, so nothing starts and enter returns null.
        assertNull( enter( "1234" ) );
        MenuActivity menu = (MenuActivity) enter( AppDefine.DEFAULT_THAT_NAME );
        ScreenOpener.clickBottomBar( menu, 0 );
        type( menu, "1234" );
        // A second entry that differs from the first leaves the default password stored.
        type( menu, "1235" );
        assertEquals( AppDefine.DEFAULT_THAT_NAME, Preferences.getDefault().getThatName() );
    }
}
