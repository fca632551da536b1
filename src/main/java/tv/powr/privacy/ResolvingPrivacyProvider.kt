/*
 * Chooses which privacy source answers a request, based on remote config and on whether a Didomi
 * instance is available, then delegates to it.
 */
package tv.powr.privacy

import co.cytero.videoapp.remote.config.IRemoteConfig

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import tv.powr.koptional.Some
import tv.powr.privacy.didomi.DidomiProvider

class ResolvingPrivacyProvider(
    private val remoteConfig: IRemoteConfig,
    private val didomiProvider: DidomiProvider,
    private val didomiPrivacyProvider: PrivacyProvider,
    private val ketchPrivacyProvider: PrivacyProvider,
) : PrivacyProvider {

    override fun providePrivacy(): Single<PrivacySettings> {
        // Remote config is read once, when this is called, and zipped with the Didomi lookup so
        // both are known before choosing.
        return Single.zip(
            Single.just(remoteConfig.data),
            didomiProvider.provideDidomi(),
            BiFunction { settings, optionalDidomi -> Pair(settings, optionalDidomi) }
        ).flatMap { (settings, optionalDidomi) ->
            when {
                // Didomi wins if present, even when Ketch is configured. With neither, EMPTY is
                // emitted.
                optionalDidomi is Some -> didomiPrivacyProvider.providePrivacy()
                settings.ketch != null -> ketchPrivacyProvider.providePrivacy()
                else -> Single.just(PrivacySettings.EMPTY)
            }
        }
    }
}
