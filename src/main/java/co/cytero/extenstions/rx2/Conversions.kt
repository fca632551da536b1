/*
 * Kotlin extensions over RxJava 2 that let plain lambdas stand in for BiFunction and Function3–5,
 * or that collect values into a Pair or Triple. Each one only forwards to the library's own
 * withLatestFrom or zipWith.
 */
package co.cytero.extenstions.rx2

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5

// BiFunction codes

fun <T1, T2, R : Any> Observable<T1>.withLatestFromPair(observable: Observable<T2>, combiner: (T1, T2) -> R): Observable<R> =
		withLatestFrom(observable) { v1, v2 -> combiner(v1, v2) }

/**
 * Emits one Pair once both Singles succeed; an error from either one fails the result.
 */
fun <T1, T2> Single<T1>.zipWith(single: Single<T2>): Single<Pair<T1, T2>> =
		zipWith(single) { t1, t2 -> t1 to t2 }

/**
 * Emits only when the source emits. It drops source items that arrive before the other Observable
 * has emitted once.
 */
fun <T1, T2> Observable<T1>.withLatestFrom(observable: Observable<T2>): Observable<Pair<T1, T2>> =
		withLatestFrom(observable) { t1, t2 -> t1 to t2 }


//Function3 codes

fun <T1, T2, T3, R : Any> Observable<T1>.withLatestFrom(observable1: Observable<T2>, observable2: Observable<T3>, combiner: (T1, T2, T3) -> R): Observable<R> {
	// Wrapping the combiner in an RxJava Function3 sends the call to the library operator rather
	// than back into this extension. R is bound to Any because RxJava 2 rejects null items.
	return withLatestFrom(observable1, observable2, Function3
		{ t1, t2, t3 ->
		combiner(t1, t2, t3)
	})
}

/**
 * Same pattern, but the values are collected into a Triple.
 */
fun <T1, T2, T3> Observable<T1>.withLatestFrom(o2: Observable<T2>, o3: Observable<T3>): Observable<Triple<T1, T2, T3>> =
		withLatestFrom(o2, o3,
				Function3 { t1, t2, t3 ->
					Triple(t1, t2, t3)
				})

//Function4 codes

fun <T1, T2, T3, T4, R : Any> Observable<T1>.withLatestFrom(o1: Observable<T2>, o2: Observable<T3>, o3: Observable<T4>, combiner: (T1, T2, T3, T4) -> R): Observable<R> {
	return withLatestFrom(o1, o2, o3, Function4
		{ t1, t2, t3, t4 ->
		combiner(t1, t2, t3, t4)
	})
}

//Function5 codes

fun <T1, T2, T3, T4, T5, R : Any> Observable<T1>.withLatestFrom(o1: Observable<T2>, o2: Observable<T3>, o3: Observable<T4>, o4: Observable<T5>, combiner: (T1, T2, T3, T4, T5) -> R): Observable<R> {
	return withLatestFrom(o1, o2, o3, o4, Function5
		{ t1, t2, t3, t4, t5 ->
		combiner(t1, t2, t3, t4, t5)
	})
}
