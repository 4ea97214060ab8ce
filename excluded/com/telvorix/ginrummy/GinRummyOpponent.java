/*
 * Base for a computer opponent that runs as a thread and carries a hand, avatar, display name,
 * level text and rating. The turn and newHand hooks are empty here for subclasses to fill. The
 * rating is read from and written to GameSettings under the player name, using the game's context.
 */
package com.telvorix.ginrummy;

import java.io.Serializable;

public class GinRummyOpponent extends AndroidThread implements Serializable {
	private static final long serialVersionUID = 826783091700924003L;
	protected GinRummyHand hand;
	protected int avatar;
	protected String name;
	protected int rating;
	protected String levelString;

	protected GinRummyGame game;

	public GinRummyOpponent(GinRummyGame game) {
		this.game = game;
		setPlayerName("No Name");
		setLevelString("Level Not Set");
		setAvatar(R.drawable.icon);
	}
	
	@Override
	public void startThread() {
		// Applies the stored name to the thread again just before it starts.
		setName(name);
		super.startThread();
	}

	public void playTurn(@SuppressWarnings("unused") AndroidGameObject discardCard) {
	}

	public void playTurn() {
	}

	public void newHand() {
	}

	protected GinRummyHand getHand() {
		return hand;
	}

	protected final void setHand(GinRummyHand hand) {
		this.hand = hand;
	}

	public int getAvatar() {
		return avatar;
	}

	protected final void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	public final String getPlayerName() {
		return getName();
	}

	public String getLevel() {
		return levelString;
	}

	protected final void setLevelString(String levelString) {
		this.levelString = levelString;
	}

	protected final void setPlayerName(String name) {
		setName(name);
		// setName runs before the rating lookup because getPlayerName reads the thread name; a
		// null game skips the lookup.
		this.name = name;
		if (game != null) {
			setRating(GameSettings.getRating(game.getContext(), getPlayerName()));	
		}
	}

	public final int getRating() {
		return rating;
	}

	public final void setRating(int rating) {
		this.rating = rating;
		// Needs a non-null game for its context.
		GameSettings.setRating(game.getContext(), getPlayerName(), rating);
	}
	
	

}
