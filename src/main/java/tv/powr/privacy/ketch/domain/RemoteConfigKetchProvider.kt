/*
 * Supplies the Ketch config by reading remote config data and mapping its ketch section with
 * either the TV mapper or the mobile mapper, chosen by isTV.
 */
package tv.powr.privacy.ketch.domain

import co.cytero.videoapp.remote.config.IRemoteConfig
import io.reactivex.Single
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional
import tv.powr.privacy.ketch.domain.mappers.KetchSettingsMapper

class RemoteConfigKetchProvider(
    private val remoteConfig: IRemoteConfig,
    private val isTV: Boolean,
    private val tvConfigMapper: KetchSettingsMapper = KetchSettingsMapper { null },
    private val mobileConfigMapper: KetchSettingsMapper = KetchSettingsMapper { null }
) : KetchProvider {

    // fromCallable defers the read until subscription. A missing ketch section or a null mapper
    // result yields an empty Optional, and the default mappers always return null.
    override fun provide(): Single<Optional<KetchConfig>> = Single.fromCallable {
        val data = remoteConfig.data
        val mapper = if (isTV) tvConfigMapper else mobileConfigMapper
        data.ketch?.let(mapper::map).toOptional()
    }
}
