/*
 * Enables the game and hints once the base constructor has set up error reporting.
 */
package com.telvorix.ginrummy;

import android.content.Context;

import com.telvorix.ginrummyandroid.BaseGinRummyConfig;

public class GinRummyConfig extends BaseGinRummyConfig {

    public GinRummyConfig(Context context) {
        super(context);
        setEnabled(true);
        setHintsEnabled(true);
    }
}
