/*
 * Each get() is resolved by type through Koin. This makes one SharedPreferences file named "prefs"
 * shared by every consumer in the app.
 */
package com.telvorix.ginrummyandroid.ads

import android.content.Context

import org.koin.dsl.module

val adsModule = module {
    single { IvoryHelper(get()) }
    single { AdsManager(get(), get()) }
    single { get<Context>().getSharedPreferences("prefs", Context.MODE_PRIVATE) }
    single { TrumpetAdsProvider(get(), get(), get()) }
    single { PermissionsHelper(get()) }
}
