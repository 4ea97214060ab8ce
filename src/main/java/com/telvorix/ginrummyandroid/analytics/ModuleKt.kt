/*
 * Koin module that binds Analytics to a single shared GinAnalytics instance.
 */
@file:JvmName("ModuleKt")

package com.telvorix.ginrummyandroid.analytics

import org.koin.dsl.module

val analyticsModule = module {
    single<Analytics> {
        GinAnalytics()
    }
}
