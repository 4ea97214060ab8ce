/*
 * Gives each event the name that is sent to analytics; GinAnalytics logs value, not the constant
 * name.
 */
package com.telvorix.ginrummyandroid.analytics

internal enum class Event(val value: String) {
    NEW_HAND("new_hand"),
    NEW_GAME("new_game"),
    END_HAND("end_hand"),
    END_GAME("end_game"),
    SETTINGS_OPEN("settings_open"),
    PUSH_PROMPT("push_prompt"),
    PUSH_PROMPT_ALLOW("push_prompt_allow"),
    PUSH_PROMPT_NOT_ALLOWED("push_prompt_not_allowed")
}
