package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private ActivityController<GinRummyGameActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The system binds a fresh service for each resume once the last one let go: onBind with the activity's extras. */
    private static void newService(boolean aiMatch) {
        final Application app = RuntimeEnvironment.getApplication();
        final GinRummyGameService service = Robolectric.buildService(GinRummyGameService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GinRummyGameService.class),
                service.onBind(new Intent(app, GinRummyGameService.class).putExtra("aimatch", aiMatch)));
    }

    private GinRummyGame open(Intent intent, boolean aiMatch) {
        newService(aiMatch);
        screen = Robolectric.buildActivity(GinRummyGameActivity.class, intent.putExtra("continue", false)).setup();
        return game();
    }

    private GinRummyGame game() {
        return ReflectionHelpers.getField(screen.get(), "game");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 400 && !condition.getAsBoolean(); t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theNameDialogRenamesThePlayerAndSortCyclesItsOptions() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        screen.get().findViewById(R.id.gameName).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playerNameEdit)).setText("Alice");
        dialog.findViewById(R.id.menuButton).performClick();
        waitFor(() -> "Alice".equals(((TextView) screen.get().findViewById(R.id.gameName)).getText().toString()));
        assertEquals("Alice", GameSettings.getUsername(screen.get()));

        final View sort = screen.get().findViewById(R.id.sort);
        for (int option = 1; option <= 7; option++) {
            sort.performClick();
            assertEquals(option % 7, GameSettings.getIntPref(screen.get(), "pref_sort", -1));
            assertEquals(option % 7 != 6, GameSettings.getBooleanPref(screen.get(), "pref_autosort", false));
            assertNotNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAiMatchPlaysItselfAndItsSortButtonOpensTheSpeedBar() throws Exception {
        final GinRummyGame game = open(new Intent().putExtra("playAIMatch", true), true);
        assertTrue(game.isLocalGame());
        screen.get().findViewById(R.id.sort).performClick();
        final SeekBar speed = screen.get().findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, speed.getVisibility());
        speed.setProgress(100);
        waitFor(() -> game.getGameIndex() > 0);
    }
}
