/*
 * Koin module that provides a single EmailCollectionHelper, whose three dependencies are resolved
 * from Koin by type.
 */
@file:JvmName("ModuleKt")

package com.telvorix.ginrummyandroid.email

import org.koin.dsl.module

val emailModule = module {
    single { EmailCollectionHelper(get(), get(), get()) }
}
