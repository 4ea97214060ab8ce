/*
 * Exposes a fixed, in-memory list of twelve opponents in order of rising rating, and tracks which
 * one the player has chosen. The choice is stored only as an id through GameSettings. Reading it
 * looks the id up in the list and falls back to the first entry when nothing matches, so an
 * unknown id never yields null.
 */
package com.telvorix.ginrummyandroid.opponents.repository

import android.content.Context

import com.telvorix.ginrummyandroid.R
import com.telvorix.ginrummyandroid.activities.GameSettings

class OpponentsRepository(private val context: Context) {

    fun getOpponents(): List<Opponent> = opponents

    fun getSelectedOpponent(): Opponent {
        val opponentId = GameSettings.getOpponent(context)
        // Example: a stored id of 13 matches nothing, so "Noob" (id 1) is returned.
        return findOpponentById(opponentId) ?: opponents[0]
    }

    fun setSelectedOpponent(value: Opponent) {
        GameSettings.setOpponent(context, value.id)
    }

}

/**
 * Ids run 1 to 12 and are unique; findOpponentById returns the first match, so a duplicated id
 * would hide later entries.
 */
val opponents = listOf(
    Opponent(
        id = 1,
        name = "Noob",
        avatar = R.drawable.ic_noob,
        rating = 900
    ),
    Opponent(
        id = 2,
        name = "Novice",
        avatar = R.drawable.ic_novice,
        rating = 952
    ),
    Opponent(
        id = 3,
        name = "Beginner",
        avatar = R.drawable.ic_default_opponent_icon,
        rating = 1050
    ),
    Opponent(
        id = 4,
        name = "Amateur",
        avatar = R.drawable.ic_armature,
        rating = 1200
    ),
    Opponent(
        id = 5,
        name = "Competent",
        avatar = R.drawable.ic_classic_female_model,
        rating = 1300
    ),
    Opponent(
        id = 6,
        name = "Intermediate",
        avatar = R.drawable.ic_happy_man,
        rating = 1400
    ),
    Opponent(
        id = 7,
        name = "Tricky",
        avatar = R.drawable.ic_thief,
        rating = 1500
    ),
    Opponent(
        id = 8,
        name = "Advanced",
        avatar = R.drawable.ic_senorita,
        rating = 1600
    ),
    Opponent(
        id = 9,
        name = "Veteran",
        avatar = R.drawable.ic_the_rev,
        rating = 1700
    ),
    Opponent(
        id = 10,
        name = "Professional",
        avatar = R.drawable.ic_supervillain,
        rating = 1800
    ),
    Opponent(
        id = 11,
        name = "Master",
        avatar = R.drawable.ic_king,
        rating = 1900
    ),
    Opponent(
        id = 12,
        name = "Card Shark",
        avatar = R.drawable.ic_crown_dapper_gentleman,
        rating = 2000
    )
)

/**
 * Linear search over the list; returns null for an id that is not present.
 */
fun findOpponentById(value: Int): Opponent? {
    return opponents.firstOrNull { it.id == value }
}
