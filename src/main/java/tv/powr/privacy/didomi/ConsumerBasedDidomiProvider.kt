/*
 * Builds the Didomi consent SDK from the current consumer's privacy data and gives every caller
 * the same result. The constructor chains consumer lookup, parameter building and SDK startup into
 * one Single, and cache() runs that chain on the first subscription and replays its outcome after
 * that. A failed consumer lookup or a failed startup both become None, so subscribers get an empty
 * Optional instead of an error.
 */
package tv.powr.privacy.didomi

import co.cytero.core.api.model.Consumer
import co.cytero.core.data.ConsumerProvider
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.ApplicationSettings
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional

class ConsumerBasedDidomiProvider(consumerProvider: ConsumerProvider,
                                  private val appSettings: ApplicationSettings,
                                  private val platform: String) : DidomiProvider {


    private val latestDidomiRequest: Single<Optional<Didomi>>

    init {
        latestDidomiRequest = consumerProvider.getConsumer()
                .map { getDidomiConfig(it).toOptional() }
                .onErrorReturnItem(None)
                .flatMap {
                    // A consumer without a privacy token yields no parameters, and then the SDK is
                    // never initialized.
                    it.toNullable()?.let {
                        initializeDidomi(it)
                                .onErrorReturnItem(None)
                    } ?: Single.just(None)

                }.cache()

    }


    override fun provideDidomi(): Single<Optional<Didomi>> {
        return latestDidomiRequest
    }

    private fun getDidomiConfig(consumer: Consumer): DidomiInitializeParameters? {
        val privacyToken = consumer.privacy?.token
        return privacyToken?.let {

            // The notice id is the first one whose platform matches the constructor's platform; it
            // goes into the mobile slot or the TV slot, never both, so on TV the mobile slot gets
            // null.
            val noticeFor = consumer.privacy?.notices?.find { it.platform == platform }?.id

            val noticeForMobileDevice = noticeFor.takeUnless { appSettings.isTV }
            val noticeForTV = noticeFor.takeIf { appSettings.isTV }

            DidomiInitializeParameters(it,
                                       null,
                                       null,
                                       null,
                                       false,
                                       null,
                                       noticeForMobileDevice,
                                       noticeForTV,
                                       appSettings.isTV)

        }
    }

    private fun initializeDidomi(didomiConfigParameters: DidomiInitializeParameters): Single<Optional<Didomi>> {

        val didomi = Didomi.getInstance()

        // An instance that is already ready is reused without calling initialize again.
        return if (didomi.isReady) {
            Single.just(Some(didomi))
        } else {
            didomi.initialize(CyteroApplication.getInstance(), didomiConfigParameters)
            Didomi.getOrWait()
        }
    }


}
