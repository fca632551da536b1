/*
 * Wraps an RxJava network call so failed attempts are retried after a fixed delay and the stream
 * then ends in a NetworkResult instead of an error. Each overload resubscribes to the source on
 * retry, wraps each value, turns any error left over into Error, and subscribes on the io
 * scheduler.
 */
package co.cytero.core.data.network

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult.Error
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

interface CommonPipelines {

    fun <T : Any, R> resultPipe(
        apiCall: Observable<T>,
        retryCount: Int = DEFAULT_RETRY_COUNT,
        mapper: (T) -> NetworkResult<R>,
        errorHandler: ((throwable: Throwable) -> Throwable?)? = null
    ): Observable<NetworkResult<R>>

    fun <T : Any, R> resultPipe(
        apiCall: Single<T>,
        retryCount: Int = DEFAULT_RETRY_COUNT,
        wrapSuccess: (T) -> NetworkResult<R>
    ): Single<NetworkResult<R>>

    class Impl(private val schedulers: SchedulersSet) : CommonPipelines {

        // Because map and onErrorReturn come after retryWhen, an exception thrown by wrapSuccess
        // is not retried and becomes an Error result directly.
        override fun <T : Any, V> resultPipe(
            apiCall: Observable<T>,
            retryCount: Int,
            wrapSuccess: (T) -> NetworkResult<V>,
            handleError: ((Throwable) -> Throwable?)?
        ): Observable<NetworkResult<V>> {
            return apiCall.retryWhen { errors ->
                // Attempt counter is kept per subscription of the retry handler
                var attempt = 1

                // A non-null Throwable from handleError ends the stream with that Throwable at
                // once and skips retries; null leaves the choice to the rules below.
                errors.switchMap { exception ->
                    handleError?.invoke(exception)?.let { return@switchMap Observable.error<Nothing>(it) }

                    when {
                        // With the default retryCount of 1, the first failure sees attempt 1 and
                        // waits, and the second sees attempt 2 and is passed on, so apiCall runs
                        // at most twice; Unauthorized and Business failures are never retried.
                        retryCount > 0 && attempt <= retryCount &&
                                exception !is NetworkException.Unauthorized &&
                                exception !is NetworkException.Business -> {
                            // The timer's single emission makes retryWhen resubscribe to apiCall.
                            attempt++
                            Observable.timer(DEFAULT_RETRY_DELAY_SECOND, TimeUnit.SECONDS, schedulers.io)
                        }
                        else -> Observable.error(exception)
                    }
                }
            }
                .map { wrapSuccess(it) }
                .onErrorReturn { Error(it) }
                .subscribeOn(schedulers.io)
        }

        override fun <T : Any, V> resultPipe(
            apiCall: Single<T>,
            retryCount: Int,
            wrapSuccess: (T) -> NetworkResult<V>
        ): Single<NetworkResult<V>> {
            // Single.retryWhen hands errors over as a Flowable, so the timer and error below must
            // be Flowable too.
            return apiCall.retryWhen { errors ->
                // Attempt counter is kept per subscription of the retry handler
                var attempt = 1

                errors.switchMap { exception ->

                    when {
                        retryCount > 0 && attempt <= retryCount &&
                                exception !is NetworkException.Unauthorized &&
                                exception !is NetworkException.Business -> {
                            attempt++
                            Flowable.timer(DEFAULT_RETRY_DELAY_SECOND, TimeUnit.SECONDS, schedulers.io)
                        }
                        else -> Flowable.error(exception)
                    }
                }
            }
                .map { wrapSuccess(it) }
                .onErrorReturn { Error(it) }
                .subscribeOn(schedulers.io)
        }
    }

    companion object {
        internal const val DEFAULT_RETRY_COUNT: Int = 1

        internal const val DEFAULT_RETRY_DELAY_SECOND: Long = 5
    }
}
