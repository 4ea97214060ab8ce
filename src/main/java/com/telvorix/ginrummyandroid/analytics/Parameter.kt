/*
 * Event parameter keys; value is the JSON key that logEvent writes.
 */
package com.telvorix.ginrummyandroid.analytics

enum class Parameter(val value: String) {
    OPPONENT("opponent"),
    GAME_TYPE("game_type"),
    TIME("time"),
}
