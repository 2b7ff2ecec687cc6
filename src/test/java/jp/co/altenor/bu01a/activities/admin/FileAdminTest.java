/*
 * Exercises the admin file screens against files written to MediaStandIn's SD card and USB memory
 * folders under a temporary root: listing, sorting and opening programs, opening a saved result,
 * deleting, CSV export, bulk copy, and the operating status backup and restore. Files are created
 * through FileInfoList and the app's own program and aggregation classes, so the screens read what
 * the app itself writes. Background jobs are awaited with waitFor, which polls a supplier while
 * advancing the main looper, and alertButton and rows read the UI in forms that waitFor can poll.
 * Screens are reached either with ScreenOpener.open or by following the intent another screen
 * starts.
 */
package jp.co.altenor.bu01a.activities.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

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
import jp.co.altenor.bu01a.CalcTool;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.data.StopState;
import jp.co.altenor.bu01a.data.list.RevolutionDataList;
import jp.co.altenor.bu01a.data.list.TorqueDataList;
import jp.co.altenor.bu01a.data.program.data.SlantProgramData;
import jp.co.altenor.bu01a.data.program.list.ProgramDataList;
import jp.co.altenor.bu01a.file.content.ProgramFileContentResolver;
import jp.co.altenor.bu01a.file.info.FileInfoList;
import jp.co.altenor.bu01a.fragments.AsyncProgressFragment;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.MediaStandIn;

