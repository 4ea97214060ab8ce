/*
 * Declares one call per game event, taking the opponent name, the game type and, for end events,
 * the elapsed milliseconds.
 */
package com.telvorix.ginrummyandroid.analytics

interface Analytics : z7.a_2, ha.a_2 {
    fun logNewHand(opponent: String, type: GameType)
    fun logEndGame(opponent: String, type: GameType, timeMillis: Long)
    fun logEndHand(opponent: String, type: GameType, timeMillis: Long)
    fun logNewGame(opponent: String, type: GameType)
    fun logSettingsOpen()
    fun logPushPrompt()
    fun logPushPromptAllow()
    fun logPushPromptNotAllowed()
}
