package com.telvorix.ginrummyandroid.iab

/**
 * The app's Google Play licence key. It is not part of this source, so no purchase verifies.
 */
object KeyProvider {
    fun getKey(): String = ""
}
