/*
 * Drives the game activity end to end under Robolectric. Each test registers a freshly created
 * game service for binding, builds the activity, then plays by dispatching touch events to the
 * game view. Because the game moves on its own thread, the tests wait with a polling loop that
 * also advances the main looper, where dialogs and toasts appear. Helpers read the activity's
 * private game field by reflection, rig the player's hand by swapping card objects between holders
 * under the game's lock, and commit preferences before the screen reads them. After each test the
 * screen is paused and Koin is stopped.
 */
package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.telvorix.ginrummyandroid.RatingCalc;
import com.telvorix.ginrummyandroid.RummyHand;
import com.telvorix.ginrummyandroid.ads.AdsManager;
import com.telvorix.ginrummyandroid.ads.IvoryHelper;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentLostDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;
import com.telvorix.ginrummyandroid.views.ScoreCardDialog;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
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

/**
 * Every run gets the same screen size and density, so the card bounds and drop points the drags
 * compute come from one layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameScreenTest {

    /**
     * Set by open, or directly by a test that builds the activity itself; it stays null if a test
     * never builds one, which tearDown checks.
     */
    private ActivityController<GinRummyGameActivity> screen;

    @After
    public void tearDown() {
        // Pausing saves the game to a file, as the save test shows, and it runs here while Koin is
        // still up.
        if (screen != null) screen.pause();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The system binds a fresh service for each resume once the last one let go: onBind with the activity's extras. */
    private static void newService(boolean aiMatch) {
        final Application app = RuntimeEnvironment.getApplication();
        final GinRummyGameService service = Robolectric.buildService(GinRummyGameService.class).create().get();
        // Robolectric hands this binder to any bindService call for the game service component, so
        // the activity connects to the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GinRummyGameService.class),
                service.onBind(new Intent(app, GinRummyGameService.class).putExtra("aimatch", aiMatch)));
    }

    private GinRummyGame open(Intent intent, boolean aiMatch) {
        newService(aiMatch);
        // With continue set to false the activity starts a fresh game. A test that builds the
        // activity without this extra gets the continue-or-new dialog instead.
        screen = Robolectric.buildActivity(GinRummyGameActivity.class, intent.putExtra("continue", false)).setup();
        return game();
    }

    /** The settings screen keeps the match type as a string. */
    private static void matchType(String type) {
        // commit writes synchronously, so the value is stored before the activity is built and
        // reads it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_matchtype", type).commit();
    }

    private static void pref(String key, boolean on) {
        // Same synchronous write as for the match type, for a boolean setting.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, on).commit();
    }

    /** Leaves the screen (to the settings, say) and comes back: the saved game is restored. */
    private GinRummyGame comeBack() {
        // The pause writes the save file; a new service must be registered before resume, because
        // the resumed activity binds again.
        screen.pause();
        newService(false);
        screen.resume();
        // Runs the work posted during resume, so the game field holds the restored game before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return game();
    }

    private GinRummyGame game() {
        // The activity replaces this object on a new game or a restore, so the tests compare
        // references taken before and after to see that a new game began.
        return ReflectionHelpers.getField(screen.get(), "game");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time, letting the game thread move on, then advances the
        // main looper by 50 ms. After 400 rounds, about 20 s, the final assertion fails. For
        // example, a condition that becomes true on the third round returns after about 150 ms.
        for (int t = 0; t < 400 && !condition.getAsBoolean(); t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AndroidGameObjectHolder holder(GinRummyGame game, int id) {
        // Returns null when no holder has the id.
        for (AndroidGameObjectHolder h : game.getGameObjects()) if (h.getId() == id) return h;
        return null;
    }

    /** Drags the topmost (last) card of a holder so that it lies a little below and right of the target's top left. */
    private void drag(GinRummyGame game, AndroidGameObjectHolder from, AndroidGameObjectHolder to) throws InterruptedException {
        // The grab point is the centre of the holder's last card. The drop point is 8 px right of
        // the target's horizontal centre and 8 px below its bottom edge. For example, a target at
        // left 100, width 60, top 500 and height 80 gives a drop at (138, 588).
        final AndroidGameObject card = from.objects.get(from.objects.size() - 1);
        final float x = card.getBounds().centerX(), y = card.getBounds().centerY();
        final float tx = to.left + to.getWidth() / 2f + 8, ty = to.top + to.getHeight() + 8;
        final View view = screen.get().findViewById(R.id.gameView);
        final long now = SystemClock.uptimeMillis();
        // All four events share one down and event time. The first move at the grab point lifts
        // the card before it travels.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        // The sleeps give the game thread time to take each event before the next one arrives.
        Thread.sleep(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, tx, ty, 0));
        Thread.sleep(300);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tx, ty, 0));
        Thread.sleep(500);
        // During a drag the lifted card sits in the holder at list position 5, as the touch test
        // shows, so its emptying means the card has been placed.
        waitFor(() -> game.getGameObjects().get(5).objects.isEmpty());
    }

    /** Gives the player these card ids (0-51, suit = id / 13) in this order, swapping them in from the other piles. */
    private static void rig(GinRummyGame game, int... ids) throws InterruptedException {
        // The hand is read once. Its holder object stays the same while its cards are swapped in
        // place.
        final GinRummyHand hand = game.getPlayerHand();
        // Gives the game thread time to finish what the last move started before the cards are
        // touched.
        Thread.sleep(500);
        // Each pass holds the game's lock. wait must be called inside it, and it releases the lock
        // so the game can run between passes.
        while (!holds(hand, ids)) synchronized (game) {
            for (int i = 0; i < ids.length; i++) {
                for (AndroidGameObjectHolder h : game.getGameObjects()) {
                    final int at = indexOf(h, ids[i]);
                    // A card not found anywhere, or already in its slot in the hand, is left
                    // alone. The hand is among the holders, so a wanted card elsewhere in the hand
                    // is swapped within it.
                    if (at < 0 || (h == hand && at == i)) continue;
                    final AndroidGameObject card = h.objects.get(at), mine = hand.objects.get(i);
                    mine.setTargetAngle(0f);
                    // The hand's card takes the wanted card's place and position, with its angle
                    // reset to 0. The wanted card moves into slot i. Both holders are marked
                    // dirty.
                    mine.setPosition(card.getBounds().left, card.getBounds().top);
                    h.objects.set(at, mine);
                    hand.objects.set(i, card);
                    h.markDirty();
                    break;
                }
            }
            hand.markDirty();
            // Lays the rigged hand out again so its cards are drawn in their new slots.
            hand.arrange(6);
            game.wait(1000); // a sort the game queued before may still reorder the hand: then rig again
        }
    }

    private static boolean holds(GinRummyHand hand, int... ids) {
        // Compares only the first ids.length slots; any cards after them are ignored.
        for (int i = 0; i < ids.length; i++) if (id(hand.objects.get(i)) != ids[i]) return false;
        return true;
    }

    private static int indexOf(AndroidGameObjectHolder h, int id) {
        for (int i = 0; i < h.objects.size(); i++) if (id(h.objects.get(i)) == id) return i;
        return -1;
    }

    private static int id(AndroidGameObject card) {
        // Ranks start at 1 in this formula: suit 1 with rank 5 gives 1 * 13 + 5 - 1 = 17.
        return ((AndroidCard) card).suit * 13 + ((AndroidCard) card).rank - 1;
    }

    /**
     * By the id formula: ranks 1 to 4 of suit 0, ranks 5 to 7 of suit 1, ranks 11 to 13 of suit 2,
     * then rank 13 of suit 3 last. Drag takes the last card, so discarding leaves the three runs
     * of 4, 3 and 3 cards.
     */
    private static final int[] GIN = {0, 1, 2, 3, 17, 18, 19, 36, 37, 38, 51};

    /**
     * After the deal the counts add up to 52: 10 in each hand, 1 face up and 31 in the stock. The
     * status text is the select_discard prompt, and the player's label ends with a score of 0.
     */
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

    /**
     * Before the touch, the face-up card is moved onto the stock's top card, so one point lies
     * over both piles. The checks that follow show that only one card is lifted: the drag holder
     * holds 1, and the two piles lose one card between them from 32 to 31. Releasing at the same
     * spot puts that card in the hand.
     */
    @Test
    public void aTouchWhereTheFaceUpCardGlidesOverTheStockLiftsOneCard() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final AndroidGameObjectHolder stock = holder(game, 3), faceUp = holder(game, 5);
        final AndroidGameObject top = stock.objects.get(stock.size() - 1);
        final float x = top.getBounds().centerX(), y = top.getBounds().centerY();
        // The position is changed under the game's lock, as the game thread may be moving cards.
        synchronized (game) {
            faceUp.objects.get(0).setPosition(top.getBounds().left, top.getBounds().top);
        }
        final View view = screen.get().findViewById(R.id.gameView);
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        waitFor(() -> !game.getGameObjects().get(5).objects.isEmpty());
        assertEquals(1, game.getGameObjects().get(5).size());
        assertEquals(31, stock.size() + faceUp.size());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> game.getGameObjects().get(5).objects.isEmpty() && game.getPlayerHand().size() == 11);
    }

    @Test
    public void whenTheStockRunsOutTheHandIsOverAndDealtAgain() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final AndroidGameObjectHolder stock = holder(game, 3);
        drag(game, stock, game.getPlayerHand());
        synchronized (game) {
            // After the draw the stock holds 30 cards. This keeps only the first 2, so the stock
            // runs out soon after the discard.
            stock.objects.subList(2, stock.objects.size()).clear();
            stock.size();
        }
        drag(game, game.getPlayerHand(), holder(game, 5));
        waitFor(() -> screen.get().getString(R.string.lack_of_stock).equals(ShadowToast.getTextOfLatestToast()));
        // A new deal refills the stock to at least 30. Who acts first decides whether it settles
        // in state 5 or 6.
        waitFor(() -> (game.getState() == 5 || game.getState() == 6) && stock.size() >= 30);
    }

    @Test
    public void knockAboveTenIsRefusedAndGinEndsASimpleMatchWithItsDialog() throws Exception {
        matchType("1");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        // Rank 9 is the only rank with three of these cards, and the deadwood test asserts that
        // scoreHand is above 10 for this same hand. The knock is refused with a toast, and the
        // player keeps all 11 cards in state 6.
        rig(game, 12, 24, 37, 49, 10, 22, 35, 47, 8, 21, 33);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.get().getString(R.string.knock_not_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(6, game.getState());
        assertEquals(11, game.getPlayerHand().size());

        // the database outlives a test: count what this match adds
        final AndroidData data = new AndroidData(RuntimeEnvironment.getApplication());
        // The database outlives each test, so the counts read before the gin must each rise by one
        // rather than reach fixed values.
        assertTrue(data.open());
        final int games = data.gameCount(0, Long.MAX_VALUE, -1), gins = data.handCountByResult(0, Long.MAX_VALUE, 1, false, -1);
        rig(game, GIN);
        // From 90, the 25 for gin takes the player's total past 100 at once. The assertion below
        // adds the opponent's deadwood.
        game.setPlayerScore(90);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameDialog);
        // gin: 25 and the opponent's deadwood
        assertEquals(115 + new RummyHand(game.getActiveOpponent().getHand()).getDeadwood(), game.getPlayerTotal());
        waitFor(() -> data.gameCount(0, Long.MAX_VALUE, -1) == games + 1
                && data.handCountByResult(0, Long.MAX_VALUE, 1, false, -1) == gins + 1);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // OK starts a new game object whose total is 0.
        waitFor(() -> game() != game && game().getState() == 5);
        assertEquals(0, game().getPlayerTotal());
    }

    /**
     * A score of -100 keeps the player below the game's end whatever the gin adds, so only the
     * hand ends. Examining the hand gives state 12 with the draw pile shown. Tapping the pile
     * brings back the end-of-hand dialog in state 9, and continue deals round 1 with the total
     * kept.
     */
    @Test
    public void aHandWonShowsItsDialogToExamineTheHandsThenContinueDealsTheNext() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        game.setPlayerScore(-100); // a gin with much deadwood against it would end the game
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfHandDialog);
        final int won = game.getPlayerTotal();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExamineHand).performClick();
        final View deal = screen.get().findViewById(R.id.drawPile);
        waitFor(() -> game.getState() == 12 && deal.getVisibility() == View.VISIBLE);
        deal.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfHandDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(9, game.getState()); // the hand's end, not the knock that led to it
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        waitFor(() -> game.getRoundIndex() == 1 && game.getState() == 6);
        assertEquals(won, game.getPlayerTotal());
    }

    /**
     * The tournament match type is stored as the string 2. The bonus dialog hides its home button,
     * and the round dialog leads to AI level 1, a new opponent name and a player total reset to 0.
     */
    @Test
    public void aTournamentRoundWonLeadsToTheNextOpponent() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        assertEquals("Noob", game.getActiveOpponent().getOpponentName());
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
        assertEquals("Novice", game.getActiveOpponent().getOpponentName());
        assertEquals(0, game.getPlayerTotal());
    }

    @Test
    public void aTournamentRoundLostOffersARematchAtTheSameLevel() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        // The opponent's first score entry of game 0 is set to 100. The gin then adds 25 plus at
        // most 100 to -100, which leaves the player below 100.
        game.getOpponentScores().get(0).get(0).score = 100;
        game.setPlayerScore(-100); // the gin (25 and up to 100 deadwood) leaves the player below 100
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameBonusDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentRematchDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_rematch).performClick();
        // The rematch moves to game index 1 and keeps AI level 0, with the opponent's total back
        // at 0.
        waitFor(() -> game.getGameIndex() == 1 && (game.getState() == 5 || game.getState() == 6));
        assertEquals(0, game.getAiLevel());
        assertEquals(0, game.getOpponentTotal());
    }

    @Test
    public void aGameLeftIsSavedAndComesBackWithItsOpponentPlaying() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        // The id of the card just drawn, which should still be last in the restored hand.
        final int top = id(game.getPlayerHand().objects.get(10));
        screen.pause();
        // The save lands in the application's files directory under this name.
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("savedgingame").exists());

        newService(false);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        final GinRummyGame restored = game();
        // Restoring builds a new game object rather than reusing the old one.
        assertNotSame(game, restored);
        waitFor(() -> restored.getState() == 6);
        assertEquals(11, restored.getPlayerHand().size());
        assertEquals(top, id(restored.getPlayerHand().objects.get(10)));
        // Discarding from the restored game and reaching state 5 or 9 shows that the opponent
        // plays on after the restore.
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
        // getNextStartedActivity consumes the intent, so the next peek waits for the settings
        // screen instead of seeing help again.
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.settings);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(GameSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.forfeit_menu_item);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreCardDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_continue).performClick();
        // Tapping the player's label opens the score card as well, not only the forfeit menu item.
        screen.get().findViewById(R.id.playerNameLabel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreCardDialog && ShadowDialog.getLatestDialog().isShowing());

        shadow.clickMenuItem(R.id.exit_menu_item);
        waitFor(() -> screen.get().isFinishing());
    }

    @Test
    public void comingBackOffersToContinueOrStartANewGame() throws Exception {
        newService(false);
        // Built without the continue extra, the activity offers a dialog with a new game button.
        // Pressing it replaces the game object.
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
            // Seven clicks visit 1 to 6 and then 0, so the value wraps after 6. Auto sort is off
            // only at option 6. For example, the seventh click stores 0 with auto sort on.
            assertEquals(option % 7, GameSettings.getIntPref(screen.get(), "pref_sort", -1));
            assertEquals(option % 7 != 6, GameSettings.getBooleanPref(screen.get(), "pref_autosort", false));
            assertNotNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAiMatchPlaysItselfAndItsSortButtonOpensTheSpeedBar() throws Exception {
        // The AI match flag is passed to both the service's bind intent and the activity's intent.
        final GinRummyGame game = open(new Intent().putExtra("playAIMatch", true), true);
        assertTrue(game.isLocalGame());
        screen.get().findViewById(R.id.sort).performClick();
        final SeekBar speed = screen.get().findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, speed.getVisibility());
        speed.setProgress(100);
        // With the speed bar at 100, the match plays on its own until its first game ends and the
        // game index passes 0.
        waitFor(() -> game.getGameIndex() > 0);
    }

    @Test
    public void passingTheFaceUpCardIsRefusedWithItsToastsUnlessTheSettingAllowsIt() throws Exception {
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final AndroidGameObjectHolder faceUp = holder(game, 5);
        // Dropping the face-up card back on its own pile is a pass. It is refused with a toast
        // while state 5 and the single card stay.
        drag(game, faceUp, faceUp);
        waitFor(() -> screen.get().getString(R.string.passing_not_allowed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, game.getState());
        assertEquals(1, faceUp.size());
        // taken into the hand, the same card may not be discarded back
        final int taken = id(faceUp.objects.get(0));
        drag(game, faceUp, game.getPlayerHand());
        waitFor(() -> game.getState() == 6);
        final int[] ids = new int[11];
        int n = 0;
        // The hand is rebuilt with every other card first and the taken card last, because drag
        // always takes the last card.
        for (AndroidGameObject card : game.getPlayerHand().objects) if (id(card) != taken) ids[n++] = id(card);
        ids[10] = taken;
        rig(game, ids);
        drag(game, game.getPlayerHand(), faceUp);
        waitFor(() -> screen.get().getString(R.string.passing_not_allowed_discard).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, game.getPlayerHand().size());
        assertEquals(6, game.getState());

        pref("pref_passing", true);
        // The passing setting is read when a game starts, so a new game is started through the
        // activity's private method.
        ReflectionHelpers.callInstanceMethod(screen.get(), "startNewGame");
        waitFor(() -> game() != game && game().getState() == 5);
        final GinRummyGame allowed = game();
        final AndroidGameObjectHolder pile = holder(allowed, 5);
        ShadowToast.reset();
        drag(allowed, pile, pile);
        // With passing allowed no toast appears, and the hand stays at 10 cards once the state
        // leaves 5.
        waitFor(() -> allowed.getState() != 5);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(10, allowed.getPlayerHand().size());
    }

    @Test
    public void theDeadwoodCountersAreHiddenWhenOffAndShowGreenAtTenOrLess() throws Exception {
        pref("pref_deadwood", false);
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        final TextView mine = screen.get().findViewById(R.id.playerDeadwoodIcon);
        // With the setting off, the counter is hidden and its text is empty.
        assertEquals(View.INVISIBLE, mine.getVisibility());
        assertEquals("", mine.getText().toString());

        pref("pref_deadwood", true);
        // The setting is read again on the way back, so the counter of the restored game becomes
        // visible.
        final GinRummyGame shown = comeBack();
        assertEquals(View.VISIBLE, mine.getVisibility());
        drag(shown, holder(shown, 3), shown.getPlayerHand());
        rig(shown, 12, 24, 37, 49, 10, 22, 35, 47, 8, 21, 33);
        // The waits below show that after action 1012 both counters show a score out of 10, the
        // player's being the rigged hand's score.
        shown.postActionId(1012);
        final TextView theirs = screen.get().findViewById(R.id.opponentDeadwoodIcon);
        final int high = shown.getPlayerHand().scoreHand();
        assertTrue(high > 10);
        waitFor(() -> mine.getText().toString().endsWith(": " + high + "/10") && theirs.getText().toString().endsWith("/10"));
        // Above 10 the player's text carries no colour span. With the gin hand at 10 or less, it
        // carries exactly one.
        assertEquals(0, ((Spanned) mine.getText()).getSpans(0, mine.length(), ForegroundColorSpan.class).length);
        rig(shown, GIN);
        shown.postActionId(1012);
        final int low = shown.getPlayerHand().scoreHand();
        assertTrue(low <= 10);
        waitFor(() -> mine.getText().toString().endsWith(": " + low + "/10"));
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void theLastTournamentLevelWonRecomputesTheRatingAndPlayAgainStartsOver() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        waitFor(() -> game.getState() == 5);
        // Setting the private level field to 11 makes this round the tournament's last.
        ReflectionHelpers.setField(game, "aiLevel", 11);
        // The expected rating is worked out before the match from the stored rating, the
        // opponent's strength, a scale of 32 and a win scored as 1. The stored rating changes once
        // the bonus dialog appears.
        final RatingCalc expected = new RatingCalc();
        expected.setScale(32f);
        expected.setRating(GameSettings.getPlayerRating(screen.get()));
        expected.addOpponentRating(game.getActiveOpponent().getStrength());
        expected.setActualScore(1f);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        game.setPlayerScore(90);
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameBonusDialog);
        assertEquals(expected.calculate(), GameSettings.getPlayerRating(screen.get()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_play_again).performClick();
        // Play again starts over at game index 1 with AI level 0.
        waitFor(() -> game.getGameIndex() == 1 && (game.getState() == 5 || game.getState() == 6));
        assertEquals(0, game.getAiLevel());
    }

    @Test
    public void aRematchLostShowsTheLostDialogWhoseHomeButtonEndsTheGame() throws Exception {
        matchType("2");
        final GinRummyGame game = open(new Intent(), false);
        for (int match = 0; match < 2; match++) {
            final int index = match;
            // the winner of the last hand gets the eleventh card
            waitFor(() -> game.getGameIndex() == index && (game.getState() == 5 || game.getState() == 6));
            // A game that settles in state 5 needs a draw first. In state 6 the player already
            // holds 11 cards.
            if (game.getState() == 5) drag(game, holder(game, 3), game.getPlayerHand());
            rig(game, GIN);
            // Opponent scores are kept per game index, so each pass sets the first entry of the
            // current game to 100 and leaves the player below 100.
            game.getOpponentScores().get(match).get(0).score = 100;
            game.setPlayerScore(-100);
            drag(game, game.getPlayerHand(), holder(game, 2));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfGameBonusDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
            // Only the first loss offers a rematch. The second loss leads to the lost dialog,
            // whose home button finishes the activity.
            if (match == 0) {
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentRematchDialog);
                ShadowDialog.getLatestDialog().findViewById(R.id.button_rematch).performClick();
            }
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfTournamentLostDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHome).performClick();
        waitFor(() -> screen.get().isFinishing());
    }

    @Test
    public void adsShowOnTheTableTheirButtonsAnswerUnpaidAndTheEndDialogTakesTheMrec() throws Exception {
        // Consent and module setup run before the activity opens, with a callback that returns
        // Unit.
        KoinJavaComponent.<IvoryHelper>get(IvoryHelper.class).requestConsentAndInitializeModules(() -> kotlin.Unit.INSTANCE);
        final GinRummyGame game = open(new Intent(), false);
        shadowOf(Looper.getMainLooper()).idle();
        final View ads = screen.get().findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner view sits inside a wrapper that the ad container holds.
        assertSame(ads, ((ViewGroup) Ivory_Java.Instance.Ads.GetBannerView("banner").getParent()).getParent());
        // The close button and the house ad both answer with the same product toast. Resetting the
        // toasts first makes each check see only its own toast.
        for (int button : new int[] {R.id.closeButton, R.id.houseAdView}) {
            ShadowToast.reset();
            ads.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.get().getString(R.string.iab_product_not_found), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(KoinJavaComponent.<AdsManager>get(AdsManager.class).isAdsEnabled());

        waitFor(() -> game.getState() == 5);
        drag(game, holder(game, 3), game.getPlayerHand());
        rig(game, GIN);
        game.setPlayerScore(-100); // a gin with much deadwood against it would end the game
        drag(game, game.getPlayerHand(), holder(game, 2));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EndOfHandDialog);
        final ViewGroup mrec = ShadowDialog.getLatestDialog().findViewById(R.id.mrecFrame);
        waitFor(() -> mrec.getVisibility() == View.VISIBLE);
        // The end-of-hand dialog takes the mrec banner as the first child of its frame.
        assertSame(Ivory_Java.Instance.Ads.GetBannerView("mrec"), mrec.getChildAt(0));
    }
}
