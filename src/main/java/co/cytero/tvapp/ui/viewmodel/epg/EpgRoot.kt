/*
 * Runs the program guide screen. The view model builds a left menu, then a content view model, and
 * moves the content out for an error view model when the EPG source reports an error. Requests
 * from the content (bundles, sign-in, closed captions) go to the router, and the handlers run on
 * the main scheduler. Results from the bundles and sign-in activities come back through the
 * fragment holder and reach the content view model through two subjects. The view side sets up the
 * browse fragment adapter and gives out content, error and left menu views built over one
 * MotionLayout.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.leanback.app.BrowseSupportFragment

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.BaseBrowseSupportFragment
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.viewmodel.epg.router.EpgRouter
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenu
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenu.ViewModel.Visibility.Gone
import co.cytero.tvapp.ui.viewmodel.leftMenu.LeftMenuFactory

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object EpgRoot {

    interface ViewModel : Disposable, AddDisposable {

        class Impl(private val view: View,
                   private val fragmentHolder: FragmentHolder,
                   private val viewModelFactory: EpgViewModelFactory,
                   leftMenuFactory: LeftMenuFactory,
                   epgSource: EpgSource,
                   private val screenAnalytics: ScreenAnalytics,
                   private val schedulers: SchedulersSet,
                   private val router: EpgRouter)
            : BaseViewModel(), ViewModel
        {
            // Holds the current child view model, content or error. showContent and showError both
            // write into this one slot, so an error that arrives after the content takes the
            // content's place here.
            private val childDisposable = newChildSwapDisposable()

            init {
                // Tracks one screen view per change to visible: distinctUntilChanged drops
                // repeated values and filterTrue drops hiding, so true, true, false, true records
                // two views.
                fragmentHolder.visibility.distinctUntilChanged().filterTrue().subscribeNoErrors { screenAnalytics.trackScreen(Screen.Epg) }.addTo()

                // Created before the content because the content reads the menu's visibility and
                // the back handlers open it; addTo ties the menu's lifetime to this view model.
                val leftMenuViewModel = leftMenuFactory.createLeftMenu(view.provideLeftMenuView()).addTo()
                showContent(leftMenuViewModel)

                // The same left menu is passed on, so back from the error view still opens it.
                epgSource.error.observeOn(schedulers.main)
                    .subscribeNoErrors { showError(leftMenuViewModel, it) }
                    .addTo()
            }

            private fun showContent(leftMenuViewModel: LeftMenu.ViewModel) {
                // Created on each call and never replayed: as PublishSubjects they deliver only
                // the results emitted after the content view model subscribes.
                val bundlePurchased = PublishSubject.create<Boolean>()
                val authRequested = PublishSubject.create<Unit>()

                childDisposable.set {
                    // The content sees true while the left menu is Gone. startWith(false) gives it
                    // a value before the menu emits, so it starts as if the menu were shown.
                    viewModelFactory.createContentViewModel(view.provideContentView(),
                                                            leftMenuViewModel.visibility.map { it==Gone }.startWith(false),
                                                            bundlePurchased,
                                                            authRequested)
                        .apply {
                            onBackPressed.observeOn(schedulers.main)
                                .subscribeNoErrors(backPressedHandler(leftMenuViewModel))
                                .addTo()
                            bundlesRequired.observeOn(schedulers.main)
                                .subscribeNoErrors(bundlesRequiredHandler(this@Impl))
                                .addTo()
                            authRequired.observeOn(schedulers.main)
                                .subscribeNoErrors(authRequiredHandler(this@Impl))
                                .addTo()
                            showClosedCaptionDialog.observeOn(schedulers.main)
                                .subscribeNoErrors(closedCaptionDialogHandler(this@Impl))
                                .addTo()
                            fragmentHolder.activityResult.observeOn(schedulers.main)
                                .subscribeNoErrors(activityResultHandler(bundlePurchased, authRequested))
                                .addTo()
                        }
                }
            }

            private fun showError(leftMenuViewModel: LeftMenu.ViewModel, error: EpgSource.Error) {
                childDisposable.set {
                    viewModelFactory.createErrorViewModel(view.provideErrorView(), error)
                        .apply {
                            onBackPressed.observeOn(schedulers.main)
                                .subscribeNoErrors(errorBackPressedHandler(leftMenuViewModel))
                                .addTo()
                        }
                }
            }

            // Back from the guide or from the error opens the left menu.
            private fun backPressedHandler(leftMenu: LeftMenu.ViewModel): (Unit) -> Unit = { leftMenu.show() }

            private fun errorBackPressedHandler(leftMenu: LeftMenu.ViewModel): (Unit) -> Unit = { leftMenu.show() }

            // Each handler takes the view model only to reach its router.
            private fun bundlesRequiredHandler(viewModel: Impl): (ChannelBundleIds) -> Unit =
                { viewModel.router.showBundles(it.bundleIds, it.productIds, it.channelId) }

            private fun authRequiredHandler(viewModel: Impl): (Unit) -> Unit = { viewModel.router.showAuth() }

            private fun closedCaptionDialogHandler(viewModel: Impl): (Unit) -> Unit =
                { viewModel.router.showClosedCaptionDialog() }

            // The bundles screen reports whether a bundle was bought; a successful sign-in asks
            // for the channel again.
            private fun activityResultHandler(
                bundlePurchased: PublishSubject<Boolean>,
                authRequested: PublishSubject<Unit>
            ): (ActivityHolder.ActivityRequestResult) -> Unit = {
                when (it.requestCode) {
                    // Any result other than Success, such as a cancel, emits false, so the content
                    // learns that no bundle was bought.
                    BundlesActivity.REQUEST_CODE -> bundlePurchased.onNext(it.result == ActivityHolder.Result.Success)
                    // A failed sign-in emits nothing, and request codes other than these two are
                    // ignored.
                    AuthByCodeActivity.REQUEST_CODE -> if (it.result == ActivityHolder.Result.Success) authRequested.onNext(Unit)
                }
            }
        }
    }

    interface View {
        fun provideContentView(): EpgContent.View
        fun provideErrorView(): EpgError.View
        fun provideLeftMenuView(): LeftMenu.View

        class Impl(private val motion: MotionLayout,
                   private val fragment: BaseBrowseSupportFragment?,
                   private val fragmentHolder: FragmentHolder,
                   fragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*>)
            : View
        {
            // Turns scaling off and hides the title, then tells the host that the view is created
            // and its data is ready; each host call is skipped when fragmentHost is null.
            init {
                fragmentAdapter.run {
                    isScalingEnabled = false
                    fragmentHost?.showTitleView(false)
                    fragmentHost?.notifyViewCreated(this)
                    fragmentHost?.notifyDataReady(this)
                }
            }

            // Each call builds a new view wrapper, and the content and error views share the same
            // MotionLayout.
            override fun provideContentView(): EpgContent.View = EpgContent.View.Impl(fragmentHolder, motion)
            override fun provideErrorView(): EpgError.View = EpgError.View.Impl(motion)
            override fun provideLeftMenuView(): LeftMenu.View = LeftMenu.View.Impl(fragment)

        }
    }

}
