/*
 * Picks the AI implementation and opponent profile for an id, and seeds each opponent's stored
 * rating. Both functions fetch OpponentsRepository from Koin's global context, so Koin must be
 * started before either runs.
 */
package com.telvorix.ginrummyandroid.ai

import android.content.Context
import com.telvorix.ginrummyandroid.GinRummyGame
import com.telvorix.ginrummyandroid.activities.GameSettings
import com.telvorix.ginrummyandroid.opponents.repository.OpponentsRepository
import org.koin.java.KoinJavaComponent

object AIFactory {
    fun createOpponentAi(id: Int, game: GinRummyGame?): AiGinRummyOpponent {
        val opponentsRepository: OpponentsRepository = KoinJavaComponent.get(OpponentsRepository::class.java)
        val opponents = opponentsRepository.getOpponents()
        // The profile and the AI class are chosen separately: id 4 gives the Aiden class with the
        // opponent whose id is 4, or the first opponent if none matches, while id 20 gives the Don
        // class with the first opponent.
        val opponent = opponents.find { it.id == id }
            ?: opponents[0]
        return when (id) {
            0, 1, 2 -> AI_DonAiGinRummyOpponent(game, opponent)
            3, 4 -> AI_AidenAiGinRummyOpponent(game, opponent)
            5, 6 -> AI_YancyAiGinRummyOpponent(game, opponent)
            7, 8 -> AI_MercedesAiGinRummyOpponent(game, opponent)
            9, 10 -> AI_CarterAiGinRummyOpponent(game, opponent)
            11, 12 -> AI_FinnAiGinRummyOpponent(game, opponent)
            else -> AI_DonAiGinRummyOpponent(game, opponent)
        }
    }

    fun initOpponentSettings(context: Context) {
        val opponentsRepository: OpponentsRepository = KoinJavaComponent.get(OpponentsRepository::class.java)
        opponentsRepository.getOpponents().forEach { opponent ->
            GameSettings.setPlayerRatingFor(context, opponent.name, opponent.rating)
        }
        // This runs after the loop, so if an opponent is also named Player, its rating is
        // overwritten with 300.
        GameSettings.setPlayerRatingFor(context, "Player", 300)
    }
}
