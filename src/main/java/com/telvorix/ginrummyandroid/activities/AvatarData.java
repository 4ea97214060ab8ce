/*
 * Plain holder of one opponent's display details, filled by fromOpponent from an AI opponent
 * instance, stored ratings and string resources.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Context;

import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.ai.AiGinRummyOpponent;

public class AvatarData {
    public String name;
    public String description;
    public int rating;
    public int imageResource;
    public String title;
    public int iconResource;

    public static AvatarData fromOpponent(int opponent, Context context) {
        AvatarData data = new AvatarData();
        // The AI is built only to read its name, text and resource ids; null is passed as the
        // second factory argument.
        AiGinRummyOpponent ai = AIFactory.INSTANCE.createOpponentAi(opponent, null);
        data.name = ai.getOpponentName();
        data.description = ai.getIdText();
        // Rating comes from the preference keyed by the opponent's name, 300 if none is saved.
        data.rating = GameSettings.getPlayerRatingFor(context, ai.getOpponentName());
        data.title = context.getResources().getString(ai.getNameResId());
        data.imageResource = ai.getPortraitId();
        data.iconResource = ai.getIconResId();
        return data;
    }
}
