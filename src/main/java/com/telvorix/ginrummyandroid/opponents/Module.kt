/*
 * Registers Koin bindings: one shared OpponentsRepository, and an OpponentsViewModel that is given
 * that repository.
 */
package com.telvorix.ginrummyandroid.opponents

import com.telvorix.ginrummyandroid.opponents.repository.OpponentsRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val opponentsModule: Module = module {
    single { OpponentsRepository(get()) }
    viewModel { OpponentsViewModel(get()) }
}
