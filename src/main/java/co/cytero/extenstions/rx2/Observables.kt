/*
 * Adapts RxJava's static combineLatest and zip so Kotlin lambdas can be passed directly. Each
 * overload wraps its lambda in a BiFunction, Function3 or Function4. Overloads without a combiner
 * pack the values into a Pair or Triple. The ": Any" bounds keep every type non-null, because
 * RxJava 2 rejects null items.
 */
package co.cytero.extenstions.rx2

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4

/**
 * Kotlin-friendly factories: lambdas instead of RxJava function interfaces, pairs and triples
 * when no combiner is given.
 */
object Observables {

    /**
     * A disposable that runs [action] once when it is disposed, to tie a clean-up to a holder.
     */
    fun doOnDispose(action: () -> Unit): Disposable =
        io.reactivex.disposables.Disposables.fromAction { action() }

    /**
     * Emits only after every source has emitted once, then reruns the combiner with each source's
     * newest value whenever any source emits. For example, a emits 1, b emits x, then a emits 2:
     * the result is (1,x), then (2,x).
     */
    fun <T1 : Any, T2 : Any, R : Any> combineLatest(
        source1: Observable<T1>,
        source2: Observable<T2>,
        combiner: (T1, T2) -> R
    ): Observable<R> = Observable.combineLatest(source1, source2, BiFunction { t1, t2 -> combiner(t1, t2) })

    /**
     * Same timing as the overload above, with each result a Pair of the latest values.
     */
    fun <T1 : Any, T2 : Any> combineLatest(
        source1: Observable<T1>,
        source2: Observable<T2>
    ): Observable<Pair<T1, T2>> = Observable.combineLatest(source1, source2, BiFunction { t1, t2 -> t1 to t2 })

    fun <T1 : Any, T2 : Any, T3 : Any, R : Any> combineLatest(
        source1: Observable<T1>,
        source2: Observable<T2>,
        source3: Observable<T3>,
        combiner: (T1, T2, T3) -> R
    ): Observable<R> = Observable.combineLatest(source1, source2, source3, Function3 { t1, t2, t3 -> combiner(t1, t2, t3) })

    /**
     * Waits for all four sources before the first emission, just as the two-source form does.
     */
    fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> combineLatest(
        source1: Observable<T1>,
        source2: Observable<T2>,
        source3: Observable<T3>,
        source4: Observable<T4>,
        combiner: (T1, T2, T3, T4) -> R
    ): Observable<R> = Observable.combineLatest(source1, source2, source3, source4, Function4 { t1, t2, t3, t4 -> combiner(t1, t2, t3, t4) })

    fun <T1 : Any, T2 : Any, T3 : Any> combineLatest(
        source1: Observable<T1>,
        source2: Observable<T2>,
        source3: Observable<T3>
    ): Observable<Triple<T1, T2, T3>> =
        Observable.combineLatest(source1, source2, source3, Function3 { t1, t2, t3 -> Triple(t1, t2, t3) })

    /**
     * Pairs values by position, the nth of source1 with the nth of source2, so the output is as
     * long as the shorter source. For example, 1,2,3 zipped with a,b gives (1,a),(2,b).
     */
    fun <T1 : Any, T2 : Any, R : Any> zip(
        source1: Observable<T1>,
        source2: Observable<T2>,
        zipper: (T1, T2) -> R
    ): Observable<R> = Observable.zip(source1, source2, BiFunction { t1, t2 -> zipper(t1, t2) })

    fun <T1 : Any, T2 : Any> zip(
        source1: Observable<T1>,
        source2: Observable<T2>
    ): Observable<Pair<T1, T2>> = Observable.zip(source1, source2, BiFunction { t1, t2 -> t1 to t2 })
}
