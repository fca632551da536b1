/*
 * Builds the view model for a screen that shows a custom URL inside the app, from a dependency
 * holder, the fragment's visibility stream and the URL. The component also acts as a disposable:
 * the view model is registered with the same MainDisposable that backs the component's own
 * dispose. Callers get an instance only through Factory.create.
 */
package tv.powr.customLink.di

import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.MainDisposable
import io.reactivex.disposables.Disposable
import tv.powr.customLink.viewModel.InAppUrlViewModel

interface InAppUrlComponent : Disposable, AddDisposable {

    fun provideInAppUrlViewModel(): InAppUrlViewModel

    /**
     * The constructor is private and the disposable defaults to a new MainDisposable, so each
     * component owns its own disposable.
     */
    class Default private constructor(
        private val dependency: InAppUrlDependency,
        private val fragmentHolder: FragmentHolder,
        private val url: String,
        private val disposable: MainDisposable = MainDisposable(),
    ) : InAppUrlComponent, Disposable by disposable, AddDisposable by disposable {

        /**
         * Lazy: the view model is built on the first request, and later calls return that same
         * instance.
         */
        private val inAppUrlViewModel: InAppUrlViewModel by lazy {
            InAppUrlViewModel(
                customUrl = url,
                screenAnalytics = dependency.screenAnalytics(),
                userIdProvider = dependency.userIdProvider(),
                urlPlaceholdersProcessor = dependency.urlPlaceholdersProcessor(),
                isVisible = fragmentHolder.visibility,
                schedulers = dependency.schedulers()
            ).also { plusAssign(it) }
        }

        override fun provideInAppUrlViewModel() = inAppUrlViewModel

        companion object Factory {
            fun create(
                dependency: InAppUrlDependency,
                fragmentHolder: FragmentHolder,
                url: String,
            ): InAppUrlComponent = Default(
                dependency = dependency,
                fragmentHolder = fragmentHolder,
                url = url
            )
        }
    }
}
