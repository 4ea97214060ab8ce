/*
 * Computes an Elo-style rating from the current rating, the opponent ratings, the actual score and
 * a scale. It also adds a bonus when the gain over more than three opponents is large. Opponent
 * ratings only accumulate.
 */
package com.telvorix.ginrummyandroid;

import java.util.ArrayList;

/**
 * Calculates the elo rating for this game.
 */
public class RatingCalc {
    private final ArrayList<Integer> opponentRatings =
            new ArrayList<Integer>();
    private float scale;
    private float rating;
    private float actualScore;
    private final int kFactor;

    public RatingCalc() {
         this.kFactor = 50;
         updateScale();
    }


    private void updateScale() {
        // With kFactor 50 the default scale is 800 / 50 = 16, until setScale replaces it.
        scale = 800.0f / kFactor;
    }

    /**
     * add the opponents rating here
     * @param opponentRating
     */
    public void addOpponentRating(final int opponentRating) {
        opponentRatings.add(opponentRating);
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public void setRating(final int rating) {
        this.rating = rating;
    }

    public void setActualScore(final float actualScore) {
        this.actualScore = actualScore;
    }

    //returns the new rating number
    public int calculate() {
        float expectedScore = 0;
        for (final int opponentRating : opponentRatings) {
            // Rating 1500 against opponent 1900 adds 1/(1+10) ≈ 0.09; equal ratings add 0.5.
            expectedScore += (1 / (1 + Math.pow(10, (opponentRating - rating) / 400.0f)));
        }
        final float diff = scale * (actualScore - expectedScore);
        float bonus = 0;
        final int opponentSize = opponentRatings.size();
        // Four opponents give a threshold of 20.
        final double THRESHOLD =  Math.sqrt(opponentSize) * 10 ;

        final boolean applyBonus = (opponentSize > 3) && (diff > THRESHOLD);

        if(applyBonus) {
            // Diff 30 with threshold 20 adds 10, so the whole gain above the threshold counts
            // twice.
            bonus = (float) (diff - THRESHOLD);
        }

        // Adding 0.5 before the cast rounds positive totals half up; 1540.4 gives 1540.
        return (int) (rating + diff + bonus + 0.5f);
    }
}
