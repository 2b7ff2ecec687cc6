package jp.co.altenor.bu01a.activities.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.altenor.bu01a.App;
import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.data.mode.ModeTool;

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
        assertEquals( max, bar.getMax() );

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
        time.setMinute( 5 );

        assertEquals( "20270105", field( screen, "ymd" ) );
        assertEquals( "070500", field( screen, "hms" ) );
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
    }
}
