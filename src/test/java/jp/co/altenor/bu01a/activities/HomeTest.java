package jp.co.altenor.bu01a.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.admin.MenuConfigActivity;
import jp.co.altenor.bu01a.activities.admin.MenuConfigAdapter;
import jp.co.altenor.bu01a.activities.admin.SleepSettingActivity;
import jp.co.altenor.bu01a.activities.base.RunScreensTest;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.activities.mode.SprintTestsTest;
import jp.co.altenor.bu01a.data.mode.ModeTool;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.BicycleStandIn;
import standin.MediaStandIn;

/** The home screen: its mode buttons, its language button and, on the first start, the storage it asks for and the preferences it loads from there. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private App _app;

    /** The tablet starts with the SD card and the USB memory in: a new StorageManager sees them mounted. */
    @Before
    public void insertMedia() throws Exception
    {
        _app = (App) RuntimeEnvironment.getApplication();
        ScreenOpener.insertMedia( _tmp.getRoot() );
    }

    @After
    public void unplug() throws Exception
    {
        if ( _app.getHardwareManager().getBicycleController() != null )
        {
            BicycleStandIn.unplug( _app );
            RunScreensTest.runUntil( () -> _app.getHardwareManager().getBicycleController() == null );
        }
    }

    /** Presses OK on the alert on top. */
    private static void ok( HomeActivity home )
    {
        ArrayList<View> found = new ArrayList<View>();
        SprintTestsTest.top( home ).getWindow().getDecorView().findViewsWithText( found, home.getString( R.string.ok ), View.FIND_VIEWS_WITH_TEXT );
        found.get( found.size() - 1 ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void homeShowsOneButtonPerEnabledModeInTheStoredOrderEachOpeningItsMode() throws Exception
    {
        // The admin put the modes in reverse order and disabled the wingate test (5).
        Preferences prefs = Preferences.getDefault();
        prefs.setMenuModeArray( new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 } );
        prefs.setModeEnabled( 5, false );
        assertTrue( StorageManager.getStorageManager().setSaveMediaUri( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );
        BicycleStandIn.plugIn( _app );
        HomeActivity home = Robolectric.buildActivity( HomeActivity.class ).setup().get();

        // Each mode's first screen, under activities.mode; result modes load their file list first.
        String[] first = { "torquecontrol.RunActivity", "wattcontrol.RunActivity", "hrcontrol.TypeMenuActivity",
            "customize.MenuActivity", "powertest.MenuActivity", null, "timetrialtest.MenuActivity", "intermittenttest.MenuActivity",
            "poweranalysis.MenuActivity", "interval.MenuActivity", "customize.MenuActivity", "physical_fitness.MenuActivity",
            "physical_fitness.MenuActivity" };
        RecyclerView grid = home.findViewById( R.id.recycler_view );
        assertEquals( 12, grid.getAdapter().getItemCount() );
        for ( int i = 0; i < 12; i++ )
        {
            int mode = ( i < 7 ) ? 12 - i : 11 - i;
            grid.scrollToPosition( i );
            shadowOf( Looper.getMainLooper() ).idle();
            grid.findViewHolderForAdapterPosition( i ).itemView.findViewById( R.id.image_item ).performClick();
            RunScreensTest.runUntil( () -> shadowOf( home ).peekNextStartedActivity() != null );
            Intent next = shadowOf( home ).getNextStartedActivity();
            assertEquals( "jp.co.altenor.bu01a.activities.mode." + first[mode], next.getComponent().getClassName() );
            assertEquals( mode, next.getIntExtra( "mode", 255 ) );
        }
    }

    /** The title of an admin screen opened now. */
    private static String title( Class<? extends Activity> screen )
    {
        return ( (TextView) ScreenOpener.open( screen, true, 255 ).get().findViewById( R.id.title ) ).getText().toString();
    }

    @Test
    public void theLanguageButtonSwitchesBetweenJapaneseAndEnglishAndTheScreensFollow()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        String[][] shown = { { "en", "Language", "Admin menu", "Sleep time" }, { "ja", "言語", "管理者メニュー", "休止時間の設定" } };
        // A screen opened before in Japanese.
        assertEquals( shown[1][3], title( SleepSettingActivity.class ) );
        for ( int i = 0; i < shown.length; i++ )
        {
            // The language choice lists Japanese, then English; a touch outside takes the choice.
            controller.get().findViewById( R.id.languageButton ).performClick();
            Dialog choice = SprintTestsTest.top( controller.get() );
            ( (ViewGroup) choice.findViewById( R.id.value ) ).getChildAt( 1 - i ).performClick();
            choice.cancel();
            shadowOf( Looper.getMainLooper() ).idle();
            assertEquals( shown[i][0], Preferences.getDefault().getCountryCode() );
            // Home is made again in that language, and the screens opened now show it.
            Activity home = controller.get();
            assertEquals( shown[i][1], ( (TextView) home.findViewById( R.id.languageButton ) ).getText().toString() );
            assertEquals( shown[i][2], ( (TextView) ( (ViewGroup) home.findViewById( R.id.bottomBar ) ).getChildAt( 0 ) ).getText().toString() );
            assertEquals( shown[i][3], title( SleepSettingActivity.class ) );
        }
    }

    /** True when the alert on top is the charging alert. */
    private static boolean charging( HomeActivity home )
    {
        Dialog top = SprintTestsTest.top( home );
        return top != null && home.getString( R.string.powerChargingAlertTitle ).equals( ( (TextView) top.findViewById( R.id.title ) ).getText().toString() );
    }

    @Test
    public void theChargingAlertShowsOnlyWhileHomeIsShown()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        Intent plugged = new Intent( Intent.ACTION_BATTERY_CHANGED ).putExtra( BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC );
        // The power is plugged in while a mode is over Home: nothing shows from Home.
        controller.pause().stop();
        _app.sendStickyBroadcast( plugged );
        assertFalse( charging( controller.get() ) );
        // Back on Home, the next report shows it.
        controller.restart().resume();
        _app.sendStickyBroadcast( plugged );
        assertTrue( charging( controller.get() ) );
    }

    @Test
    public void theAdminsNewMenuOrderShowsWhenHomeComesBack()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        RecyclerView grid = controller.get().findViewById( R.id.recycler_view );
        int[] defaults = ModeTool.createEnabledModeArray();
        controller.pause().stop();
        // The admin drags the first button to the third place; Home's first button is the second mode's.
        ScreenOpener.open( MenuConfigActivity.class, true, 255 ).get().saveModeTypes( 0, 2 );
        controller.restart().resume();
        shadowOf( Looper.getMainLooper() ).idle();
        ImageView first = grid.findViewHolderForAdapterPosition( 0 ).itemView.findViewById( R.id.image_item );
        assertEquals( ( (MenuConfigAdapter) grid.getAdapter() ).tempButtonDatas[defaults[1]]._imageResId, shadowOf( first.getDrawable() ).getCreatedFromResId() );
    }

    @Test
    public void onFirstStartHomeAsksForTheStorageAndLoadsThePreferencesSavedThereOnlyOnce() throws Exception
    {
        // A former installation saved its preferences on the SD card, in English; this tablet is new.
        Preferences prefs = Preferences.getDefault();
        assertTrue( StorageManager.getStorageManager().setSaveMediaUri( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );
        prefs.setSleepTime( 900 );
        prefs.setCountryCode( "en" );
        ScreenOpener saver = Robolectric.buildActivity( ScreenOpener.class ).setup().get();
        AsyncProgressFragment.createForSavePreferences( saver.getSupportFragmentManager() ).show( saver.getSupportFragmentManager(), null );
        RunScreensTest.runUntil( () -> !prefs.isSaveNeeded() );
        PreferenceManager.getDefaultSharedPreferences( _app ).edit().clear().commit();
        insertMedia();
        // Nor may it write the system settings yet.
        AppOpsManager appOps = _app.getSystemService( AppOpsManager.class );
        shadowOf( appOps ).setMode( AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), _app.getPackageName(), AppOpsManager.MODE_DEFAULT );
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        HomeActivity home = controller.get();

        // OK on each alert; the user allows writing the settings, grants the permissions (0: granted)
        // and picks the SD card in the document picker.
        ok( home );
        Intent settings = shadowOf( home ).getNextStartedActivityForResult().intent;
        assertEquals( Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction() );
        shadowOf( appOps ).setMode( AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), _app.getPackageName(), AppOpsManager.MODE_ALLOWED );
        shadowOf( home ).receiveResult( settings, Activity.RESULT_OK, null );
        ok( home );
        ShadowActivity.PermissionsRequest asked = shadowOf( home ).getLastRequestedPermission();
        shadowOf( _app ).grantPermissions( asked.requestedPermissions );
        home.onRequestPermissionsResult( asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length] );
        ok( home );
        Intent picker = shadowOf( home ).getNextStartedActivityForResult().intent;
        assertEquals( Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction() );
        shadowOf( home ).receiveResult( picker, Activity.RESULT_OK, new Intent().setData( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );

        RunScreensTest.runUntil( () -> prefs.isSavedPreferencesReflected() );
        assertEquals( 900, prefs.getSleepTime() );
        // The tablet sleeps after the loaded time.
        RunScreensTest.runUntil( () -> Settings.System.getInt( _app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0 ) == 900000 );
        assertEquals( MediaStandIn.treeUri( MediaStandIn.SD_CARD ), prefs.getDataWritingUri() );
        // Home is made again in the English that the copy brings.
        RunScreensTest.runUntil( () -> "Language".equals( ( (TextView) controller.get().findViewById( R.id.languageButton ) ).getText().toString() ) );

        // At the app's next start, with the language changed since, Home loads nothing.
        Preferences.initDefault( PreferenceManager.getDefaultSharedPreferences( _app ) ).setCountryCode( "ja" );
        assertNull( SprintTestsTest.top( Robolectric.buildActivity( HomeActivity.class ).setup().get() ) );
        assertEquals( "ja", Preferences.getDefault().getCountryCode() );
    }
}
