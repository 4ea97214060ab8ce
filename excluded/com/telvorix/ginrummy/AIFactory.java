/*
 * Maps a level index from 0 to 4 to one of five computer opponents, and reads their display data
 * from throwaway instances built with a null game. getAIinfo fills a four-slot array indexed by
 * the NAME, LEVEL, RATING and STYLE constants, and looks up the style text and the stored rating
 * through the Context. setIntialAiRatings seeds each opponent's starting rating under its name.
 */
package com.telvorix.ginrummy;

import android.content.Context;

public class AIFactory {
	
	public static final int NAME = 0; 
	public static final int LEVEL = 1;
	public static final int RATING = 2;
	public static final int STYLE = 3;

	/**
	 * Number of opponent levels; getAvatarArray builds one avatar per index from 0 to
	 * MAX_AI_LEVEL-1, which matches the five switch cases.
	 */
	public static final int MAX_AI_LEVEL = 5;
	
	static AiGinRummyOpponent getAIGinRummyOpponent(int level, GinRummyGame game){
		AiGinRummyOpponent ai; 
		switch(level){
			case 0:
				ai = new AiGinRummyOpponent(game);
				break;
			case 1:
				ai = new AI_YancyAiGinRummyOpponent(game);
				break;
			case 2:
				ai = new AI_MercedesAiGinRummyOpponent(game);
				break;
			case 3:
				ai = new AI_CarterAiGinRummyOpponent(game);
				break;
			case 4:
				ai = new AI_FinnAiGinRummyOpponent(game);
				break;
			// Any level outside 0 to 4 falls back to the base opponent.
			default:
				ai = new AiGinRummyOpponent(game);
				
		}
		return ai;
	}
	
	static String getName(int level){
		AiGinRummyOpponent ai = getAIGinRummyOpponent(level, null);
		return(ai.getPlayerName());
	}
	
	static String[] getAIinfo(int level, Context context){
		String[] retval = new String[4];
		AiGinRummyOpponent ai = getAIGinRummyOpponent(level, null);
		retval[NAME] = ai.getPlayerName();
		retval[LEVEL] = ai.getLevel();
		retval[STYLE] = context.getResources().getString(ai.getStyle());
		retval[RATING] = Integer.toString(GameSettings.getRating(context,
				ai.getPlayerName()));
		
		return retval;
	}
	
	static Integer[] getAvatarArray(){
		final Integer[] retval = new Integer[MAX_AI_LEVEL]; 
		for(int i = 0; i < MAX_AI_LEVEL; i++){
			AiGinRummyOpponent ai = getAIGinRummyOpponent(i, null);
			retval[i] = ai.getAvatar();
		}
		return retval;
	}
	
	public static void setIntialAiRatings(final Context context){
		// Starting ratings rise with level, 268, 291, 306, 313 and 332, and the human player is
		// seeded at 300.
		int start = 268;
		GameSettings.setInitialRating(context, getAIinfo(0, context)[NAME], start);

		start += 23;
		GameSettings.setInitialRating(context, getAIinfo(1, context)[NAME], start);
		
		start += 15;
		GameSettings.setInitialRating(context, getAIinfo(2, context)[NAME], start);
		
		start += 7;
		GameSettings.setInitialRating(context, getAIinfo(3, context)[NAME], start);

		start += 19;
		GameSettings.setInitialRating(context, getAIinfo(4, context)[NAME], start);
		
		GameSettings.setInitialRating(context, "Player", 300);
	}
}