/**
 * The admin's file jobs on the stand-in SD card and USB memory: the program and data list menus, their file lists (open,
 * delete, export), bulk copy and the operating status screen. The menus and file lists are named by class name: they
 * build once the mode screens that the file list opens are in (until then those tests are skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class FileAdminTest
{
    /**
     * Program category saved by most tests here and expected under the Customize row.
     */
    private static final int CATEGORY = AppDefine.FILE_CATEGORY_PROGRAM_CUSTOMIZE;

    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private App _app;

    @Before
    public void setUp() throws Exception
    {
        _app = (App) RuntimeEnvironment.getApplication();
        ScreenOpener.insertMedia( _tmp.getRoot() );
        // Files are saved to the SD card and exported to the USB memory.
        assertTrue( StorageManager.getStorageManager().setSaveMediaUri( MediaStandIn.treeUri( MediaStandIn.SD_CARD ) ) );
        assertTrue( StorageManager.getStorageManager().setExportMediaUri( MediaStandIn.treeUri( MediaStandIn.USB_MEMORY ) ) );
    }

    private static <T> T waitFor( Supplier<T> value ) throws InterruptedException
    {
        // Polls for up to 8 s of wall time; on timeout the last value, null, is returned, so
        // callers wrap the result in assertNotNull.
        long end = System.currentTimeMillis() + 8000;
        T result;
        while ( ( result = value.get() ) == null && System.currentTimeMillis() < end )
        {
            // Each round advances the main looper by 100 ms of fake time and sleeps 10 ms of real
            // time, so work on other threads can progress between checks.
            shadowOf( Looper.getMainLooper() ).idleFor( 100, TimeUnit.MILLISECONDS );
            Thread.sleep( 10 );
        }
        return result;
    }

    /** The admin menu opens the menu. */
    private static Activity openMenu( Class<? extends Activity> menu )
    {
        return ScreenOpener.open( menu, true, 255 ).get();
    }

    /** Waits for the screen that the screen opens and starts it as the host does. */
    @SuppressWarnings( "unchecked" )
    private static Activity follow( Activity from ) throws Exception
    {
        // getNextStartedActivity consumes the intent, so a later follow sees only newer starts.
        Intent intent = waitFor( () -> shadowOf( from ).getNextStartedActivity() );
        // The class name is turned back into a class so the screen can be built with that same
        // intent and its extras.
        Class<? extends Activity> next = (Class<? extends Activity>) Class.forName( intent.getComponent().getClassName() );
        Activity screen = Robolectric.buildActivity( next, intent ).setup().get();
        // Idles once more so work posted during setup runs before the screen is returned.
        shadowOf( Looper.getMainLooper() ).idle();
        return screen;
    }

    /** Taps the menu row with the title. */
    private static void tapRow( Activity menu, String title )
    {
        ListView list = menu.findViewById( R.id.list );
        // Only laid-out children are searched, and every row whose text matches is clicked, with
        // no stop after the first.
        for ( int i = 0; i < list.getChildCount(); i++ )
            if ( ( (TextView) list.getChildAt( i ) ).getText().toString().equals( title ) )
                list.performItemClick( list.getChildAt( i ), i, i );
    }

    /** The file list screen's rows, each "name|label|date". */
    private static List<String> rows( Activity fileList )
    {
        ListView list = fileList.findViewById( R.id.list );
        List<String> rows = new ArrayList<String>();
        // Rows come in display order, so a sort can be checked by comparing these strings.
        for ( int i = 0; i < list.getChildCount(); i++ )
        {
            View row = list.getChildAt( i );
            rows.add( ( (TextView) row.findViewById( R.id.name ) ).getText() + "|" + ( (TextView) row.findViewById( R.id.label ) ).getText()
                    + "|" + ( (TextView) row.findViewById( R.id.date ) ).getText() );
        }
        return rows;
    }

    private static void check( Activity fileList, int row )
    {
        ListView list = fileList.findViewById( R.id.list );
        // row is a child index; the checkbox is clicked rather than the row, since clicking a row
        // opens its file.
        list.getChildAt( row ).findViewById( R.id.check ).performClick();
    }

    /** The top alert's button with the text, or null while none shows. */
    private static View alertButton( FragmentActivity screen, int textId )
    {
        // Idles first so a dialog shown by a pending transaction is attached.
        shadowOf( Looper.getMainLooper() ).idle();
        for ( Fragment f : screen.getSupportFragmentManager().getFragments() )
        {
            ArrayList<View> found = new ArrayList<View>();
            if ( f instanceof DialogFragment && ( (DialogFragment) f ).getDialog() != null )
                ( (DialogFragment) f ).getDialog().getWindow().getDecorView().findViewsWithText( found, screen.getString( textId ), View.FIND_VIEWS_WITH_TEXT );
            // Returns the last match in the first dialog that has any, passing over dialogs
            // without one.
            if ( !found.isEmpty() ) return found.get( found.size() - 1 );
        }
        return null;
    }

    /** Programs of the category saved on the SD card, one a name and label pair. */
    private static FileInfoList savePrograms( int category, String... nameAndLabel ) throws Exception
    {
        // loadList must succeed before files are appended.
        FileInfoList list = FileInfoList.createFileInfoList( category );
        assertTrue( list.loadList( null, true ).isSucceed() );
        // Arguments come in pairs: ("Customize_T001", "warm-up") saves one program with that name
        // and label.
        for ( int i = 0; i < nameAndLabel.length; i += 2 )
        {
            ProgramDataList program = ProgramDataList.create( category, 13.0f, 1500.0f );
            // Each program holds one SlantProgramData, whose 1.5 torque argument is read back
            // through getKPTorque after opening.
            program.addProgramData( SlantProgramData.create( program, 0, 60, 1.5f, false ) );
            assertTrue( list.appendFile( ProgramFileContentResolver.createForSave( program ), nameAndLabel[i], nameAndLabel[i + 1], 0 ).isSucceed() );
            // Spaces the saves 5 ms apart so their creation times differ.
            Thread.sleep( 5 );
        }
        return list;
    }

    private Activity customizeFileList() throws Exception
    {
        Activity menu = openMenu( ProgramListMenuActivity.class );
        tapRow( menu, menu.getString( R.string.modeTitleCustomize ) );
        return follow( menu );
    }

    @Test
    public void theProgramListMenuListsTheModesWithProgramsThenBulkCopy() throws Exception
    {
        Activity menu = openMenu( ProgramListMenuActivity.class );
        ListView list = menu.findViewById( R.id.list );
        List<String> titles = new ArrayList<String>();
        for ( int i = 0; i < list.getChildCount(); i++ ) titles.add( ( (TextView) list.getChildAt( i ) ).getText().toString() );
        // Three mode rows and then the bulk copy row, in this order.
        assertEquals( List.of( menu.getString( R.string.modeTitleCustomize ), menu.getString( R.string.modeTitlePowerTest ),
                menu.getString( R.string.modeTitleWattCustomize ), menu.getString( R.string.bulk_copy ) ), titles );
        tapRow( menu, menu.getString( R.string.bulk_copy ) );
        assertEquals( BulkCopyActivity.class.getName(), shadowOf( menu ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void programsAreListedSortedAndOneOpensInItsProgramScreen() throws Exception
    {
        // Saved out of name order: T002 first, then T001.
        FileInfoList saved = savePrograms( CATEGORY, "Customize_T002", "hill", "Customize_T001", "warm-up" );
        Activity fileList = customizeFileList();
        assertEquals( fileList.getString( R.string.modeTitleCustomize ), ( (TextView) fileList.findViewById( R.id.topBar ).findViewById( R.id.title ) ).getText().toString() );
        String date1 = saved.getFileInfoWithName( "Customize_T001" ).getCreationDateText();
        String date2 = saved.getFileInfoWithName( "Customize_T002" ).getCreationDateText();
        // The list starts in name order, each row with its label and creation date text.
        assertEquals( List.of( "Customize_T001|warm-up|" + date1, "Customize_T002|hill|" + date2 ), rows( fileList ) );

        // The date header sorts by creation.
        fileList.findViewById( R.id.dateSortButton ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        // T002, saved first, now comes first.
        assertEquals( "Customize_T002|hill|" + date2, rows( fileList ).get( 0 ) );

        ListView list = fileList.findViewById( R.id.list );
        // Opening a program sets the app's current file and program list as well as starting the
        // program screen.
        list.performItemClick( list.getChildAt( 0 ), 0, 0 );
        Intent program = waitFor( () -> shadowOf( fileList ).getNextStartedActivity() );
        assertEquals( "jp.co.altenor.bu01a.activities.mode.customize.ProgramActivity", program.getComponent().getClassName() );
        assertEquals( "Customize_T002", _app.getCurrentProgramFileInfo().getName() );
        assertEquals( 1.5f, _app.getCurrentProgramDataList().getProgramDataAtIndex( 0 ).getKPTorque(), 0f );
    }

    /** The table's rows, each "title|value|unit". */
    private static List<String> table( Activity result )
    {
        ViewGroup table = result.findViewById( R.id.resultTable );
        List<String> rows = new ArrayList<String>();
        for ( int i = 0; i < table.getChildCount(); i++ )
        {
            ViewGroup row = (ViewGroup) table.getChildAt( i );
            rows.add( ( (TextView) row.getChildAt( 0 ) ).getText() + "|" + ( (TextView) row.getChildAt( 1 ) ).getText() + "|" + ( (TextView) row.getChildAt( 2 ) ).getText() );
        }
        return rows;
    }

    @Test
    public void aResultOpensWithTheTableItWasSavedWith() throws Exception
    {
        Activity menu = openMenu( DataListMenuActivity.class );
        // A 10 s time trial at 2 kp, 60 rpm, aggregated and saved as its stop alert does.
        TorqueDataList torque = TorqueDataList.create( 1024, 100 );
        RevolutionDataList rev = RevolutionDataList.create( 1024, 100 );
        // 100 samples, one per 100 ms over 10000 ms, each 2 kp and 60 rpm converted to the lists'
        // stored forms.
        for ( int t = 0; t < 10000; t += 100 )
        {
            torque.addRecordingTorque( TorqueDataList.convertToRecordingTorque( 2.0f ) );
            rev.addShortRpm( CalcTool.convertIntRpmToShort( CalcTool.convertFloatRpmToInt( 60 ) ) );
        }
        // The current program list is cleared and the recorded lists are set on the app before the
        // aggregation starts.
        _app.setCurrentProgramDataList( null );
        _app.setCurrentTorqueDataList( torque );
        _app.setCurrentRevolutionDataList( rev );
        // The value 6 passed to StopState.create is also passed when ResultActivity is opened
        // below.
        AsyncProgressFragment saving = AsyncProgressFragment.createForAggregating( ( (FragmentActivity) menu ).getSupportFragmentManager(),
                StopState.create( AppDefine.MODE_TIME_TRIAL, 6 ), _app.getHardwareManager(),
                _app.setCurrentFileInfoList( AppDefine.FILE_CATEGORY_DATA_TIMETRIAL_TEST ), "trial", 0 );
        saving.show( ( (FragmentActivity) menu ).getSupportFragmentManager(), null );
        // getResultFileInfo stays null until the save finishes, which is what waitFor polls for.
        assertNotNull( waitFor( saving::getResultFileInfo ) );
        // The table of a ResultActivity opened straight after saving is the reference that the
        // file list's result must match.
        List<String> shown = table( ScreenOpener.open( jp.co.altenor.bu01a.activities.mode.timetrialtest.ResultActivity.class, false, 6 ).get() );

        tapRow( menu, menu.getString( R.string.modeTitleTimeTrialTest ) );
        Activity fileList = follow( menu );
        // The new file is first in the list, with the label "trial" given to the aggregation.
        assertEquals( saving.getResultFileInfo().getName() + "|trial|" + saving.getResultFileInfo().getCreationDateText(), rows( fileList ).get( 0 ) );
        ListView list = fileList.findViewById( R.id.list );
        list.performItemClick( list.getChildAt( 0 ), 0, 0 );
        Activity result = follow( fileList );
        assertEquals( jp.co.altenor.bu01a.activities.mode.timetrialtest.ResultActivity.class, result.getClass() );
        assertEquals( shown, table( result ) );
        assertEquals( saving.getResultFileInfo().getName(), _app.getCurrentResultFileInfo().getName() );
    }

    @Test
    public void aFileListBackAfterTheAppWasGoneShowsNoFilesAndOffersNoButtons()
    {
        // The App, started anew, holds no list when the screen comes back, and again when it returns to the screen.
        ViewGroup bar = ScreenOpener.open( ResultFileListActivity.class, true, 255 ).pause().stop().restart().start().resume().get().findViewById( R.id.bottomBar );
        assertFalse( bar.getChildAt( 0 ).isEnabled() || bar.getChildAt( 1 ).isEnabled() );
    }

    @Test
    public void checkedFilesAreDeletedAfterTheConfirmation() throws Exception
    {
        savePrograms( CATEGORY, "Customize_T001", "", "Customize_T002", "" );
        Activity fileList = customizeFileList();
        // Row 0, T001, is checked, and the first bar button's alert needs its delete button
        // pressed.
        check( fileList, 0 );
        ScreenOpener.clickBottomBar( fileList, 0 );
        alertButton( (FragmentActivity) fileList, R.string.delete ).performClick();

        // waitFor needs null for "not yet", so the one-row condition is mapped to true or null.
        assertNotNull( waitFor( () -> rows( fileList ).size() == 1 ? true : null ) );
        assertTrue( rows( fileList ).get( 0 ).startsWith( "Customize_T002|" ) );
        // A fresh FileInfoList read from the card confirms the delete reached storage, not just
        // the screen.
        FileInfoList reloaded = FileInfoList.createFileInfoList( CATEGORY );
        assertTrue( reloaded.loadList( null, true ).isSucceed() );
        assertNull( reloaded.getFileInfoWithName( "Customize_T001" ) );
        assertEquals( 1, reloaded.getCount() );
    }

    @Test
    public void checkedFilesAreExportedAsCsv() throws Exception
    {
        savePrograms( CATEGORY, "Customize_T001", "", "Customize_T002", "" );
        Activity fileList = customizeFileList();
        check( fileList, 0 );
        check( fileList, 1 );
        // The second bar button exports both checked rows.
        ScreenOpener.clickBottomBar( fileList, 1 );

        assertNotNull( waitFor( () -> alertButton( (FragmentActivity) fileList, R.string.exportSucceedAlertTitle ) ) );
        // Both programs go into one file in the OC_LABO folder.
        File[] csv = new File( MediaStandIn.folder( MediaStandIn.USB_MEMORY ), "OC_LABO" ).listFiles();
        assertEquals( 1, csv.length );
        String text = new String( Files.readAllBytes( csv[0].toPath() ), StandardCharsets.UTF_8 );
        // The CSV is UTF-8 with a byte order mark first, and each program's name starts a line.
        assertTrue( text.startsWith( "\uFEFFCustomize_T001," ) && text.contains( "\nCustomize_T002," ) );
    }

    @Test
    public void bulkCopyExportsAllProgramsImportsThemIntoTheProgramListAndWithNoneCopiedAlertsOnImport() throws Exception
    {
        BulkCopyActivity screen = ScreenOpener.open( BulkCopyActivity.class, true, 255 ).get();
        ListView rows = screen.findViewById( R.id.list );
        // Row 1 imports; with nothing exported yet, it alerts that the backup is missing.
        rows.performItemClick( rows.getChildAt( 1 ), 1, 1 );
        assertNotNull( alertButton( screen, R.string.backupProgramMissingAlertTitle ) );
        alertButton( screen, R.string.ok ).performClick();

        savePrograms( CATEGORY, "Customize_T001", "" );
        savePrograms( AppDefine.FILE_CATEGORY_PROGRAM_WATT_CUSTOMIZE, "Customize_W001", "" );
        // Row 0 exports; here one program is saved in each of two categories.
        rows.performItemClick( rows.getChildAt( 0 ), 0, 0 );
        assertNotNull( waitFor( () -> alertButton( screen, R.string.backupSucceedAlertTitle ) ) );
        File usb = new File( MediaStandIn.folder( MediaStandIn.USB_MEMORY ), "bu01" );
        // Each category's Program folder on the USB memory holds three entries after one program
        // was exported.
        assertEquals( 3, new File( usb, "Customize_T/Program" ).list().length );
        assertEquals( 3, new File( usb, "Customize_W/Program" ).list().length );

        // A program saved after the export and listed is gone after the import.
        alertButton( screen, R.string.ok ).performClick();
        savePrograms( CATEGORY, "Customize_T002", "" );
        assertEquals( 2, rows( customizeFileList() ).size() );
        rows.performItemClick( rows.getChildAt( 1 ), 1, 1 );
        // The import asks for confirmation first, and its OK starts it.
        alertButton( screen, R.string.ok ).performClick();
        assertNotNull( waitFor( () -> alertButton( screen, R.string.backupSucceedAlertTitle ) ) );
        // The import replaces the list with the exported set, so the count drops back to the one
        // program exported.
        assertEquals( 1, rows( customizeFileList() ).size() );
    }

    @Test
    public void operatingStatusOffersItsButtonsWhileTheUsbMemoryIsInButNotYetChosen() throws Exception
    {
        // insertMedia runs again on the same root after setUp selected both media.
        ScreenOpener.insertMedia( _tmp.getRoot() );
        ViewGroup bar = ScreenOpener.open( OperatingStatusActivity.class, true, 255 ).get().findViewById( R.id.bottomBar );
        assertTrue( bar.getChildAt( 0 ).isEnabled() && bar.getChildAt( 1 ).isEnabled() );
    }

    @Test
    public void operatingStatusShowsTheCountersAndBacksUpAndRestoresPreferences() throws Exception
    {
        Preferences prefs = Preferences.getDefault();
        // 90061000 ms is 1 day, 1 h, 1 min and 1 s, shown as "1:01:01:01".
        prefs.setAgeingTime( 90061000L );
        prefs.setRollCount( 1234 );
        OperatingStatusActivity screen = ScreenOpener.open( OperatingStatusActivity.class, true, 255 ).get();
        ListView list = screen.findViewById( R.id.list );
        assertEquals( "1:01:01:01", ( (TextView) list.getChildAt( 0 ).findViewById( R.id.value ) ).getText().toString() );
        // The roll count is formatted through the string resource with a long argument.
        assertEquals( screen.getString( R.string.maintenanceRollCount, 1234L ), ( (TextView) list.getChildAt( 1 ).findViewById( R.id.value ) ).getText().toString() );

        ScreenOpener.clickBottomBar( screen, 0 );
        assertNotNull( waitFor( () -> alertButton( screen, R.string.statusBackupSucceedAlertTitle ) ) );
        // The backup writes Prefs_json inside the USB memory's bu01 folder.
        assertTrue( new File( MediaStandIn.folder( MediaStandIn.USB_MEMORY ), "bu01/Prefs_json" ).exists() );

        // Changing the count after the backup makes the restore visible: 1 becomes 1234 again.
        prefs.setRollCount( 1 );
        ScreenOpener.clickBottomBar( screen, 1 );
        assertNotNull( waitFor( () -> alertButton( screen, R.string.statusRestoreSucceedAlertTitle ) ) );
        assertEquals( 1234, prefs.getRollCount() );
    }
}
