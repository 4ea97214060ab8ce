/*
 * Elo-style rating update: set a rating, a score and the opponent ratings, and newRating returns
 * the new value without storing it.
 */
package com.telvorix.ginrummy;

import java.util.ArrayList;

public class RatingCalc {
	// constants
	private static final int MAX_GAMES = 50;

	private float rating;
	private float fK;
	private final int gamesPlayed;
	private final ArrayList<Integer> opponentRatings = new ArrayList<Integer>();
	private float score;

	public RatingCalc() {
		gamesPlayed = MAX_GAMES;
		calculateK();
	}

	private void calculateK() {
		final float N = gamesPlayed;
		// gamesPlayed is always 50, so K is 16 until setK replaces it.
		fK = 800 / N; // N is the number of matches played
	}

	public int newRating() {
		float expectedScore = 0;
		float bonus = 0;
		for (final Integer opponentRating : opponentRatings) {
			// Sums each opponent's expected result; at 1500 against 1500 it is 0.5, so a score of
			// 1 with K 16 gains 8, giving 1508.
			expectedScore += (float) (1.0 / (1.0 + Math.pow(10, (opponentRating - rating) / 400)));
		}
		float ratingGain = fK * (score - expectedScore);
		final int rounds = opponentRatings.size();
		// round bonus
		if (rounds > 3) {
			final double m = 10 * Math.sqrt(rounds);
			if (ratingGain > m) {
				bonus = (float) (ratingGain - m);
			}
		}
		final float newRating = rating + ratingGain + bonus;

		return (int) (.5f + newRating);
	}

	public void clearOpponents() {
		opponentRatings.clear();
	}

	public void addOpponent(int opRating) {
		opponentRatings.add(opRating);
	}

	public float getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public float getK() {
		return fK;
	}

	public void setK(float k) {
		fK = k;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

}
