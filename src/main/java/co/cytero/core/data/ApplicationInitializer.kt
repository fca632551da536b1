/*
 * Runs the app's startup loading and publishes its outcome as a stream of State values. On
 * construction, Impl subscribes notification topics and starts one load attempt. It also starts a
 * new attempt on every reload() call. Each attempt waits for the auth state to resolve and then
 * runs all startup requests in parallel. The first success or mapped error goes into a
 * BehaviorSubject, so new observers always get the latest State. A newer attempt cancels one still
 * running.
 */
package co.cytero.core.data

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.AuthService.AuthState
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.IRemoteConfig
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import retrofit2.HttpException
import java.net.UnknownHostException
import tv.powr.notifications.NotificationTopicsSubscriber
import tv.powr.privacy.didomi.DidomiProvider

interface ApplicationInitializer {

    val state: Observable<State>

    fun reload()

    sealed class State {
        object InProgress : State()
        object Success : State()

        // Each error holds the string resource id of its message.
        sealed class Error(val messageId: Int) : State() {
            object Generic
                : Error(R.string.error_request_failed)

            object ServerError
                : Error(R.string.error_server_failed)

            object Network
                : Error(R.string.error_network_unavailable)
        }
    }

    class Impl(
        private val remoteConfig: IRemoteConfig,
        private val authService: AuthService,
        private val dataRepository: IDataRepository,
        private val consumerProvider: ConsumerProvider,
        private val subscriptionsRepository: ISubscriptionRepository,
        notificationTopicsSubscriber: NotificationTopicsSubscriber,
        didomiInitializer: DidomiProvider,
        lockIconEnabledService: LockIconEnabledService
    ): ApplicationInitializer {

        /**
         * Only reload requests pass through doOnNext, so the startup run that startWith injects
         * does not call restoreState.
         */
        private val reloadTrigger = PublishSubject.create<Unit>()

        /**
         * Starts as InProgress and is not reset on reload, so it keeps the previous result until
         * the new attempt emits.
         */
        override val state: Subject<State> = BehaviorSubject.createDefault(State.InProgress)

        init {
            notificationTopicsSubscriber.subscribe()

            reloadTrigger.doOnNext { authService.restoreState() }
                .startWith(Unit)
                .switchMap {
                    // Restarts the branch on each auth change. Unknown emits nothing, so the
                    // attempt waits. take(1) then ends the attempt after its first State. For
                    // example, Unknown followed by a resolved state yields one Success or error,
                    // and later auth changes are ignored until reload.
                    authService.state.switchMap { authState ->
                        when (authState) {
                            // Wait until the auth state is resolved
                            AuthState.Unknown -> Observable.never()

                            AuthState.Error -> Observable.just(State.Error.Generic)

                            else -> {
                                // Fails as a whole if any source fails, and onErrorReturn maps
                                // that failure. HttpException becomes ServerError,
                                // UnknownHostException becomes Network, and anything else becomes
                                // Generic. The values themselves are discarded. The lock icon
                                // Completable becomes a Single so it can join the zip.
                                Single.zip(
                                    remoteConfig.fetchAndActivateSettings(),
                                    consumerProvider.getConsumer().flatMap { consumer ->
                                        getDirectoryChannels(consumer)
                                    },
                                    dataRepository.receiveStartInfo(),
                                    dataRepository.getChannels(),
                                    getClientInfo(),
                                    subscriptionsRepository.getBundles(),
                                    didomiInitializer.provideDidomi(),
                                    lockIconEnabledService.update().toSingleDefault(Unit),
                                    { _, _, _, _, _, _, _, _ -> State.Success }
                                ).toObservable()
                            }
                        }
                    }.onErrorReturn { error ->
                        when (error) {
                            is HttpException -> State.Error.ServerError
                            is UnknownHostException -> State.Error.Network
                            else -> State.Error.Generic
                        }
                    }.take(1)
                }.subscribeNoErrors(state)
        }

        override fun reload() {
            reloadTrigger.onNext(Unit)
        }

        /**
         * If the consumer has a directory item with an id, loads that category's channels and
         * drops the result. Otherwise it succeeds at once with Unit.
         */
        private fun getDirectoryChannels(consumer: Consumer): Single<Unit> {
            val categoryId = consumer.findDirectoryItem()?.getId()
            return if (categoryId != null) {
                dataRepository.getDirectoryChannels(categoryId).map { }
            } else {
                Single.just(Unit)
            }
        }

        /**
         * A failed request becomes an empty ClientInfo() instead of failing the zip. Either value
         * is stored in Session.
         */
        private fun getClientInfo(): Single<ClientInfo> {
            return dataRepository.getClientInfo()
                .onErrorReturnItem(ClientInfo())
                .doOnSuccess { clientInfo ->
                    Session.getInstance().clientInfo = clientInfo
                }
        }
    }
}
