/*
 * Process-wide holder for Firebase Analytics that sends events only if tracking was enabled when
 * initialize ran. initialize must run before getInstance, which otherwise returns null. When
 * tracking is off, the analytics field stays null and events are built but dropped.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingReporter {
    private static TrackingReporter instance;
    private FirebaseAnalytics analytics;

    private TrackingReporter(Context context) {
        if(!GameSettings.isTrackingDisabled(context)) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }
    public static void initialize(Context context) {
        instance = new TrackingReporter(context);
    }

    public static TrackingReporter getInstance() {
        return instance;
    }

    public void logEvent(String eventId) {
        logEventDetailed(eventId, null, null, 0);
    }

    private void logEventDetailed(String eventId, String idString, String idVal, double value) {
        Bundle params = new Bundle();
        // A zero value counts as absent, so the 0 passed by logEvent adds no value entry.
        if(value != 0) {
            params.putDouble("value", value);
        }
        if(idString != null) {
            // For SELECT_CONTENT, the pair goes under Firebase's content type and item id keys;
            // other events use idString itself as the parameter name.
            if(eventId.equals(FirebaseAnalytics.Event.SELECT_CONTENT)) {
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, idString);
                params.putString(FirebaseAnalytics.Param.ITEM_ID, idVal);
            }
            else {
                params.putString(idString, idVal);
            }
        }
        if(analytics != null) analytics.logEvent(eventId, params);
    }
}
