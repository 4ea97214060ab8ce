package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;
import com.telvorix.ginrummyandroid.views.ScoreCardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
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

    /** The settings screen keeps the match type as a string. */
    private static void matchType(String type) {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_matchtype", type).commit();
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

    private static AndroidGameObjectHolder holder(GinRummyGame game, int id) {
        for (AndroidGameObjectHolder h : game.getGameObjects()) if (h.getId() == id) return h;
        return null;
    }

    /** Drags the topmost (last) card of a holder so that it lies a little below and right of the target's top left. */
    private void drag(GinRummyGame game, AndroidGameObjectHolder from, AndroidGameObjectHolder to) throws InterruptedException {
        final AndroidGameObject card = from.objects.get(from.objects.size() - 1);
        final float x = card.getBounds().centerX(), y = card.getBounds().centerY();
        final float tx = to.left + to.getWidth() / 2f + 8, ty = to.top + to.getHeight() + 8;
        final View view = screen.get().findViewById(R.id.gameView);
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        Thread.sleep(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, tx, ty, 0));
        Thread.sleep(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tx, ty, 0));
        Thread.sleep(500);
        waitFor(() -> game.getGameObjects().get(5).objects.isEmpty());
    }

    /** Gives the player these card ids (0-51, suit = id / 13) in this order, swapping them in from the other piles. */
    private static void rig(GinRummyGame game, int... ids) throws InterruptedException {
        final GinRummyHand hand = game.getPlayerHand();
        Thread.sleep(500);
        while (!holds(hand, ids)) synchronized (game) {
            for (int i = 0; i < ids.length; i++) {
                for (AndroidGameObjectHolder h : game.getGameObjects()) {
                    final int at = indexOf(h, ids[i]);
                    if (at < 0 || (h == hand && at == i)) continue;
                    final AndroidGameObject card = h.objects.get(at), mine = hand.objects.get(i);
                    mine.setAngle2(0f);
                    mine.setPosition(card.getBounds().left, card.getBounds().top);
                    h.objects.set(at, mine);
                    hand.objects.set(i, card);
                    h.markDirty();
                    break;
                }
            }
            hand.markDirty();
            hand.arrange(6);
            game.wait(1000); // a sort the game queued before may still reorder the hand: then rig again
        }
    }

    private static boolean holds(GinRummyHand hand, int... ids) {
        for (int i = 0; i < ids.length; i++) if (id(hand.objects.get(i)) != ids[i]) return false;
        return true;
    }

    private static int indexOf(AndroidGameObjectHolder h, int id) {
        for (int i = 0; i < h.objects.size(); i++) if (id(h.objects.get(i)) == id) return i;
        return -1;
    }

    private static int id(AndroidGameObject card) {
        return ((AndroidCard) card).suit * 13 + ((AndroidCard) card).rank - 1;
    }

    private static final int[] GIN = {0, 1, 2, 3, 17, 18, 19, 36, 37, 38, 51};

    @Test
    public void dealThenDrawAndDiscardByTouchAndTheOpponentPlays() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final AndroidGameObjectHolder stock = holder(game, 3), faceUp = holder(game, 5);
        assertEquals(10, game.getPlayerHand().size());
        assertEquals(10, game.getActiveOpponent().getHand().size());
        assertEquals(1, faceUp.objects.size());
        assertEquals(31, stock.objects.size());
        final TextView status = screen.get().findViewById(R.id.statusText);
        assertEquals(screen.get().getString(R.string.select_discard), status.getText().toString());
        assertTrue(((TextView) screen.get().findViewById(R.id.playerNameLabel)).getText().toString().endsWith(": 0"));

        drag(game, stock, game.getPlayerHand());
        assertEquals(6, game.getState());
        assertEquals(11, game.getPlayerHand().size());
        final AndroidGameObject discard = game.getPlayerHand().objects.get(10);
        drag(game, game.getPlayerHand(), faceUp);
        // the opponent takes or draws and discards on its own thread, and it is the player's turn again
        waitFor(() -> game.getState() == 5 && faceUp.objects.get(faceUp.size() - 1) != discard || game.getState() == 9);
        assertEquals(10, game.getPlayerHand().size());
    }

    @Test
    public void whenTheStockRunsOutTheHandIsOverAndDealtAgain() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final AndroidGameObjectHolder stock = holder(game, 3);
        drag(game, stock, game.getPlayerHand());
        synchronized (game) {
            stock.objects.subList(2, stock.objects.size()).clear();
            stock.size();
        }
        drag(game, game.getPlayerHand(), holder(game, 5));
        waitFor(() -> screen.get().getString(R.string.lack_of_stock).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> (game.getState() == 5 || game.getState() == 6) && stock.size() >= 30);
    }

    @Test
    public void knockAboveTenIsRefusedAndGinEndsASimpleMatchWithItsDialog() throws Exception {
        matchType("1");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, 12, 24, 37, 49, 10, 22, 35, 47, 8, 21, 33);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.get().getString(R.string.knock_not_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(6, game.getState());
        assertEquals(11, game.getPlayerHand().size());

        // the database outlives a test: count what this match adds
        final AndroidData data = new AndroidData(RuntimeEnvironment.getApplication());
        assertTrue(data.open());
        final int games = data.gameCount(0, Long.MAX_VALUE, -1), gins = data.handCountByResult(0, Long.MAX_VALUE, 1, false, -1);
        rig(game, GIN);
        game.setPlayerScore(90);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameDialog);
        // gin: 25 and the opponent's deadwood
        assertEquals(115 + new RummyHand(game.getActiveOpponent().getHand()).getDeadwood(), game.getPlayerTotal());
        waitFor(() -> data.gameCount(0, Long.MAX_VALUE, -1) == games + 1
                && data.handCountByResult(0, Long.MAX_VALUE, 1, false, -1) == gins + 1);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> game() != game && game().getState() == 5);
        assertEquals(0, game().getPlayerTotal());
    }

    @Test
    public void aHandWonShowsItsDialogToExamineTheHandsThenContinueDealsTheNext() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfHandDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExamineHand).performClick();
        final View deal = screen.get().findViewById(R.id.drawPile);
        waitFor(() -> game.getState() == 12 && deal.getVisibility() == View.VISIBLE);
        deal.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfHandDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        waitFor(() -> game.getRoundIndex() == 1 && game.getState() == 6);
        assertTrue(game.getPlayerTotal() >= 25);
    }

    @Test
    public void aTournamentRoundWonLeadsToTheNextOpponent() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final Object first = game.getActiveOpponent();
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        game.setPlayerScore(90);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameBonusDialog);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentRoundDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        // the winner of the last hand gets the eleventh card and discards first
        waitFor(() -> game.getAiLevel() == 1 && game.getState() == 6);
        assertNotSame(first, game.getActiveOpponent());
        assertEquals(0, game.getPlayerTotal());
    }

    @Test
    public void aTournamentRoundLostOffersARematchAtTheSameLevel() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        game.getOpponentScores().get(0).get(0).score = 100;
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameBonusDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentRematchDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_rematch).performClick();
        waitFor(() -> game.getGameIndex() == 1 && (game.getState() == 5 || game.getState() == 6));
        assertEquals(0, game.getAiLevel());
        assertEquals(0, game.getOpponentTotal());
    }

    @Test
    public void aGameLeftIsSavedAndComesBackWithItsOpponentPlaying() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        final int top = id(game.getPlayerHand().objects.get(10));
        screen.pause();
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("savedgingame").exists());

        newService(false);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        final GinRummyGame restored = game();
        assertNotSame(game, restored);
        waitFor(() -> restored.getState() == 6);
        assertEquals(11, restored.getPlayerHand().size());
        assertEquals(top, id(restored.getPlayerHand().objects.get(10)));
        drag(restored, restored.getPlayerHand(), holder(restored, 5));
        waitFor(() -> restored.getState() == 5 || restored.getState() == 9);
    }

    @Test
    public void theMenuOpensHelpAndSettingsAndForfeitOrAScoreTapShowsTheScoreCard() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final ShadowActivity shadow = shadowOf(screen.get());
        shadow.clickMenuItem(R.id.help);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.settings);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(GameSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.forfeit_menu_item);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreCardDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        screen.get().findViewById(R.id.playerNameLabel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreCardDialog && ShadowDialog.getLatestDialog().isShowing());

        shadow.clickMenuItem(R.id.exit_menu_item);
        waitFor(() -> screen.get().isFinishing());
    }

    @Test
    public void comingBackOffersToContinueOrStartANewGame() throws Exception {
        newService(false);
        screen = Robolectric.buildActivity(GinRummyGameActivity.class).setup();
        final GinRummyGame first = game();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.newGameButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.newGameButton).performClick();
        waitFor(() -> game() != first && game().getState() == 5);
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
