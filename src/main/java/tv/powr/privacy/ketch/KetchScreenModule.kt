/*
 * Dagger module that builds the Ketch TV view model factory once per screen scope. It bundles the
 * app-wide disposable, the consent service, the provider and the two ID services with the
 * schedulers. The factory then holds these dependencies for creating the view model.
 */
package tv.powr.privacy.ketch

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.GlobalDisposable
import com.pelrotec.common.ads.AdsPrivacyService
import dagger.Module
import dagger.Provides
import tv.powr.common.AppSetIdService
import tv.powr.core.di.PerScreen
import tv.powr.privacy.ketch.domain.KetchConsentService
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.privacy.ketch.ui.tv.KetchViewModel

@Module
object KetchScreenModule {

    /**
     * The KetchProvider is passed to the factory's configProvider parameter.
     */
    @Provides
    @PerScreen
    fun provideTvViewModelFactory(
        appDisposable: GlobalDisposable,
        service: KetchConsentService,
        ketchProvider: KetchProvider,
        adsPrivacyService: AdsPrivacyService,
        appSetIdService: AppSetIdService,
        schedulers: SchedulersSet
    ): KetchViewModel.Factory =
        KetchViewModel.Factory(
            appDisposable = appDisposable,
            service = service,
            configProvider = ketchProvider,
            adsPrivacyService = adsPrivacyService,
            appSetIdService = appSetIdService,
            schedulers = schedulers
        )
}
