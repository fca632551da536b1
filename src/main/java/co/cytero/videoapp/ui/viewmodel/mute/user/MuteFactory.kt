/*
 * Wires up the mute feature. It builds view models that mute and unmute users, and they share one
 * service, one source and one progress source. Each of these is created lazily from the injected
 * dependencies and is built at most once per Impl. Reading muteService first pulls in muteSource
 * and muteProgressSource, because the service is built from them. Every view model created by one
 * Impl gets the same muteService instance.
 */
package co.cytero.videoapp.ui.viewmodel.mute.user

import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.videoapp.ui.viewmodel.mute.di.MuteDependencies
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.Mute
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.MuteViewModel
import co.cytero.videoapp.ui.viewmodel.mute.user.mute.confirmation.MuteConfirmationViewModel
import co.cytero.videoapp.ui.viewmodel.mute.user.unmute.Unmute
import co.cytero.videoapp.ui.viewmodel.mute.user.unmute.UnmuteViewModel
import tv.powr.mute.api.MuteApi
import tv.powr.mute.api.MuteApiService
import tv.powr.mute.service.MuteService
import tv.powr.mute.service.MuteServiceImpl
import tv.powr.mute.source.MuteProgressSource
import tv.powr.mute.source.MuteSource

interface MuteFactory {
    val muteService: MuteService
    val muteSource: MuteSource
    val muteProgressSource: MuteProgressSource

    fun createMute(view: Mute.View): Mute.ViewModel
    fun createUnmute(view: Unmute.View): Unmute.ViewModel

    /**
     * The dialog factory and the disposable container come from the caller. All other
     * collaborators are taken from dependencies when first needed.
     */
    class Impl(
        private val dependencies: MuteDependencies,
        disposable: AddDisposable,
        private val dialogFactory: Dialog.Factory
    ) : MuteFactory {

        /**
         * The type is narrowed to MuteServiceImpl, so holders of Impl see the concrete class.
         * Holders of MuteFactory only see the interface.
         */
        override val muteService: MuteServiceImpl by lazy {
            MuteServiceImpl(muteSource, muteProgressSource, dependencies.provideSessionManager())
        }

        /**
         * The Retrofit MuteApi proxy is created once here. It is wrapped with the pipelines and
         * the microsite setting, and then paired with the session manager.
         */
        override val muteSource: MuteSource.Impl by lazy {
            val api = dependencies.provideRetrofit().create(MuteApi::class.java)
            val service =
                MuteApiService.Impl(api, dependencies.providePipelines(), dependencies.provideAppSettings().microsite)
            MuteSource.Impl(service, dependencies.provideSessionManager())
        }

        /**
         * Receives the same disposable container that was passed to this factory.
         */
        override val muteProgressSource by lazy {
            MuteProgressSource.Impl(disposable)
        }

        /**
         * Shared by every MuteViewModel this factory creates.
         */
        private val muteConfirmationFactory by lazy {
            MuteConfirmationViewModel.Factory(dialogFactory, dependencies.provideStringResources())
        }

        /**
         * Each call builds a new view model bound to the given view.
         */
        override fun createMute(view: Mute.View): Mute.ViewModel =
            MuteViewModel(
                view, muteConfirmationFactory, muteService, dependencies.provideSessionManager(), muteSource,
                dependencies.provideStringResources(), dependencies.provideSchedulersSet()
            )

        override fun createUnmute(view: Unmute.View): Unmute.ViewModel =
            UnmuteViewModel(
                view, muteService, dependencies.provideStringResources(), dependencies.provideSchedulersSet()
            )
    }
}
