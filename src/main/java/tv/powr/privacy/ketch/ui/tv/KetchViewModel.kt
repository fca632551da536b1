/*
 * Builds the consent screen state by combining the consent config with the device advertising ID
 * and the app set ID, then putting those IDs into the config's URL. The state stream starts as
 * loading and is shared among subscribers. The ID lookups run on the io scheduler, and results are
 * delivered on main. Clearing the view model starts a consent status refresh in app scope.
 */
package tv.powr.privacy.ketch.ui.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.GlobalDisposable

import com.pelrotec.common.ads.AdsPrivacyService

import io.reactivex.rxkotlin.Observables

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import io.reactivex.Observable

import tv.powr.common.AppSetIdService
import tv.powr.privacy.ketch.domain.KetchConfig
import tv.powr.privacy.ketch.domain.KetchConsentService
import tv.powr.privacy.ketch.domain.KetchProvider

class KetchViewModel(
    private val appDisposable: GlobalDisposable,

    private val service: KetchConsentService,
    private val configProvider: KetchProvider,
    adsPrivacyService: AdsPrivacyService,
    appSetIdService: AppSetIdService,
    private val schedulers: SchedulersSet,
) : ViewModel() {

    private companion object {
        const val DEVICE_ID: String = "[DEVICE_ID]"
        const val IDFV: String = "[IDFV]"
    }

    /**
     * Replaces each placeholder, ignoring case, with the URL-encoded ID, so a URL holding
     * [device_id] with an ID of "a b" gets "a+b".
     */
    private fun encodeUrl(config: KetchConfig, adId: String, appId: String): String {
        return listOf(DEVICE_ID to adId, IDFV to appId)
            .fold(config.consentUrl) { acc, item ->
                acc.replace(
                    item.first,
                    URLEncoder.encode(item.second, Charsets.UTF_8.name()),
                    ignoreCase = true
                )
            }
    }

    /**
     * zip emits only once every source has produced a value. replay(1) with refCount gives the
     * last state to new subscribers and keeps the upstream alive for five seconds after the last
     * one leaves, so a quick onStop and onStart does not fetch again.
     */
    val state: Observable<KetchViewState> = Observables.zip(
        configProvider.provide().toObservable(),
        adsPrivacyService.adsPrivacyConfiguration
            .subscribeOn(schedulers.io)
            .toObservable(),
        appSetIdService.appSetIdInfo
            .subscribeOn(schedulers.io)
            .toObservable(),
    ) { config, adId, appId ->
        config.toNullable()?.let {
            // A missing config falls through to the elvis branch and yields an error state.
            KetchViewState(url = encodeUrl(it, adId.userAdvertisingId, appId.id))
        } ?: KetchViewState(isError = true)
    }
        .startWith(KetchViewState(isLoading = true))
        .replay(1).refCount(5, TimeUnit.SECONDS)
        .observeOn(schedulers.main)

    class Factory(
        private val appDisposable: GlobalDisposable,

        private val service: KetchConsentService,
        private val configProvider: KetchProvider,
        private val adsPrivacyService: AdsPrivacyService,
        private val appSetIdService: AppSetIdService,
        private val schedulers: SchedulersSet,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return KetchViewModel(
                appDisposable,
                service,
                configProvider,
                adsPrivacyService,
                appSetIdService,
                schedulers,
            ) as T
        }
    }


    override fun onCleared() {
        super.onCleared()
        // Refresh the consent status in an app-wide scope so it outlives this view model
        appDisposable += service.consentStatus
            .subscribe()

    }
}
