/*
 * Plays with the base class's deadwood-based discard and pickup rules and never knocks, supplying
 * only its own name string and icon drawable.
 */
package com.telvorix.ginrummyandroid.ai;

import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.R;
import com.telvorix.ginrummyandroid.opponents.repository.Opponent;

public class AI_AidenAiGinRummyOpponent extends AiGinRummyOpponent {

    public AI_AidenAiGinRummyOpponent(GinRummyGame game, Opponent opponent) {
        super(game, opponent);

        setNameResId(R.string.ai_aiden_name);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ai_aiden_icon;
    }
}
