/*
 * Tests FirebaseModuleBridgeHelper and IvoryFirebaseMessagingService by calling their Java methods
 * by name, while the native callbacks append strings to the shared nativeCalls list. The first
 * test covers analytics consent gating, event-name and ad-parameter mapping, remote-config
 * defaults and failure callbacks, and a failed token fetch. The second sends a push through the
 * messaging service and checks the JSON handed to the native side and the notification posted for
 * the message event.
 */
package com.torverel.ivorysdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the platform's native core: it calls the bridge's Java methods as JNI does, by name, and
 * its native callbacks land in the shadows below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torverel.ivorysdk.firebase",
        shadows = {FirebaseBridgeTest.NativeBridge.class, FirebaseBridgeTest.NativePush.class})
public class FirebaseBridgeTest {

    // Static because Robolectric creates the shadow instances, and they all write here. It is
    // cleared in tearDown so each test starts empty.
    static final List<String> nativeCalls = new ArrayList<>();

    @Implements(FirebaseModuleBridgeHelper.class)
    public static class NativeBridge {
        @Implementation protected void OnGetTokenNative(String token) { nativeCalls.add("token " + token); }
        @Implementation protected void OnRemoteConfigApplied(boolean online) { nativeCalls.add("applied " + online); }
        @Implementation protected void OnRemoteConfigApplyFailed() { nativeCalls.add("apply failed"); }
        @Implementation protected void OnRemoteConfigDownloaded() { nativeCalls.add("downloaded"); }
        @Implementation protected void OnRemoteConfigDownloadFailed() { nativeCalls.add("download failed"); }
    }

    /** The core turns a received push into the platform's message event. */
    @Implements(IvoryFirebaseMessagingService.class)
    public static class NativePush {
        @Implementation protected void OnNewTokenNative(String token) { nativeCalls.add("new token " + token); }
        /**
         * Records the data and then does what the core would do with it, calling the private
         * Events.send with the message-received event, so the app's listener posts the
         * notification.
         */
        @Implementation protected void OnMessageReceived(String data) throws Exception {
            nativeCalls.add("message " + data);
            final Method send = Ivory_Java.Events.class.getDeclaredMethod("send", String.class, String.class);
            send.setAccessible(true);
            send.invoke(Ivory_Java.Instance.Events, Ivory_Java.SystemEvents.NOTIFICATIONS_MESSAGE_Received, data);
        }
    }

    private final FirebaseModuleBridgeHelper bridge = new FirebaseModuleBridgeHelper();

    @After
    public void tearDown() {
        GlobalContext.INSTANCE.stopKoin();
        nativeCalls.clear();
    }

    // Invokes the first declared method whose name and argument count match, so an overload with
    // the same count is picked in the order reflection returns the methods. It then idles the main
    // looper so that posted callbacks run before the caller asserts. Throws NoSuchMethodException
    // when nothing matches.
    private Object call(String name, Object... args) throws Exception {
        for (Method m : FirebaseModuleBridgeHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                final Object result = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    // Returns the messages logged under the FirebaseAnalytics tag and clears all of ShadowLog, so
    // each call sees only events logged since the previous call.
    private static List<String> analyticsLog() {
        final List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(l -> events.add(l.msg));
        ShadowLog.clear();
        return events;
    }

    @Test
    public void theCoreReachesAnalyticsConsentRemoteConfigAndMessaging() throws Exception {
        assertEquals(true, call("Analytics_Initialize"));
        // No performance consent yet: collection is off.
        call("LogEvent", "before_consent");
        // Without the Performance consent, the event never reaches the analytics log.
        assertEquals(Collections.emptyList(), analyticsLog());

        Ivory_Java.Instance.LoadConfig("{\"consents\":{\"Performance\":true}}");
        // Running the consent process with the loaded config switches collection on, and the
        // callback is a no-op.
        PlatformHelper.Instance.StartConsentProcess(done -> { });
        call("SetUserId", "u1");
        call("LogEvent", "level_up_with_a_name_longer_than_forty_chars", "{\"level\":3}");
        call("LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "{\"ad_value\":0.5,\"ad_mediator\":\"m\"}");
        call("LogTrackedEvent", "ad-click", "{}");
        final List<String> log = analyticsLog();
        // The name is cut to 40 characters, the JSON parameters become a bundle, and the user id
        // set before is logged with the event.
        assertEquals("level_up_with_a_name_longer_than_forty_c Bundle[{level=3}] user u1", log.get(0));
        assertTrue(log.get(1), log.get(1).startsWith("ad_impression Bundle[{"));
        // The impression event becomes ad_impression, with ad_value mapped to value and
        // ad_mediator mapped to ad_platform.
        assertTrue(log.get(1), log.get(1).contains("value=0.5") && log.get(1).contains("ad_platform=m"));
        // The hyphen in "ad-click" is logged as an underscore.
        assertTrue(log.get(2), log.get(2).startsWith("ad_click "));

        assertEquals(true, call("RemoteConfigs_Initialize", "no_defaults_here"));
        // Keys that are not present return the default passed in, and for strings an empty value.
        assertEquals(true, call("GetBooleanValue", "missing", true));
        assertEquals(7L, call("GetLongValue", "missing", 7L));
        assertEquals(2.5, call("GetDoubleValue", "missing", 2.5));
        assertEquals("", call("GetStringValue", "missing"));
        call("DownloadAndApplyRemoteConfig");
        call("ApplyCachedRemoteConfig");
        // These two calls yield these three callbacks, in this order.
        assertEquals(List.of("download failed", "apply failed", "applied false"), nativeCalls);

        assertEquals(true, call("Notifications_Initialize"));
        call("Notifications_GetToken");
        // A failed token fetch adds no native callback and is only logged under the Ivory tag.
        assertEquals(3, nativeCalls.size());
        assertTrue(ShadowLog.getLogsForTag("Ivory").stream().anyMatch(l -> l.msg.equals("Getting FCM registration token failed")));
    }

    @Test
    public void aPushIsHandedOnAndItsMessageEventPostsANotificationThatOpensTheHomeScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final IvoryFirebaseMessagingService service = Robolectric.buildService(IvoryFirebaseMessagingService.class).create().get();
        service.onNewToken("t1");
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"),
                new RemoteMessage.Notification("Your turn", "Come back", null, null, 2, null)));
        assertEquals("new token t1", nativeCalls.get(0));
        // Strips the "message " prefix that NativePush added, leaving the JSON the service built
        // from the push.
        final JSONObject json = new JSONObject(nativeCalls.get(1).substring("message ".length()));
        assertEquals("v", json.getJSONObject("data").getString("k"));
        assertEquals("Come back", json.getJSONObject("notification").getString("body"));
        // The count comes from the Notification's fifth constructor argument.
        assertEquals(2, json.getJSONObject("notification").getInt("notification_count"));

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        final Notification notification = posted.get(0);
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app, R.color.ivory_orange), notification.color);
        assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TITLE));
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GinRummyActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent starts GinRummyActivity directly rather than sending a broadcast.
        assertFalse(shadowOf(notification.contentIntent).isBroadcast());
    }
}
