/*
 * Dagger subcomponent for the paywall screen, built through PayWallComponent's builder. It
 * combines the interactor, mapper and view-model factory modules and fills PayWallFragment's
 * injected fields.
 */
package co.cytero.videoapp.paywall.di.subcomponent

import co.cytero.videoapp.paywall.di.subcomponent.modules.domain.model.PayWallInteractorModule
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.mappers.ViewModelMappersModule
import co.cytero.videoapp.paywall.di.subcomponent.modules.presentation.viewmodel.PayWallViewModelModule
import co.cytero.videoapp.paywall.presentation.ui.fragment.PayWallFragment
import dagger.Subcomponent

@Subcomponent(modules = [
    PayWallInteractorModule::class,
    ViewModelMappersModule::class,
    PayWallViewModelModule::class
])
interface PayWallSubcomponent {

    /**
     * The fragment must call this before it reads any injected field.
     */
    fun inject(fragment: PayWallFragment)

    @Subcomponent.Builder
    interface Builder {
        // Takes no arguments, because every binding comes from the listed modules or the parent
        // graph.
        fun build(): PayWallSubcomponent
    }
}
