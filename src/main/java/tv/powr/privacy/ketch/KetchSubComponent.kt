package tv.powr.privacy.ketch

import dagger.Subcomponent

import tv.powr.core.di.PerScreen
import tv.powr.privacy.ketch.ui.tv.KetchFragment

/**
 * The TV Ketch screen's graph: one view-model factory per created subcomponent.
 */
@PerScreen
@Subcomponent(modules = [KetchScreenModule::class])
interface KetchSubComponent {

    fun inject(fragment: KetchFragment)

    @Subcomponent.Factory
    interface Factory {
        fun create(): KetchSubComponent
    }
}
