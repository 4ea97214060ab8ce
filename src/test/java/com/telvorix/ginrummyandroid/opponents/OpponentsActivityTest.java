/*
 * Robolectric tests for picking an opponent. The home screen's opponents button opens
 * OpponentsActivity, which shows a two-column grid of one full-width header and twelve opponent
 * rows with the first one marked. Tapping a row moves the marker, stores the tapped position
 * through GameSettings and brings up the rate dialog, and a newly built screen reads the stored
 * choice back. The avatar chooser shows the stored opponent and updates its name and rating labels
 * when an avatar is tapped.
 */
package com.telvorix.ginrummyandroid.opponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.activities.GameSettings;
import com.telvorix.ginrummyandroid.activities.GinRummyAIChooser;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.telvorix.ginrummyandroid.ai.AIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpponentsActivityTest {

    /**
     * Stops the global Koin context after each test, so the next test's activity setup does not
     * find one already started.
     */
    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * Measures and lays out the list at exactly 1000 by 20000 pixels so that every row down to
     * position 12 is bound; findViewHolderForAdapterPosition returns null for rows that have not
     * been laid out.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /**
     * Returns the text of the single row whose selected_image is visible, or null when no row is
     * marked. It starts at position 1 because position 0 is the header and has no marker.
     */
    private static String markedRow(RecyclerView list) {
        String marked = null;
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            final View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (row.findViewById(R.id.selected_image).getVisibility() == View.VISIBLE) {
                // A second visible marker fails the test here, because marked already holds the
                // first row's text.
                assertEquals(null, marked);
                marked = ((TextView) row.findViewById(R.id.text)).getText().toString();
            }
        }
        return marked;
    }

    @Test
    public void gridShowsTwelveOpponentsUnderTheHeaderWithTheFirstSelected() {
        final GinRummyActivity home = Robolectric.buildActivity(GinRummyActivity.class).setup().get();
        home.findViewById(R.id.buttonOpponents).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and then builds the screen from that same intent.
        final Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OpponentsActivity.class.getName(), open.getComponent().getClassName());

        final OpponentsActivity screen = Robolectric.buildActivity(OpponentsActivity.class, open).setup().get();
        // Runs work posted to the main looper, such as adapter loading, before the list is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = laidOut(screen.findViewById(R.id.opponents_list));
        final GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // The header at position 0 spans both columns.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        // 13 rows means the header plus twelve opponents.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.choose_opponent),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        final ImageView avatar = list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.image);
        assertNotNull(avatar.getDrawable());
        // With no stored choice, the first opponent, shown as "Noob - 900", is the one marked.
        assertEquals("Noob - 900", markedRow(list));
    }

    @Test
    public void tappingAnOpponentMovesTheMarkerStoresItForTheNextGameAndReachesTheRatePrompt() {
        final Context app = RuntimeEnvironment.getApplication();
        // A user past the rate prompt's launch and age thresholds.
        app.getSharedPreferences("ivory_sdk", Context.MODE_PRIVATE).edit()
                .putLong("APPLICATION_LaunchCount", 20).putLong("APPLICATION_FirstLaunchSTimestamp", 0).commit();
        // Installs a fake Play Store package, because the rate prompt is not shown on a device
        // that lacks it.
        final PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        final OpponentsActivity screen = Robolectric.buildActivity(OpponentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = laidOut(screen.findViewById(R.id.opponents_list));
        list.findViewHolderForAdapterPosition(7).itemView.performClick();
        // Lays the list out again so the rebound rows reflect the moved marker.
        laidOut(list);
        assertEquals("Tricky - 1500", markedRow(list));
        // The stored opponent number equals the tapped adapter position, 7, and AIFactory maps
        // that number to the AI named Tricky.
        assertEquals(7, GameSettings.getOpponent(app));
        assertEquals("Tricky", AIFactory.INSTANCE.createOpponentAi(GameSettings.getOpponent(app), null).getOpponentName());
        // The rate dialog is committed through posted work, so the looper must run before the
        // fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("RateAppDialogFragment"));

        // A fresh activity instance gets its marker only from the stored setting, which proves the
        // choice was saved.
        final OpponentsActivity reopened = Robolectric.buildActivity(OpponentsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tricky - 1500", markedRow(laidOut(reopened.findViewById(R.id.opponents_list))));
    }

    @Test
    public void avatarChooserShowsTheStoredAvatarAndFollowsATap() {
        final Context app = RuntimeEnvironment.getApplication();
        final Intent explicit = new Intent(app, GinRummyAIChooser.class);
        final GinRummyAIChooser chooser = Robolectric.buildActivity(GinRummyAIChooser.class, explicit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView name = chooser.findViewById(R.id.txtAIName);
        assertEquals("Noob", name.getText().toString());
        // The level label joins the level string, ": " and the AI's name string.
        assertEquals(chooser.getString(R.string.level) + ": " + chooser.getString(R.string.ai_don_name),
                ((TextView) chooser.findViewById(R.id.txtAILevel)).getText().toString());
        assertNotNull(((ImageView) chooser.findViewById(R.id.ivAvatar)).getDrawable());
        final RecyclerView avatars = chooser.findViewById(R.id.rvAvatarChooser);
        assertEquals(6, avatars.getAdapter().getItemCount());
        // Tapping avatar position 3 stores opponent 3, and the labels switch to Beginner and to
        // that opponent's rating from GameSettings.
        avatars.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, GameSettings.getOpponent(app));
        assertEquals("Beginner", name.getText().toString());
        assertEquals(chooser.getString(R.string.rating) + ": " + GameSettings.getPlayerRatingFor(app, "Beginner"),
                ((TextView) chooser.findViewById(R.id.txtAIRating)).getText().toString());
    }
}
