@file:JvmName("FlowKt")

package tv.powr.compose.ui.utils

import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal fun <T : Any> Observable<T>.toFlow(): Flow<T> = callbackFlow {
    // trySend drops a value when the channel cannot take it. An error closes the flow with that
    // throwable, so collectors rethrow it, and completion ends the flow.
    val disposable = subscribe(
        { trySend(it) },
        { close(it) },
        { close() }
    )
    // Runs when collection is cancelled, ending the upstream subscription.
    awaitClose {
        disposable.dispose()
    }
}

internal fun <T: Any> Single<T>.toFlow(): Flow<T> = callbackFlow {
    // The value ends the flow. An error closes the flow with that throwable, so collectors
    // rethrow it.
    val disposable = subscribe(
        { trySend(it); close() },
        { close(it) }
    )
    awaitClose {
        disposable.dispose()
    }
}
