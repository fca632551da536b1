/*
 * Decides whether moments are enabled: false when user auth is off in the application settings,
 * otherwise the consumer's comments-enabled flag.
 */
package co.cytero.core.data.moments

import co.cytero.core.data.ConsumerProvider
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Single

interface MomentsConfigProvider {

  fun isMomentsEnabled(): Single<Boolean>

  class Impl(private val consumerProvider: ConsumerProvider,
             private val appSettings: ApplicationSettings) : MomentsConfigProvider {
    override fun isMomentsEnabled(): Single<Boolean> {
      if (!appSettings.isUserAuthEnabled()) {
        return Single.just(false)
      }

      // Errors from getConsumer pass through map to the subscriber unchanged.
      return consumerProvider.getConsumer()
          .map { it.isCommentsEnabled() }
    }
  }
}
