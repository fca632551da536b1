/*
 * Dagger module that exposes PayWallViewModelFactory as the ViewModelProvider.Factory of the
 * paywall graph.
 */
package co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.viewmodel

import androidx.lifecycle.ViewModelProvider
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModelFactory
import dagger.Binds
import dagger.Module

@Module
internal interface PayWallViewModelModule {

    @Binds
    fun bindViewModelFactory(factory: PayWallViewModelFactory): ViewModelProvider.Factory
}
