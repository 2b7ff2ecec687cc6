/*
 * Drives the title screen frame by frame on a paused choreographer, checking the logo's alpha over
 * time and when Home is started. idle advances the main looper in 16 ms steps so animation frames
 * arrive one at a time, and opened reads and consumes the next started activity's class name, so
 * each check sees only starts since the previous one. The first screen runs its whole fade, while
 * the second is tapped during its fade-in.
 */
package jp.co.altenor.bu01a.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import jp.co.altenor.bu01a.R;

/** The start: the launcher's logo screen. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest
{
    // A frame at a time, as the display draws them.
    private static void idle( int ms )
    {
        // Rounds up to whole 16 ms frames: idle(500) runs 32 steps, 512 ms.
        for ( int t = 0; t < ms; t += 16 )
            shadowOf( Looper.getMainLooper() ).idleFor( 16, TimeUnit.MILLISECONDS );
    }

    private static String opened( TitleActivity title )
    {
        Intent intent = shadowOf( title ).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theLogoFadesInAndOutThenHomeOpensAndATapSkipsToHome()
    {
        // Frames come on the clock, as on the tablet, not all at once.
        ShadowChoreographer.setPaused( true );
        TitleActivity title = Robolectric.buildActivity( TitleActivity.class ).setup().get();
        View logo = title.findViewById( R.id.image0 );
        // Elapsed times add up: about 0.5 s mid fade-in, 1.5 s fully shown, 2.7 s mid fade-out,
        // 3.5 s gone with Home started.
        idle( 500 );
        assertTrue( logo.getAlpha() > 0.2f && logo.getAlpha() < 0.8f );
        idle( 1000 );
        assertEquals( 1f, logo.getAlpha(), 0.01f );
        assertNull( opened( title ) );
        idle( 1200 );
        assertTrue( logo.getAlpha() > 0.2f && logo.getAlpha() < 0.8f );
        assertNull( opened( title ) );
        idle( 800 );
        assertEquals( 0f, logo.getAlpha(), 0.01f );
        assertEquals( HomeActivity.class.getName(), opened( title ) );

        TitleActivity tapped = Robolectric.buildActivity( TitleActivity.class ).setup().get();
        idle( 500 );
        tapped.findViewById( R.id.intf ).performClick();
        assertEquals( HomeActivity.class.getName(), opened( tapped ) );
        idle( 4000 );
        assertNull( opened( tapped ) );
    }
}
