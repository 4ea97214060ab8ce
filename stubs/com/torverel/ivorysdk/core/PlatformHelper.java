// Stand-in for the maker's platform SDK (Ivory) helper: knows the application and the current activity, and runs the consent step (there is no consent form).
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class PlatformHelper {
    public static final PlatformHelper Instance = new PlatformHelper();

    public interface ConsentProcessListener {
        void invoke(boolean completed);
    }

    private Application application;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private PlatformHelper() {
    }

    /** Learns the running application from the platform and follows its activities from then on. */
    public Application GetApplication() {
        Application current = currentApplication();
        if (current != null && current != application) {
            application = current;
            activity = new WeakReference<>(null);
            current.registerActivityLifecycleCallbacks(new ActivityTracker(current));
        }
        return application;
    }

    /** The activity created or resumed last, null once it is destroyed. */
    public Activity GetActivity() {
        GetApplication();
        return activity.get();
    }

    public void StartConsentProcess(ConsentProcessListener listener) {
        Ivory_Java.Instance.Consents.completeConsentProcess();
        listener.invoke(true);
    }

    public void LogWarningNative(String message) {
        Log.w("Ivory", message);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private final Application owner;

        ActivityTracker(Application owner) {
            this.owner = owner;
        }

        private void track(Activity a) {
            if (owner == application) activity = new WeakReference<>(a);
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            track(a);
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            track(a);
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (owner == application && activity.get() == a) activity = new WeakReference<>(null);
        }
    }
}
