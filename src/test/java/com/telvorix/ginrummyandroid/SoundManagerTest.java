/*
 * Checks under Robolectric that a sound played through the shared sound manager creates exactly
 * one media player, starts it, and lets it go once its clip has run.
 */
package com.telvorix.ginrummyandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game's sounds: the app starts the sound manager. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @After
    public void tearDown() {
        // Stops the Koin container the application started, so the next test's application can
        // start its own.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aRandomClickLetsItsPlayerGoOnceItHasPlayed() {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 100 ms clip with no preparation delay, so playback can
        // start at once and complete after 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundManager.getInstance().setSoundEnabled(true);
        SoundManager.getInstance().playSound(7);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Advancing the main looper by 200 ms passes the end of the 100 ms clip, so the completion
        // runs and the player should reach END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
