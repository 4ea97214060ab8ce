/*
 * Game modes, whose value string is logged as the game_type parameter.
 */
package com.telvorix.ginrummyandroid.analytics

enum class GameType(val value: String) {
    TRADITIONAL("traditional"),
    SIMPLE("simple"),
    TOURNAMENT("tournament"),
    UNKOWN("unknown");
}
