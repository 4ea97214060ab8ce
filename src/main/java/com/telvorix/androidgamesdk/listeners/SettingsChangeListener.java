package com.telvorix.androidgamesdk.listeners;

/**
 * implement this to listen for when settings have changed
 */
public interface SettingsChangeListener {
}
