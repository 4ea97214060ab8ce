package com.telvorix.androidgamesdk.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvorix.androidgamesdk.service.GameLoadedListener;
import com.telvorix.androidgamesdk.service.GameService;

/**
 * 
 * Base Activity that binds to its GameService during onResume and unbinds
 * during onPause.
 * 
 * 
 */
public abstract class BaseGameActivity extends BaseActivity implements GameLoadedListener {

	private ServiceConnection serviceConnection;
	/**
	 * Non-null only between onServiceConnected and the next onPause.
	 */
	private GameService gameService;

	@Override
	protected void onResume() {
		super.onResume();
		// A new connection is made on every resume because onPause unbinds and drops the previous
		// one.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				gameService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				GameService.LocalBinder binder = (GameService.LocalBinder) service;
				gameService = binder.getService();
				gameService.addOnGameLoadedListener(BaseGameActivity.this);
			}
		};
		Intent serviceIntent = new Intent(this, getServiceClass());
		prepareIntent(serviceIntent);
		// A failed bind is fatal here rather than leaving the activity without a service.
		if (!bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			throw new UnsupportedOperationException("Error Binding to GameService.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		if (gameService != null) {
			// The listener is removed before the reference is dropped, so the service stops
			// calling back into a paused activity.
			gameService.removeOnGameLoadedListener(this);
		}
		gameService = null;
	}

	/**
	 * May return null: binding is asynchronous and the service is released in onPause.
	 */
	protected GameService getGameService() {
		return gameService;
	}

	/**
	 * @return The GameService class that this Activity binds with. Must be a
	 *         subclass of GameService!
	 */
	abstract protected Class<?> getServiceClass();

	/**
	 * Override this method to prepare the intent which will be used to bind to
	 * the GameService.
	 */
	protected void prepareIntent(Intent serviceIntent) {
	}
}
