/*
 * Registers a single shared RemoteConfig with Koin, so every injection gets the same instance.
 */
package com.telvorix.ginrummyandroid.remoteconfig

import org.koin.dsl.module

val remoteConfigModule = module {
    single { RemoteConfig() }
}
