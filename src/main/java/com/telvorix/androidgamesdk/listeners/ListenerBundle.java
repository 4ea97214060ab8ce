/*
 * Groups the listeners for view updates, messages, settings and sound, plus a second view update
 * listener and a user interface reference, as public fields so they travel together.
 */
package com.telvorix.androidgamesdk.listeners;

import com.telvorix.androidgamesdk.UserInterface;

public final class ListenerBundle {
    public ViewUpdateListener viewUpdateListener;
    public ViewUpdateListener secondaryViewUpdateListener;
    public MessageListener messageListener;
    public SettingsChangeListener settingsChangeListener;
    public SoundListener soundListener;
    public UserInterface userInterface;
}
