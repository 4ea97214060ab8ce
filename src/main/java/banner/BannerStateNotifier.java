/*
 * Keeps one subscription to the ads platform's banner and interstitial system events and passes
 * each event to the listeners registered at that moment. The first getInstance call builds the
 * instance, and its constructor subscribes to four platform events. Screens join and leave through
 * addListener and removeListener. post turns each event into one main-looper task that walks the
 * list.
 */
package banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torverel.ivorysdk.core.Ivory_Java;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared notifier that passes the ads platform's banner and interstitial events on to the
 * screens that listen.
 */
public final class BannerStateNotifier {

    /**
     * Callbacks sent from this class always arrive on the main thread, through post.
     */
    public interface BannerStateListener {
        void onInterstitialShown();
        void onBannerImpression();
        void onBannerLoadFailed();
        void onBannerLoaded();
        void onBannerShown();
        void onBannerHidden();
        void onRewardedClosed();
        void onRewardedLoaded();
        void onInterstitialClosed();
        void onInterstitialLoaded();
        void onBannerClicked();
    }

    private static BannerStateNotifier instance;

    private final CopyOnWriteArrayList<BannerStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private BannerStateNotifier() {
        final Ivory_Java.Events events = Ivory_Java.Instance.Events;
        events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_BANNER_Loaded, (event, data) -> post(l -> {
            l.onBannerLoaded();
            // A loaded banner is shown at once.
            l.onBannerShown();
        }));
        events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked,
                (event, data) -> post(BannerStateListener::onBannerImpression));
        events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Loaded,
                (event, data) -> post(BannerStateListener::onInterstitialLoaded));
        events.AddSystemEventListener(Ivory_Java.SystemEvents.ADS_INTERSTITIAL_Shown,
                (event, data) -> post(BannerStateListener::onInterstitialShown));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; a second instance would
     * subscribe again and deliver every event twice.
     */
    public static synchronized BannerStateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new BannerStateNotifier();
        }
        return instance;
    }

    public void addListener(BannerStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(BannerStateListener listener) {
        listeners.remove(listener);
    }

    private interface Call {
        void on(BannerStateListener listener);
    }

    /**
     * The list is read when the task runs, not when post is called, so a listener removed in
     * between is skipped. The copy-on-write iterator walks a snapshot, so a callback that adds or
     * removes listeners does not disturb the loop.
     */
    private void post(Call call) {
        mainThread.post(() -> {
            for (BannerStateListener listener : listeners) {
                call.on(listener);
            }
        });
    }
}
