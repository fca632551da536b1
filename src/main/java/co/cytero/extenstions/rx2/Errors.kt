package co.cytero.extenstions.rx2

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import tv.powr.logger.Log

/**
 * An error that the subscribeNoErrors helpers drop without logging, for streams that end on
 * purpose.
 */
class SwallowExceptionException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * What the subscribeNoErrors helpers do with an error: it is logged, and the stream has ended.
 */
fun processException(exception: Throwable) {
    if (Log.level <= 6) {
        Log.log(
            6,
            "message" to "Unhandled stream error: $exception",
            "stacktrace" to android.util.Log.getStackTraceString(exception),
            "tag" to "Rx"
        )
    }
}

/**
 * The same as observable.subscribeNoErrors(onNext), for call sites that wrap a long chain.
 */
fun <T> subscribeNoErrors(observable: Observable<T>, onNext: (T) -> Unit): Disposable =
    observable.subscribe(
        Consumer { onNext(it) },
        Consumer { if (it !is SwallowExceptionException) processException(it) }
    )
