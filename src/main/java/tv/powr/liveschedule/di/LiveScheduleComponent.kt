/*
 * Builds the live schedule view model for one asset and ties its lifetime to a disposable
 * container. Default hands Disposable and AddDisposable to a MainDisposable and builds its
 * LiveScheduleModule from the dependencies on first use. It also registers each provided view
 * model with that container, so disposing the component disposes the view model too.
 */
package tv.powr.liveschedule.di

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.MainDisposable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import tv.powr.liveschedule.ui.viewmodel.LiveScheduleViewModel

interface LiveScheduleComponent : Disposable, AddDisposable {

    fun provideLiveScheduleViewModel(): LiveScheduleViewModel

    /**
     * The constructor is private, so instances come from Factory.create, which always passes a new
     * MainDisposable.
     */
    class Default private constructor(
        private val dependencies: LiveScheduleDependencies,
        private val assetId: String,
        private val label: String,
        private val isVisible: Observable<Boolean>,
        private val disposables: MainDisposable = MainDisposable()
    ) : LiveScheduleComponent, Disposable by disposables,
        AddDisposable by disposables {

        /**
         * Built on first access, so the dependencies are not queried until a view model is
         * requested.
         */
        private val liveScheduleModule: LiveScheduleModule by lazy {
            LiveScheduleModule(
                appContext = dependencies.appContext(),
                retrofit = dependencies.retrofit(),
                cacheRepository = dependencies.cacheRepository(),
                schedulers = dependencies.schedulers(),
                pipelines = dependencies.pipelines(),
                applicationSettings = dependencies.appSettings(),
                appLiveScheduleDataSource = dependencies.appLiveScheduleDataSource(),
                menuRouter = dependencies.menuRouter(),
                screenAnalytics = dependencies.screenAnalytics(),
                isVisible = isVisible
            )
        }

        /**
         * The module keeps its view model, so repeated calls return the same instance, yet each
         * call passes it to the container again.
         */
        override fun provideLiveScheduleViewModel(): LiveScheduleViewModel {
            return liveScheduleModule.provideLiveScheduleViewModel(assetId, label)
                .also { this += it }
        }

        companion object Factory {

            fun create(
                dependencies: LiveScheduleDependencies,
                assetId: String,
                label: String,
                isVisible: Observable<Boolean>
            ): LiveScheduleComponent {
                return Default(
                    dependencies = dependencies,
                    assetId = assetId,
                    label = label,
                    isVisible = isVisible
                )
            }
        }
    }
}
