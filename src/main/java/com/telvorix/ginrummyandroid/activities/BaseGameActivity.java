/*
 * Binds to a game service while the activity is in the foreground: onResume binds the class given
 * by getServiceClass, and onPause unbinds it. Once connected, the activity registers itself as the
 * service's game-loaded listener and getGameService returns the service; before the connection
 * arrives or after a pause it returns null.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telvorix.androidgamesdk.service.GameLoadedListener;
import com.telvorix.androidgamesdk.service.GameService;

public abstract class BaseGameActivity extends BaseActivity implements GameLoadedListener {

    private ServiceConnection serviceConnection;
    private GameService gameService;

    protected abstract Class<?> getServiceClass();

    /**
     * Override in subclass to configure a particular type of GameService
     * @param intent - intent to configure
     */
    protected void prepareIntent(Intent intent) {
    }

    protected GameService getGameService() {
        return gameService;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding and removing the listener together stop the paused activity from getting
        // game-loaded callbacks; both fields are nulled so the next onResume starts fresh.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (gameService != null) {
            gameService.removeOnGameLoadedListener(this);
        }
        gameService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                gameService = ((GameService.LocalBinder) service).getService();
                gameService.addOnGameLoadedListener(BaseGameActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                gameService = null;
            }

        };
        Intent intent = new Intent(this, getServiceClass());
        prepareIntent(intent);
        // BIND_AUTO_CREATE starts the service if needed; a false return means it cannot be bound,
        // and the activity closes instead of running without a service.
        if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e("BaseGameActivity", "Error Binding to GameService");
            finish();
        }
    }
}
