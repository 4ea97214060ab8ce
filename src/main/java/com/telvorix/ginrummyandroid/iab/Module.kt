/*
 * Koin module providing one shared InAppBilling from injected dependencies.
 */
package com.telvorix.ginrummyandroid.iab

import org.koin.dsl.module

val iabModule = module {
    single { InAppBilling(get(), get()) }
}
