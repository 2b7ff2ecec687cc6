package jp.co.altenor.bu01a.activities.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.storage.StorageManager;
import standin.MediaStandIn;

/**
 * Test helper: a screen that opens another the way the app's screens do (BaseActivity.pushActivity,
 * with its mode and admin flag), then the host starts the Intent that was sent.
 */
public class ScreenOpener extends BaseActivity
{
    private static boolean _asAdmin;

    @Override public boolean isAdmin()
    {
        return _asAdmin || super.isAdmin();
    }

    public static <T extends Activity> ActivityController<T> open( Class<T> screen, boolean asAdmin, int mode )
    {
        _asAdmin = asAdmin;
        ScreenOpener opener = Robolectric.buildActivity( ScreenOpener.class ).setup().get();
        opener.getBaseActivityResource().setMode( mode );
        opener.pushActivity( screen );
        _asAdmin = false;
        Intent intent = shadowOf( opener ).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity( screen, intent ).setup();
        shadowOf( Looper.getMainLooper() ).idle();
        return controller;
    }

    /** The SD card and the USB memory put in, as folders under root: a new StorageManager sees them mounted. */
    public static void insertMedia( File root ) throws Exception
    {
        Field manager = StorageManager.class.getDeclaredField( "_storageManager" );
        manager.setAccessible( true );
        manager.set( null, null );
        MediaStandIn.install( root );
        StorageManager.init( RuntimeEnvironment.getApplication(), true );
        MediaStandIn.mount( RuntimeEnvironment.getApplication() );
    }

    /** Clicks the bottom bar's button at the index, as the user taps it. */
    public static void clickBottomBar( Activity screen, int index )
    {
        ( (ViewGroup) screen.findViewById( R.id.bottomBar ) ).getChildAt( index ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /** The tablet's Back key pressed on the screen. */
    public static void pressBackKey( Activity screen )
    {
        screen.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        screen.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
        shadowOf( Looper.getMainLooper() ).idle();
    }
}
