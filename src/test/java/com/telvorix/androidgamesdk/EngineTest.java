/*
 * Robolectric tests of the engine's building blocks: card cloning with holder layout, the loop
 * thread's one-time start, and how the game service hands a loaded game to a listener registered
 * from another thread. They also cover the secondary view-update listener and the sound flag's
 * link to a shared preference. Each test builds its own objects, and tearDown stops the global
 * Koin context so none carries over.
 */
package com.telvorix.androidgamesdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvorix.androidgamesdk.listeners.ListenerBundle;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;
import com.telvorix.ginrummyandroid.GinRummyGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's own parts: cards, the loop thread, the game service, listeners and the sound flag. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * A GameService whose hooks do nothing, so load can put a game in through setGame without
     * bundle or file work.
     */
    private static class Service extends GameService {
        @Override protected void loadFromBundle(Bundle bundle) { }
        @Override protected void onGameReleased(AndroidGame game) { }
        @Override public void onGameControl(GameControl control) { }
        void load(AndroidGame game) { setGame(game); }
    }

    @Test
    public void aCardKeepsItsIndexAndItsCloneFollowsTheCloneHolder() {
        // Cards size themselves from the shared bitmap manager, so it gets a 320 by 480 screen
        // first.
        final AndroidBitmapManager bitmaps = GinRummyBitmapManager.getInstance();
        bitmaps.setWidth(320);
        bitmaps.setHeight(480);
        final AndroidCard card = new AndroidCard(0, 0, 27, bitmaps);
        assertEquals(27, card.getIndex());

        card.getChangeListener();
        final AndroidGameObject clone = card.clone();
        // The clone goes into a new holder. Moving the holder to left 50 with height 10 moves and
        // sizes the clone to match, while the original card stays at left 0, so clone and card
        // don't share bounds.
        final AndroidGameObjectHolder holder = new AndroidGameObjectHolder(1);
        holder.objects.add(clone);
        holder.setLeft(50);
        holder.setHeight(10);
        assertEquals(50, clone.bounds.left, 0);
        assertEquals(10, clone.bounds.height(), 0);
        assertEquals(0, card.bounds.left, 0);
    }

    @Test
    public void aStoppedLoopSaysItCannotStartAgain() throws Exception {
        // A loop whose step does nothing, so it runs until it is asked to stop.
        final AndroidThread loop = new AndroidThread() {
            @Override
            protected void step() { }
        };
        loop.startLoop();
        loop.requestStop();
        // The five-second join makes a loop that ignores the stop fail the assertion instead of
        // hanging the test.
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertThrows(IllegalThreadStateException.class, loop::startLoop);
        assertThrows(IllegalThreadStateException.class, loop::startLoop);
    }

    @Test
    public void aListenerAddedFromAnotherThreadWhileAGameLoadsHearsOfIt() throws Exception {
        // The loaded-listener runs inside setGame and starts a thread that registers a second
        // listener. It spins until that thread finishes or is BLOCKED behind the service. Either
        // way, the late listener must hear this same game exactly once.
        final Service service = new Service();
        final GinRummyGame game = new GinRummyGame();
        final List<AndroidGame> heard = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda hand the thread it starts back to the test.
        final Thread[] adder = new Thread[1];
        service.addOnGameLoadedListener(loaded -> {
            adder[0] = new Thread(() -> service.addOnGameLoadedListener(heard::add));
            adder[0].start();
            // until the other thread has added its listener, or waits for the service to let go
            while (adder[0].isAlive() && adder[0].getState() != Thread.State.BLOCKED) Thread.yield();
        });
        service.load(game);
        adder[0].join(5000);
        assertFalse(adder[0].isAlive());
        assertEquals(Collections.singletonList(game), heard);
    }

    @Test
    public void aSecondaryViewListenerHearsViewUpdates() {
        final GinRummyGame game = new GinRummyGame();
        final List<String> heard = new ArrayList<>();
        final ListenerBundle bundle = new ListenerBundle();
        // Only the secondary listener is set, and the call with id 1 and "quote" must reach it as
        // "1 quote".
        bundle.secondaryViewUpdateListener = (id, text) -> heard.add(id + " " + text);
        game.addListeners(bundle);
        game.notifyViewUpdate(1, "quote");
        assertEquals(Collections.singletonList("1 quote"), heard);
    }

    @Test
    public void soundKeepsItsFlagAndFollowsItsPreference() {
        final SoundManager sound = new SoundManager();
        sound.setEnabled(true);
        assertTrue(sound.isEnabled());

        // Once the sound manager is registered on the preference file under its key, writing false
        // and then true flips the flag each time. commit makes the write and its callback happen
        // before each assertion.
        sound.setSettingKey("pref_sound");
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("engine", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(sound);
        prefs.edit().putBoolean("pref_sound", false).commit();
        assertFalse(sound.isEnabled());
        prefs.edit().putBoolean("pref_sound", true).commit();
        assertTrue(sound.isEnabled());
    }
}
