/*
 * Kotlin extensions for RxJava 2 streams. They offer shorthand filters and maps, success-only
 * mapping of NetworkResult values, gating a stream on a Boolean switch, and pairing consecutive
 * distinct values. They also add += and -= on CompositeDisposable, and turn TabSelector checks
 * into an Observable. The subscribeNoErrors and subscribeNoEvents variants all route errors to one
 * shared handler. That handler drops SwallowExceptionException and passes every other error to
 * processException.
 */
package co.cytero.extenstions.rx2

import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.ui.view.TabSelector
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

// Observable may be used to communicate only events, so every item is mapped to Unit
fun <T> Observable<T>.events() = map {}

// Same as events(), for a Single that only signals completion
fun <T> Single<T>.completes() = map {}

fun <T> Observable<T>.skipFirst() = skip(1)

fun <T> Observable<T>.takeFirst() = take(1)

/**
 * Lets only true items through.
 */
fun Observable<Boolean>.filterTrue() = filterTrue { it }

fun <T> Observable<T>.filterTrue(predicate: (T) -> Boolean): Observable<T> =
        filter(predicate)

inline fun <T> Observable<T>.filterFalse(crossinline predicate: (T) -> Boolean) =
        filter { !predicate(it) }

inline fun <T : Any> Observable<T>.filterEqualTo(other: T) = filter { it == other }

inline fun <T : Any> Observable<T>.filterNotEqualTo(other: T) = filter { it != other }

inline fun <T : Any> Observable<T>.mapEqualTo(other: T) = map { it == other }

inline fun <T : Any> Observable<T>.mapNotEqualTo(other: T) = map { it != other }

inline fun <T, reified S : T> Observable<T>.filterType() = ofType(S::class.java)

// ? extensions for servers communication

inline fun <V, R : Any> Observable<NetworkResult<V>>.mapSuccess(crossinline map: (V) -> R) = map {
    // The mapping function runs only for Success. An Error passes through as the same object, with
    // only its type parameter recast.
    when (it) {
        is NetworkResult.Success -> NetworkResult.Success(map(it.data))
        is NetworkResult.Error -> it as NetworkResult<R>
    }
}

inline fun <V, R : Any> Single<NetworkResult<V>>.mapSuccess(crossinline map: (V) -> R) = map {
    when (it) {
        is NetworkResult.Success -> NetworkResult.Success(map(it.data))
        is NetworkResult.Error -> it as NetworkResult<R>
    }
}

// ? extensions for some advanced flow management cases

fun <T, S> Observable<T>.filterByLatestFrom(
    filterSource: Observable<S>,
    filter: (S) -> Boolean
) =
        withLatestFrom(filterSource, BiFunction<T, S, Pair<T, S>> { t, s -> t to s })
                .filterBySecondAndMapFirst(filter)

/**
 * Keeps pairs whose second value passes filter and emits their first value, so (a, true) gives a
 * and (b, false) is dropped.
 */
fun <T, S> Observable<Pair<T, S>>.filterBySecondAndMapFirst(filter: (S) -> Boolean) =
        filter { filter(it.second) }.map { it.first }

/**
 * Follows withLatestFrom, so upstream items are dropped until filterSource has emitted at least
 * once.
 */
inline fun <T, S> Observable<T>.mapToLatestFrom(filterSource: Observable<S>) =
        withLatestFrom(filterSource, BiFunction<T, S, S> { _, s -> s })

/**
 * distinctUntilChanged stops a repeated true from restarting the produced stream. For true, true,
 * false, streamProducer runs once, and its stream is disposed on false when switchMap moves to
 * never().
 */
inline fun <T> Observable<Boolean>.distinctSwitchOnOff(crossinline streamProducer: () -> Observable<T>) =
        distinctUntilChanged().switchMap { if (it) streamProducer() else Observable.never<T>() }

/**
 * Without the distinct step, every true disposes the running inner stream and subscribes a fresh
 * one.
 */
inline fun <T> Observable<Boolean>.switchOnOff(crossinline streamProducer: () -> Observable<T>) =
        switchMap { if (it) streamProducer() else Observable.never<T>() }

