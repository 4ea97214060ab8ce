/*
 * Maps a billing error type to one of the app's string resources and shows it as a long toast. The
 * class holds no state and can't be instantiated.
 */
package com.telvorix.ginrummyandroid.iab;

import android.app.Activity;
import android.widget.Toast;

import com.telvorix.ginrummyandroid.R;

public final class IabUtils {

    private IabUtils() {
    }

    /**
     * Tells the user, in a toast, why the purchase did not go through.
     */
    public static void showError(Activity activity, InAppBilling.ErrorType errorType) {
        final int message;
        switch (errorType) {
            case PRODUCT_NOT_FOUND:
                message = R.string.iab_product_not_found;
                break;
            case INVALID_SIGNATURE:
                message = R.string.iab_invalid_signature;
                break;
            case ALREADY_OWNED:
                message = R.string.iab_already_owned;
                break;
            case CONNECTION_ERROR:
                message = R.string.iab_connection_error;
                break;
            // Any error type without its own case gets the generic purchase-error text. A null
            // errorType makes the switch throw before any toast is shown.
            default:
                message = R.string.iab_purchase_error;
                break;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
