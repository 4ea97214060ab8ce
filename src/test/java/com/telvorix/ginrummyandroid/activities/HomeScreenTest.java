package com.telvorix.ginrummyandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.telvorix.ginrummy.GinRummyApp;
import com.telvorix.ginrummyandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void appStartsToTheHomeScreenWithItsFiveMenuButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GinRummyApp);
        final GinRummyApp app = (GinRummyApp) RuntimeEnvironment.getApplication();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GinRummyActivity.class.getName(), launch.getComponent().getClassName());

        final GinRummyActivity home = Robolectric.buildActivity(GinRummyActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.buttonPlay, R.id.buttonHelp, R.id.buttonOpponents, R.id.buttonSettings, R.id.buttonStats}) {
            final Button button = home.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getText().length() > 0);
        }
    }
}
