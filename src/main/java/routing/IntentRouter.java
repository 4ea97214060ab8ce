package routing;

import android.app.Activity;
import android.content.Intent;

public final class IntentRouter {

    private IntentRouter() {
    }

    /**
     * The app routes no launch intent to another screen, so none is consumed here.
     */
    public static boolean route(Activity activity, Intent intent) {
        return false;
    }
}
