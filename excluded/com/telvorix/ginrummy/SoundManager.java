/*
 * Plays game sound effects for callers on other threads: play adds effect ids to a queue, and each
 * call to work drains that queue into a SoundPool loaded in the constructor. The queue is the
 * state shared between callers and this thread, and both sides lock on it. The winner effect skips
 * the queue and starts a MediaPlayer at once on the caller's thread.
 */
package com.telvorix.ginrummy;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Used to play sounds from the Main thread
 */
public class SoundManager extends AndroidThread {

	private boolean useSound;
	private Context context;

	/**
	 * Effect ids waiting to be played; guarded by synchronizing on the queue itself.
	 */
	private final Queue<Integer> soundQueue;
	private SoundPool soundPool;
	/**
	 * Maps an effect constant to its SoundPool sound id; only WOOSH, CARDDOWN, DEAL, SHUFFLE_SHORT
	 * and CARDINTOHAND are loaded into it.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private AudioManager audioManager;

	public static final int NO_SOUND = -1; 
	public static final int WOOSH = 1;
	public static final int CARDDOWN = 2;
	public static final int DEAL = 3;
	public static final int FLIP = 4;
	public static final int SHUFFLE_SHORT = 5;
	public static final int CARDTAP = 6;
	public static final int WINNER = 7;
	public static final int COL_REMOVE = 8;
	public static final int CASH_SOUND = 9;
	public static final int CARDINTOHAND = 10;

	public SoundManager(Context context) {
		// Holding the application context instead of the caller's keeps this long-lived object
		// from holding on to an Activity.
		this.setContext(context.getApplicationContext());
		this.setName("SoundManager");
		this.setUseSound(true);
		soundQueue = new LinkedList<Integer>();
		setupSounds(); 
	}
	
	private final void setupSounds () {
		 // At most 4 streams play at once on the music stream; each load returns the id that work
		 // later passes to SoundPool.play.
		 soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         soundPoolMap = new HashMap<Integer,Integer>();
         audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
         soundPoolMap.put(1, soundPool.load(getContext(), R.raw.woosh, 1));
         soundPoolMap.put(5, soundPool.load(getContext(), R.raw.shuffleshort, 1));
         soundPoolMap.put(3, soundPool.load(getContext(), R.raw.deal, 1));
         soundPoolMap.put(2, soundPool.load(getContext(), R.raw.carddown, 1));
         soundPoolMap.put(10, soundPool.load(getContext(), R.raw.cardintohand, 1));
	}

	@Override
	protected void clearMemory() {
		context = null;
		super.clearMemory();
	}

	@Override
	protected void work() {
		try {
			// The 10 ms pause spaces out checks of the queue between calls.
			sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized (soundQueue) {
			Integer next = soundQueue.poll(); 
			float volume;
			while (next != null) {
				// Volume follows the music stream as a fraction of its maximum, e.g. level 6 of 15
				// gives 0.4 on both channels; play uses priority 1, no loop and normal rate.
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volume = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				soundPool.play(soundPoolMap.get(next), volume, volume, 1, 0, 1f);
				next = soundQueue.poll(); 
			}
		}
	}


	@Override
	public void stopThread() {
		// The pool's loaded sounds are released before the thread itself is stopped.
		soundPool.release();
		super.stopThread();
	}
	
	
	public void play(int soundToPlay) {
		if (isUseSound()) {
			// The winner effect is not queued: randomWinnerSound starts it directly on the calling
			// thread.
			if (soundToPlay == WINNER) {
				randomWinnerSound();
			} else {
			synchronized (soundQueue) {
				soundQueue.add(soundToPlay);
			}
			}

		}
	}
	
	/**
	 * Picks one of two clips at random, plays it through a new MediaPlayer at the music volume and
	 * returns its resource id; the listener releases each player when it finishes.
	 */
	private int randomWinnerSound() {
		Random rand = new Random();
		ArrayList<Integer> winningSounds = new ArrayList<Integer>();
		
		winningSounds.add(R.raw.fan1);
		winningSounds.add(R.raw.fan2);
		int playNumber = rand.nextInt(winningSounds.size());
		MediaPlayer mp = MediaPlayer.create(getContext(), winningSounds.get(playNumber));
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mp.setVolume(volume, volume);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.seekTo(0);
		mp.start();
		return winningSounds.get(playNumber);
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return context;
	}

	public final void setUseSound(boolean useSound) {
		this.useSound = useSound;
	}

	public boolean isUseSound() {
		return useSound;
	}



}
