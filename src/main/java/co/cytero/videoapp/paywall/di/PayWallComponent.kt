package co.cytero.videoapp.paywall.di

import co.cytero.videoapp.paywall.di.modules.PayWallSubcomponentsModule
import co.cytero.videoapp.paywall.di.subcomponent.PayWallSubcomponent
import co.cytero.videoapp.paywall.expose.dependencies.di.PayWallDependencies
import dagger.Component

/**
 * The paywall's own graph. It takes everything from outside through PayWallDependencies; the
 * screen's objects live in PayWallSubcomponent.
 */
@Component(
    dependencies = [PayWallDependencies::class],
    modules = [PayWallSubcomponentsModule::class]
)
internal interface PayWallComponent {

    fun payWallSubcomponentBuilder(): PayWallSubcomponent.Builder

    @Component.Factory
    interface Factory {
        fun create(deps: PayWallDependencies): PayWallComponent
    }
}
