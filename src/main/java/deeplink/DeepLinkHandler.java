package deeplink;

import android.app.Activity;
import android.content.Intent;

public final class DeepLinkHandler {

    private DeepLinkHandler() {
    }

    /**
     * The app defines no deep link of its own beyond the upgrade link, which its caller handles,
     * so no launch intent is consumed here.
     */
    public static boolean handleIntent(Activity activity, Intent intent) {
        return false;
    }
}
