/*
 * Provides feature permissions for the current consumer. Watch later is a stream that depends on
 * the user-auth setting and on a consumer fetched through ConsumerProvider; a failed fetch becomes
 * None, so the stream emits false rather than an error. Content sharing is read synchronously from
 * the consumer already held by DataProvider.
 */
package co.cytero.core.data

import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.isContentSharingEnabled
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.Single

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

interface PermissionsProvider {

    fun isWatchLaterEnabled(): Observable<Boolean>

    val isContentSharingEnabled: Boolean

    class Impl (
        private val consumerProvider: ConsumerProvider,
        private val appSettings: ApplicationSettings
    ) : PermissionsProvider {

        /**
         * With user auth disabled this emits false without calling ConsumerProvider; otherwise it
         * emits one value from the fetched consumer and then completes.
         */
        override fun isWatchLaterEnabled(): Observable<Boolean> =
            if (!appSettings.isUserAuthEnabled) Observable.just(false)
            else provideConsumer()
                .map { maybeConsumer -> if (maybeConsumer is Some) maybeConsumer.value.isWatchLaterEnabled() else false }
                .toObservable()


        /**
         * Uses the consumer already held by the DataProvider; sharing stays enabled when there is no consumer
         * or no permissions.
         */
        override val isContentSharingEnabled: Boolean
            get() = DataProvider.getInstance().consumer?.permissions?.isContentSharingEnabled() ?: true


        /**
         * Any error from the consumer fetch is replaced by None, so callers only see a successful
         * Single.
         */
        private fun provideConsumer(): Single<Optional<Consumer>> =
            consumerProvider.getConsumer()
                .map<Optional<Consumer>> { consumer -> Some(consumer) }
                .onErrorReturnItem(None)
    }
}
