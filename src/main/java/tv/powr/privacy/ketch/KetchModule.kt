/*
 * Dagger module for the Ketch consent data and service layer. Retrofit backs a single repository,
 * and that repository is handed to the consent service. The service also gets storage, the
 * provider, and the ad ID and app set ID services. The module pulls in the TV mapper module, so
 * both the TV and Mobile mappers come from the same graph.
 */
package tv.powr.privacy.ketch

import com.pelrotec.common.ads.AdsPrivacyService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit
import tv.powr.common.AppSetIdService
import tv.powr.core.di.Mobile
import tv.powr.privacy.ketch.data.KetchConsentRepository
import tv.powr.privacy.ketch.data.KetchStorage
import tv.powr.privacy.ketch.data.api.KetchApi
import tv.powr.privacy.ketch.domain.KetchConsentService
import tv.powr.privacy.ketch.domain.KetchConsentServiceImpl
import tv.powr.privacy.ketch.domain.KetchProvider
import tv.powr.privacy.ketch.domain.KetchRepository
import tv.powr.privacy.ketch.domain.mappers.KetchSettingsMapper
import tv.powr.privacy.ketch.domain.mappers.MobileKetchSettingsMapper

/**
 * Including KetchMarketModule lets one install of this module provide both qualified
 * KetchSettingsMapper bindings.
 */
@Module(includes = [KetchMarketModule::class])
object KetchModule {

    /**
     * Singleton scope means every consumer shares one repository wrapping one Retrofit-created
     * KetchApi.
     */
    @Provides
    @Singleton
    fun provideRepository(retrofit: Retrofit): KetchRepository =
        KetchConsentRepository(retrofit.create(KetchApi::class.java))

    /**
     * Unscoped, so each injection builds a new service instance, while the repository inside it is
     * still the shared singleton.
     */
    @Provides
    fun provideKetchConsentService(
        repository: KetchRepository,
        userPrivacyPreferences: KetchStorage,
        ketchProvider: KetchProvider,
        adIdPrivacyService: AdsPrivacyService,
        appSetPrivacyService: AppSetIdService
    ): KetchConsentService =
        KetchConsentServiceImpl(
            repository = repository,
            ketchProvider = ketchProvider,
            userPrivacyPreferences = userPrivacyPreferences,
            adIdService = adIdPrivacyService,
            appSetIdService = appSetPrivacyService
        )

    @Provides
    @Mobile
    fun provideMobileConfigMapper(): KetchSettingsMapper = MobileKetchSettingsMapper()
}
