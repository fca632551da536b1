/*
 * Dagger module that supplies the TV-qualified settings mapper. It turns the settings' tv section
 * into a KetchConfig only when that section is fully populated.
 */
package tv.powr.privacy.ketch

import dagger.Module
import dagger.Provides
import tv.powr.core.di.TV
import tv.powr.privacy.ketch.data.KetchTV
import tv.powr.privacy.ketch.domain.KetchConfig
import tv.powr.privacy.ketch.domain.mappers.KetchSettingsMapper

@Module
object KetchMarketModule {

    @Provides
    @TV
    fun provideTvConfigMapper(): KetchSettingsMapper = KetchSettingsMapper { settings ->

        with(settings.tv) {
            when {
                // If the tv section is missing or any one of its three fields is null, the result
                // is null rather than a partial config.
                this?.orgCode == null || this.propertyName == null || this.qrCodeUrl == null -> null
                else -> KetchConfig(this.qrCodeUrl, this.orgCode, this.propertyName)
            }
        }
    }
}
