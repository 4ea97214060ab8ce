/*
 * Robolectric tests that walk from the home screen into the help menu, its three help pages and
 * the game screen, checking which activity each button or menu item starts and where the ad banner
 * sits. Each test builds activities through setup(), then idles the main looper so work posted
 * during start-up and by the ads layer runs. After that it reads the started intents from the
 * activity's shadow. Koin's global container is stopped after every test, because each test gets a
 * fresh application that starts it again.
 */
package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.opponents.OpponentsActivity;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.torverel.ivorysdk.core.Ivory_Java;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @After
    public void tearDown() {
        // Each test runs with a new application that starts Koin, so stopping it here keeps the
        // next start from meeting a container that is still running.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void eachHelpButtonOpensItsScreenOnlyAfterTheAdsCallback() {
        final GinRummyActivity home = Robolectric.buildActivity(GinRummyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.buttonHelp).performClick();
        final Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());

        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the intents started while the help screen was set up, so each
        // getNextStartedActivity in the loop sees only what its own button started.
        shadowOf(help).clearNextStartedActivities();
        // The menu itself gets no banner.
        assertEquals(1, ((ViewGroup) help.findViewById(android.R.id.content)).getChildCount());
        final int[] buttons = {R.id.buttonBasics, R.id.buttonGameTypes, R.id.buttonStrategies, R.id.buttonAIMatch};
        // This array runs parallel to buttons. Index 3, the AI match button, opens the game screen
        // rather than a help page.
        final Class<?>[] screens = {HelpBasics.class, HelpGameTypes.class, HelpStrategies.class, GinRummyGameActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            final TextView button = help.findViewById(buttons[i]);
            assertTrue(button.getText().length() > 0);
            button.performClick();
            // The click alone starts nothing. The screen opens only once the ads callback posted
            // to the main looper has run, during the idle below.
            assertNull(shadowOf(help).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            final Intent started = shadowOf(help).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only i == 3 carries playAIMatch set to true; the other screens fall back to the
            // false default.
            assertEquals(i == 3, started.getBooleanExtra("playAIMatch", false));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachHelpPageShowsItsTextAndTheAdBannerBelowIt() {
        final Class<?>[] pages = {HelpBasics.class, HelpGameTypes.class, HelpStrategies.class};
        final int[] texts = {R.string.help_basics_text, R.string.help_game_types_text, R.string.help_strategies_text};
        for (int i = 0; i < pages.length; i++) {
            final Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            final View ad = Ivory_Java.Instance.Ads.GetBannerView("mrec");
            // The banner's parent is the banner frame, and its grandparent is the page root, whose
            // first child is the scrolling text.
            final ScrollView scroll = (ScrollView) ((ViewGroup) ad.getParent().getParent()).getChildAt(0);
            final TextView text = (TextView) scroll.getChildAt(0);
            assertEquals(page.getString(texts[i]), text.getText().toString());
            assertSame(page.findViewById(R.id.bannerAdFrame), ad.getParent());
            if (i == 0) {
                // scrolled to its end, the text's last line lies above the ad
                scroll.scrollTo(0, text.getHeight());
                final int[] textAt = new int[2], adAt = new int[2];
                text.getLocationInWindow(textAt);
                ad.getLocationInWindow(adAt);
                // Compares window y positions: the text's bottom edge (top plus height) must not
                // pass the ad's top edge. The ad must also have been laid out with a height.
                assertTrue(ad.getHeight() > 0 && textAt[1] + text.getHeight() <= adAt[1]);
            }
        }
    }

    @Test
    public void theGameOpensHelpFromItsMenuAndOpponentsFromItsButton() {
        final Application app = RuntimeEnvironment.getApplication();
        final GinRummyGameService service = Robolectric.setupService(GinRummyGameService.class);
        // Makes bindService from the game screen receive the binder of the service created above,
        // so the screen can connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GinRummyGameService.class), service.onBind(new Intent()));
        final GinRummyGameActivity game = Robolectric.buildActivity(GinRummyGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(game).clearNextStartedActivities();
        // Calls the handler directly with a fake item instead of opening the options menu.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.paid_opponents_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OpponentsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