/**
 * For 1, 1, 2, 3 the distinct values 1, 2, 3 form buffers [1,2], [2,3], [3], giving Diff(1,2) and
 * Diff(2,3). The trailing one-item buffer is dropped, so a single value emits nothing.
 */
fun <T : Any> Observable<T>.diff() = distinctUntilChanged()
        .buffer(2, 1)
        .filter { it.size == 2 }
        .map { Diff(it[0], it[1]) }

operator fun CompositeDisposable.plusAssign(d: Disposable) {
    add(d)
}

operator fun CompositeDisposable.minusAssign(d: Disposable) {
    remove(d)
}

/**
 * scan emits the seed first, and skip(1) removes it, so the first item is accumulator(initial,
 * firstItem).
 */
fun <R : Any, T> Observable<T>.scanSkippingInitial(initial: R, accumulator: (R, T) -> R) =
        scan(initial, accumulator).skip(1)

// ] extensions for some advanced flow management cases
// ] extensions for servers communication

// ? extensions that swallow exceptions

infix fun <T> Observable<T>.subscribeNoErrors(onNext: (T) -> Unit): Disposable {
    // No completion handler is passed, and errors go to processExceptionSafely instead of the
    // default RxJava error path.
    return subscribe(
            Consumer { onNext(it) },
            processExceptionSafely
    )
}

fun <T> Observable<T>.subscribeNoEvents() = subscribeNoErrors {}

/**
 * Only onNext is forwarded, so the observer's onSubscribe, onError and onComplete are never
 * called.
 */
fun <T : Any> Observable<T>.subscribeNoErrors(observer: Observer<in T>): Disposable {
    return subscribe(
            Consumer { observer.onNext(it) },
            processExceptionSafely
    )
}

fun <T> Observable<T>.subscribeNoErrors(consumer: Consumer<in T>): Disposable {
    return subscribe(
            Consumer { consumer.accept(it) },
            processExceptionSafely
    )
}

fun <T> Flowable<T>.subscribeNoErrors(onNext: (T) -> Unit): Disposable {
    return subscribe(
            Consumer { onNext(it) },
            processExceptionSafely
    )
}

fun <T> Flowable<T>.subscribeNoEvents() = subscribeNoErrors {}

fun <T> Single<T>.subscribeNoEvents() = subscribeNoErrors {}

fun <T> Single<T>.subscribeNoErrors(onSuccess: (T) -> Unit): Disposable {
    return subscribe(
            Consumer { onSuccess(it) },
            processExceptionSafely
    )
}

/**
 * A Maybe that completes empty never calls onSuccess.
 */
fun <T> Maybe<T>.subscribeNoErrors(onSuccess: (T) -> Unit): Disposable {
    return subscribe(
            Consumer { onSuccess(it) },
            processExceptionSafely
    )
}

// ] extensions that swallow exceptions

inline fun <T, R> Observable<List<T>>.mapList(crossinline transform: (T) -> R) =
        map { it.map(transform) }

/**
 * Each emitted list is flattened, so [a, b] with a → [1, 2] and b → [3] emits [1, 2, 3].
 */
inline fun <T, R> Observable<List<T>>.flatMapList(crossinline transform: (T) -> List<R>) =
        map { it.flatMap(transform) }

// Error handler shared by the subscribeNoErrors variants
private val processExceptionSafely = { exception: Throwable ->
    when (exception) {
        is SwallowExceptionException -> Unit
        else -> processException(exception)
    }
}

/**
 * Each subscription installs its own listener, replacing any listener set before it, and emits the
 * clicked index.
 */
fun TabSelector.tabChanges(): Observable<Int> = Observable.create<Int> { emitter ->
    setOnCheckedChangeListener { _, clickedIndex ->
        emitter.onNext(clickedIndex)
    }

    // Disposing clears the listener, so the emitter is not called after disposal.
    emitter.setCancellable { setOnCheckedChangeListener(null) }
}

/**
 * Lets only false items through.
 */
fun Observable<Boolean>.filterFalse() = filterFalse { it }
