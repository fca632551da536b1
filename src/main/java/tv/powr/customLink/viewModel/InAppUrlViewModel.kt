/*
 * Drives an in-app web page screen: it fills the user's id into the custom URL, publishes the
 * result, and reports a screen view while the screen is visible. It also folds page-load callbacks
 * into a state stream. Callers feed onPageLoadingStarted, onPageLoaded and onReceivedError, and
 * subscribers read url and state, which replay their latest values. Every subscription is handed
 * to the delegated ViewModel through plusAssign.
 */
package tv.powr.customLink.viewModel

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen.InAppUrl
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

class InAppUrlViewModel(
    context: ViewModel = BaseViewModel(),
    internal val customUrl: String,
    screenAnalytics: ScreenAnalytics,
    userIdProvider: UserIdProvider,
    urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    isVisible: Observable<Boolean>,
    schedulers: SchedulersSet
) : ViewModel by context {

    /**
     * Holds raw callback events; only the scan below reads them, and stateBehaviour keeps the
     * folded result.
     */
    private val stateEmitter: PublishSubject<InAppUrlState> = PublishSubject.create()

    private val stateBehaviour: BehaviorSubject<InAppUrlState> = BehaviorSubject.create()

    val state: Observable<InAppUrlState> = stateBehaviour

    private val urlSubject = BehaviorSubject.create<String>()

    val url: Observable<String> = urlSubject

    init {
        // Tracks the latest url as an InAppUrl screen each time visibility turns true, with
        // repeated trues ignored. While the screen is hidden, switchMap drops the url stream, so
        // URL changes made then are not tracked.
        isVisible
            .distinctUntilChanged()
            .switchMap { visible -> if (visible) url else Observable.empty() }
            .map(::InAppUrl)
            .observeOn(schedulers.main)
            .subscribeNoErrors(screenAnalytics::trackScreen)
            .let { plusAssign(it) }

        // Replaces the UserId placeholder in customUrl each time provideId emits, and url has no
        // value until the first id arrives.
        userIdProvider
            .provideId()
            .observeOn(schedulers.main)
            .map { userId ->
                urlPlaceholdersProcessor.process(
                    customUrl,
                    mapOf(
                        UrlPlaceholder.UserId to userId
                    )
                )
            }
            .subscribeNoErrors(urlSubject::onNext)
            .let { plusAssign(it) }

        // An error stays in place until the next page load starts
        stateEmitter
            .startWith(InAppUrlState.Loading)
            .scan { previous, state ->
                when (state) {
                    InAppUrlState.Loading -> {
                        state
                    }

                    // A Loaded event after an Error keeps the Error. For example, after the
                    // initial Loading, the events Loading, Error, Loaded emit Loading, Error,
                    // Error.
                    InAppUrlState.Loaded -> {
                        if (previous is InAppUrlState.Error) {
                            previous
                        } else {
                            state
                        }
                    }

                    is InAppUrlState.Error -> {
                        state
                    }
                }
            }
            .subscribeNoErrors(stateBehaviour::onNext)
            .let { plusAssign(it) }
    }

    fun onPageLoadingStarted() {
        stateEmitter.onNext(InAppUrlState.Loading)
    }

    fun onPageLoaded() {
        stateEmitter.onNext(InAppUrlState.Loaded)
    }

    fun onReceivedError() {
        stateEmitter.onNext(InAppUrlState.Error(R.string.something_went_wrong))
    }

}
