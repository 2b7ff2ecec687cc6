/*
 * Opens each admin settings screen directly through ScreenOpener.open and checks what its controls
 * write: the music stream volume, the date and time strings, the home menu order, sleep time and
 * screen timeout, data settings in ValueCenter, the minimum-RPM switch and mode enablement.
 * Settings edited in a dialog go through input, which idles the main looper so the dialog fragment
 * is attached before it is fetched. tapRow clicks a list child by its visible index, and field
 * reads a private field by reflection where the screen keeps its result.
 */
package jp.co.altenor.bu01a.activities.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.AppEnvironment;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.data.mode.ModeDelegate;
import jp.co.altenor.bu01a.data.mode.ModeTool;
import jp.co.altenor.bu01a.data.value.ValueCenter;

@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest
{
    @Test
    public void soundVolumeIsChangedAndItsPreviewPlayed()
    {
        SoundSettingActivity screen = ScreenOpener.open( SoundSettingActivity.class, true, 255 ).get();
        AudioManager am = screen.getSystemService( AudioManager.class );
        int max = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        SeekBar bar = screen.findViewById( R.id.volumeSeekBar );
        // The seek bar's range is the stream's own maximum, so its progress is a count of volume
        // steps.
        assertEquals( max, bar.getMax() );

        // Calling start and stop tracking around setProgress reproduces a finger drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf( bar ).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch( bar );
        bar.setProgress( 2 );
        drag.onStopTrackingTouch( bar );

        assertEquals( 2, am.getStreamVolume( AudioManager.STREAM_MUSIC ) );
        assertTrue( shadowOf( App.getApp().getSoundManager().getSoundPool() ).wasResourcePlayed( R.raw.button01a ) );

        // Cancel goes back, keeping the volume.
        ScreenOpener.clickBottomBar( screen, 1 );
        assertTrue( screen.isFinishing() );
        assertEquals( 2, am.getStreamVolume( AudioManager.STREAM_MUSIC ) );
    }

    @Test
    public void dateAndTimePickedMakeTheDateCommand() throws Exception
    {
        DateTimeSettingActivity screen = ScreenOpener.open( DateTimeSettingActivity.class, true, 255 ).get();
        ( (DatePicker) screen.findViewById( R.id.datePicker ) ).updateDate( 2027, 0, 5 );
        TimePicker time = screen.findViewById( R.id.timePicker );
        time.setHour( 7 );
        // Hour 7 and minute 5 become "070500", with the seconds as "00".
        time.setMinute( 5 );

        assertEquals( "20270105", field( screen, "ymd" ) );
        assertEquals( "070500", field( screen, "hms" ) );

        // Minutes scrolled on past 59 carry the picker's hour with them; the command takes the hour shown.
        time.setMinute( 59 );
        // The minute NumberPicker is the platform's internal child with id "minute", looked up
        // through the system resources.
        NumberPicker minutes = time.findViewById( Resources.getSystem().getIdentifier( "minute", "id", "android" ) );
        // setValueInternal with notify true fires the picker's change listener as a scroll would,
        // which is what moves the TimePicker's hour.
        Method scroll = NumberPicker.class.getDeclaredMethod( "setValueInternal", int.class, boolean.class );
        scroll.setAccessible( true );
        // 59 to 0 wraps forward, so hour 7 becomes 8 and the command reads "080000"; 0 back to 59
        // wraps backward to 7, giving "075900".
        scroll.invoke( minutes, 0, true );
        assertEquals( 8, time.getHour() );
        assertEquals( "080000", field( screen, "hms" ) );
        scroll.invoke( minutes, 59, true );
        assertEquals( "075900", field( screen, "hms" ) );
    }

    private static Object field( Object o, String name ) throws Exception
    {
        Field f = o.getClass().getDeclaredField( name );
        f.setAccessible( true );
        return f.get( o );
    }

    @Test
    public void homeMenuOrderIsChangedResetAndStored()
    {
        MenuConfigActivity screen = ScreenOpener.open( MenuConfigActivity.class, true, 255 ).get();
        int[] defaults = ModeTool.createEnabledModeArray();

        // A drag of the first button onto the third place.
        screen.saveModeTypes( 0, 2 );
        int[] moved = Preferences.getDefault().getMenuModeArray();
        assertEquals( defaults[1], moved[0] );
        assertEquals( defaults[2], moved[1] );
        assertEquals( defaults[0], moved[2] );

        ScreenOpener.clickBottomBar( screen, 0 );
        assertTrue( Arrays.equals( defaults, Preferences.getDefault().getMenuModeArray() ) );

        // A drag after the reset moves the reset order.
        screen.saveModeTypes( 0, 1 );
        assertEquals( defaults[1], Preferences.getDefault().getMenuModeArray()[0] );
        assertEquals( defaults[2], Preferences.getDefault().getMenuModeArray()[2] );
    }

    /** The input dialog shown on the screen. */
    private static DialogFragment input( FragmentActivity screen )
    {
        // Idling runs the pending fragment transaction; the first fragment is then taken as the
        // dialog, so this suits only screens showing one fragment.
        shadowOf( Looper.getMainLooper() ).idle();
        return (DialogFragment) screen.getSupportFragmentManager().getFragments().get( 0 );
    }

    private static void tapRow( FragmentActivity screen, int position )
    {
        ( (ListView) screen.findViewById( R.id.list ) ).getChildAt( position ).performClick();
    }

    @Test
    public void sleepTimeIsSetThroughItsNumericInputWithinItsRange()
    {
        SleepSettingActivity screen = ScreenOpener.open( SleepSettingActivity.class, true, 255 ).get();
        // 1740 s shows as 29 minutes in the input.
        Preferences.getDefault().setSleepTime( 1740 );
        // Home's storage chain found the system settings writable.
        AppEnvironment.getDefault().setWriteSettingPermissionGranted();

        // 29 min: +1 min reaches the maximum, where + is refused.
        tapRow( screen, 0 );
        View dialog = input( screen ).getDialog().getWindow().getDecorView();
        dialog.findViewById( R.id.plusButton ).performClick();
        // The button is looked up again after the click to read its new enabled state.
        View plus = dialog.findViewById( R.id.plusButton );
        assertFalse( plus.isEnabled() );
        // This click on the disabled button must not raise the value past 1800.
        plus.performClick();

        // A touch outside the button-less input accepts it.
        input( screen ).getDialog().cancel();
        // The cancel is handled through the looper, so it is idled before the stored value is
        // read.
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( 1800, Preferences.getDefault().getSleepTime() );
        TextView shown = ( (ListView) screen.findViewById( R.id.list ) ).getChildAt( 0 ).findViewById( R.id.value );
        assertEquals( "30", shown.getText().toString() );
        // The screen-off timeout is in milliseconds: 1800 s times 1000 is 1800000.
        assertEquals( 1800000, Settings.System.getInt( screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0 ) );
    }

    @Test
    public void dataSettingsAreStoredAndBackCancelsTheThresholdInput()
    {
        DataConfigActivity screen = ScreenOpener.open( DataConfigActivity.class, true, 255 ).get();
        ValueCenter center = ValueCenter.getDefault();
        int threshold = center.getRPMThresholdValueSet().getValue();

        tapRow( screen, 0 );
        input( screen ).getDialog().getWindow().getDecorView().findViewById( R.id.plusButton ).performClick();
        // A back-key release cancels this input without storing its change, unlike the cancel
        // below.
        input( screen ).getDialog().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( threshold, center.getRPMThresholdValueSet().getValue() );

        tapRow( screen, 0 );
        input( screen ).getDialog().getWindow().getDecorView().findViewById( R.id.plusButton ).performClick();
        input( screen ).getDialog().cancel();
        shadowOf( Looper.getMainLooper() ).idle();
        // dialog.cancel() here, as for sleep time, keeps the increase: one press of plus adds
        // exactly 1.
        assertEquals( threshold + 1, center.getRPMThresholdValueSet().getValue() );

        // The first save switch belongs to the first savable mode.
        View cell = ( (ListView) screen.findViewById( R.id.list ) ).getChildAt( 1 );
        CompoundButton save = cell.findViewById( R.id.switchView );
        boolean was = save.isChecked();
        save.performClick();
        boolean stored = false;
        // The first mode in createModeArray order whose bit is set in the mask 1544 is read, then
        // the loop breaks.
        for ( int mode : ModeTool.createModeArray() )
            if ( ( 1544 & ( 1 << mode ) ) != 0 ) { stored = center.getValuesWithMode( mode ).getSaveEnabledValueSet().getValue(); break; }
        // The switch's click flips the stored setting from the value shown before it.
        assertEquals( !was, stored );
    }

    @Test
    public void minimumRpmWarningIsSwitchedForItsMode()
    {
        MinimumRPMSettingActivity screen = ScreenOpener.open( MinimumRPMSettingActivity.class, true, 255 ).get();
        // The row's mode is found by matching its title to each mode delegate's title string; the
        // last match wins, and -1 stays if none matches.
        View cell = screen.getListView().getChildAt( 0 );
        String title = ( (TextView) cell.findViewById( R.id.title ) ).getText().toString();
        int mode = -1;
        for ( int m : ModeTool.createModeArray() )
            if ( screen.getString( ModeDelegate.getModeDelegate( m ).getTitleStringId() ).equals( title ) ) mode = m;
        boolean was = ValueCenter.getDefault().getValuesWithMode( mode ).getMinimumRPMEnabledValueSet().getValue();

        ( (CompoundButton) cell.findViewById( R.id.switchView ) ).performClick();
        assertEquals( !was, ValueCenter.getDefault().getValuesWithMode( mode ).getMinimumRPMEnabledValueSet().getValue() );
    }

    @Test
    public void modesAreSwitchedOffAndOn()
    {
        ModeEnableSettingActivity screen = ScreenOpener.open( ModeEnableSettingActivity.class, true, 255 ).get();
        // Row 0 is paired with the first existing mode delegate, and its checkbox starts checked.
        int mode = ModeTool.createExistsModeDelegateArray()[0].getMode();
        CheckBox check = ( (ListView) screen.findViewById( R.id.list ) ).getChildAt( 0 ).findViewById( R.id.check );
        assertTrue( check.isChecked() );

        check.performClick();
        // Each click writes to Preferences at once, with no confirming button.
        assertFalse( Preferences.getDefault().isModeExistsAndEnabled( mode ) );
        check.performClick();
        assertTrue( Preferences.getDefault().isModeExistsAndEnabled( mode ) );
    }
}
