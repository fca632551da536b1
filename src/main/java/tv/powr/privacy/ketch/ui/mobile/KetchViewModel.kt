/*
 * Drives a consent web page: it builds the page URL from config values and the advertising and
 * app-set IDs, and pairs it with a page-loading flag into a State stream for the UI. Page start
 * and finish callbacks feed that loading flag, and consent strings reported by the page are saved
 * to storage. Link clicks and the close signal are relayed to the UI as separate streams. The
 * state subscription starts with the first subscriber, is held in disposables, and is cleared in
 * onCleared, which also marks consent as no longer to be collected.
 */
package tv.powr.privacy.ketch.ui.mobile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.plusAssign
import com.pelrotec.common.ads.AdsPrivacyService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import tv.powr.common.AppSetIdService
import tv.powr.privacy.ketch.ConfigParams
import tv.powr.privacy.ketch.data.KetchStorage
import tv.powr.privacy.ketch.domain.KetchConfig

class KetchViewModel(
    private val storage: KetchStorage,
    private val config: KetchConfig,
    adsPrivacyService: AdsPrivacyService,
    appSetIdService: AppSetIdService,
    schedulers: SchedulersSet,
    private val disposables: CompositeDisposable = CompositeDisposable()
) : ViewModel() {

    private val isPageLoading = BehaviorSubject.createDefault(false)

    /**
     * zipWith waits for one value from each ID source, and combineLatest emits only once both the
     * URL and a loading flag exist. scan emits its seed first, so subscribers first see
     * State(null, true). distinctUntilChanged drops repeats, and replay(1) hands the latest state
     * to later subscribers.
     */
    val state: Observable<State> = Observable.combineLatest(
        adsPrivacyService.adsPrivacyConfiguration
            .subscribeOn(schedulers.io)
            .zipWith(appSetIdService.appSetIdInfo.subscribeOn(schedulers.io)) { adConfig, appSetIdInfo ->
                buildConsentString(adId = adConfig.userAdvertisingId, appSetId = appSetIdInfo.id)
            }
            .subscribeOn(schedulers.io)
            .toObservable(),
        isPageLoading,
        BiFunction<String, Boolean, Pair<String, Boolean>> { pageUrl, isPageLoading ->
            pageUrl to isPageLoading
        }
    )
        .scan(State()) { state, (pageUrl, isPageLoading) -> state.copy(pageUrl, isPageLoading) }
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .replay(1)
        .autoConnect(1) { disposables += it }

    /**
     * A BehaviorSubject replays the close signal, so a subscriber that arrives after onConsent
     * still closes.
     */
    private val _close: BehaviorSubject<Unit> = BehaviorSubject.create()
    val close: Observable<Unit> = _close.observeOn(AndroidSchedulers.mainThread())

    private val _openUrl: PublishSubject<Uri> = PublishSubject.create()

    /**
     * URIs without a scheme are dropped. The shared upstream stays connected for 5 seconds after
     * the last subscriber leaves. Clicks made while nobody is subscribed are lost.
     */
    val openUrl: Observable<Uri> = _openUrl
        .filter { it.scheme != null }
        .publish()
        .refCount(5, TimeUnit.SECONDS)

    /**
     * For a consent URL without '?', this appends '?' and then orgCode=A&propertyName=B and the
     * two ID pairs. If the URL already has a query, such as ?x=1, an '&' is added before the first
     * pair. Values are appended as given.
     */
    private fun buildConsentString(adId: String?, appSetId: String?): String = StringBuilder().run {
        append(config.consentUrl)

        if ('?' !in this) append('?')

        mapOf(
            ORG_CODE to config.orgCode,
            PROPERTY_NAME to config.propertyName,
            ConfigParams.AD_ID to adId,
            ConfigParams.APP_SET_ID to appSetId
        ).forEach { (key, value) ->
            if (last() != '?' && last() != '&') append('&')

            append(key, "=", value)
        }

        return@run toString()
    }

    fun onLinkClicked(uri: Uri) {
        _openUrl.onNext(uri)
    }

    fun onPageStartedLoading() {
        isPageLoading.onNext(true)
    }

    fun onPageFinishedLoading() {
        isPageLoading.onNext(false)
    }

    fun onUsPrivacyUpdate(usPrivacy: String?) {
        storage.saveUSPrivacyString(usPrivacy)
    }

    fun onConsentStringUpdate(consentString: String?) {
        storage.saveConsentString(consentString)
    }

    fun onConsent() {
        _close.onNext(Unit)
    }

    override fun onCleared() {
        super.onCleared()

        // This runs on every clear, whether or not onConsent was called.
        storage.setShouldConsentBeCollected(false)

        disposables.clear()
    }

    data class State(
        val pageUrl: String? = null,
        val isLoading: Boolean = true
    )

    class Factory(
        private val storage: KetchStorage,
        private val config: KetchConfig,
        private val adsPrivacyService: AdsPrivacyService,
        private val appSetIdService: AppSetIdService,
        private val schedulers: SchedulersSet
    ) : ViewModelProvider.Factory {

        /**
         * This always builds a KetchViewModel and casts it to T, whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = KetchViewModel(
            storage = storage,
            config = config,
            adsPrivacyService = adsPrivacyService,
            appSetIdService = appSetIdService,
            schedulers = schedulers
        ) as T
    }

    companion object {

        private const val ORG_CODE = "orgCode"

        private const val PROPERTY_NAME = "propertyName"
    }
}
