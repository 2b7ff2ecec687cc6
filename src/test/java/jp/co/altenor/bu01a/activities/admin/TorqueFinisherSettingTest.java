/*
 * Opens TorqueFinisherSettingActivity through ScreenOpener, taps the first list row, presses plus
 * once in the dialog that opens, and cancels the dialog. It then checks the stored value in
 * ValueCenter for mode 3 and the text on that row. The top helper idles the main looper so pending
 * fragment changes take effect, then returns the dialog of the newest added DialogFragment.
 */
package jp.co.altenor.bu01a.activities.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.activities.base.ScreenOpener;
import jp.co.altenor.bu01a.data.value.ValueCenter;

@RunWith(RobolectricTestRunner.class)
public class TorqueFinisherSettingTest
{
    @Test
    public void risingTorqueEnteredIsStoredInTheModeValuesAndShownOnItsRow()
    {
        // The second and third arguments to open are the admin flag and the mode, as
        // BaseActivityTest checks with mode 7.
        TorqueFinisherSettingActivity screen = ScreenOpener.open( TorqueFinisherSettingActivity.class, true, 255 ).get();
        ListView list = screen.findViewById( R.id.list );
        // Three rows are expected, so the row indices used below stay in range.
        assertEquals( 3, list.getChildCount() );

        // The first row is the rising torque (0.5): tap it, +0.1 in its dialog.
        list.getChildAt( 0 ).performClick();
        // The dialog is looked up only after top idles the looper, which lets the fragment shown
        // by the click be committed.
        Dialog dialog = top( screen );
        dialog.findViewById( R.id.plusButton ).performClick();

        // The input has no OK button; a touch outside the dialog confirms it, as cancel() does.
        dialog.cancel();
        // After cancel, no added DialogFragment remains, so top returns null.
        assertNull( top( screen ) );

        // 0.5 + 0.1 = 0.6. The 1e-4 tolerance absorbs float rounding.
        assertEquals( 0.6f, ValueCenter.getDefault().getValuesWithMode( 3 ).getTorqueFinisherRisingTorqueValueSet().getValue(), 1e-4f );
        assertEquals( "0.6", ( (TextView) list.getChildAt( 0 ).findViewById( R.id.value ) ).getText().toString() );
    }

    /** The dialog shown last, or null when none is. */
    private static Dialog top( TorqueFinisherSettingActivity screen )
    {
        // Idling runs pending fragment transactions, so getFragments reflects the latest show or
        // dismiss.
        shadowOf( Looper.getMainLooper() ).idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The scan runs from the end of the list, so the most recently added dialog wins.
        // Fragments that are not added are skipped.
        for ( int i = fragments.size() - 1; i >= 0; i-- )
        {
            if ( fragments.get( i ) instanceof DialogFragment && fragments.get( i ).isAdded() )
                return ( (DialogFragment) fragments.get( i ) ).getDialog();
        }
        return null;
    }
}
