/*
 * Plays sound effects from a background loop thread: callers queue integer keys with playSound,
 * and each loop step drains the queue and plays the matching preloaded SoundPool samples at a
 * volume scaled to the music stream. Key 7 instead plays one of two click clips through a one-shot
 * MediaPlayer on the caller's thread. init creates the single instance that getInstance returns,
 * and the instance follows the sound preference, dropping requests while sound is off. The queue
 * is shared by caller threads and the loop, so both sides lock it.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.telvorix.androidgamesdk.AndroidThread;
import com.telvorix.ginrummyandroid.activities.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Implements the sound manager and uses sound pool.
 */
public class SoundManager extends AndroidThread implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until init runs.
     */
    private static SoundManager instance;
    private Context context;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;
    private boolean soundEnabled;
    private final Queue<Integer> pendingSounds;

    private SoundManager(Context context) {
        super();
        setContext(context.getApplicationContext());
        setName("SoundManager");

        setSoundEnabled(GameSettings.isSoundOn(context));

        pendingSounds = new LinkedList<>();

        // Sounds load and the queue exists before startLoop, so the first step finds both ready.
        loadSounds();
        startLoop();

        // From here on, changes to the sound preference flip soundEnabled.
        GameSettings.registerPrefListener(context, this);
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new SoundManager(context);
    }

    /**
     * Creates a new MediaPlayer for each call and returns the resource id it chose.
     */
    private int playRandomClick() {
        Random r = new Random();
        ArrayList<Integer> soundList = new ArrayList<>();
        soundList.add(R.raw.grclick1);
        soundList.add(R.raw.grclick2);
        int index = r.nextInt(soundList.size());
        MediaPlayer mp = MediaPlayer.create(getContext(), soundList.get(index));
        float curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // E.g. music volume 6 of a maximum 15 plays at 0.4.
        float volume = curVol / maxVol;
        mp.setVolume(volume, volume);
        // Releases each player once its clip finishes.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.seekTo(0);
        mp.start();
        return soundList.get(index);

    }

    private final void loadSounds() {
        // At most four samples play at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<>();
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Keys 1, 2, 3, 5 and 10 map to sample ids; playSound must receive one of these or 7.
        soundIds.put(1,
                soundPool.load(getContext(), R.raw.grslide, 1));
        soundIds.put(5,
                soundPool.load(getContext(), R.raw.grincredulous, 1));
        soundIds.put(3,
                soundPool.load(getContext(), R.raw.grclick1, 1));
        soundIds.put(2,
                soundPool.load(getContext(), R.raw.grdiscard, 1));
        soundIds.put(10,
                soundPool.load(getContext(), R.raw.grclick2, 1));
    }

    @Override
    protected void reset() {
        // Runs on the loop thread once the loop has ended, so no step can still play on the pool.
        soundPool.release();
        setContext(null);
        super.reset();
    }

    @Override
    public void requestStop() {
        super.requestStop();
    }

    @Override
    protected void step() {
        try {
            // The 10 ms sleep paces the loop; an interrupt is logged and the step goes on.
            Thread.sleep(10);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // Go through the pending sounds and play them
        synchronized (pendingSounds) {
            Integer pendingSoundKey = pendingSounds.poll();
            while (pendingSoundKey != null) {
                float curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = curVol / maxVol;
                // Priority 1, no looping, normal rate.
                soundPool.play(soundIds.get(pendingSoundKey), volume, volume, 1, 0, 1f);
                pendingSoundKey = pendingSounds.poll();
            }
        }

    }

    public final Context getContext() {
        return context;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Requests made while sound is off are dropped, not kept for later.
     */
    public void playSound(int key) {
        if (isSoundEnabled()) {
            // Key 7 plays a random click through a MediaPlayer
            if (key == 7) {
                playRandomClick();
            } else {
                synchronized (pendingSounds) {
                    pendingSounds.add(key);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Falls back to the current setting if the stored value is missing.
        if (key.equals("pref_sound")) {
            setSoundEnabled(sharedPreferences.getBoolean(key, isSoundEnabled()));
        }
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
