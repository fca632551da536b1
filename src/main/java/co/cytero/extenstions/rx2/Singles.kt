package co.cytero.extenstions.rx2

import io.reactivex.Single
import io.reactivex.functions.BiFunction

/**
 * Kotlin-friendly zip of Singles: it succeeds once both succeed and fails if either fails.
 */
object Singles {

    fun <T1 : Any, T2 : Any, R : Any> zip(
        source1: Single<T1>,
        source2: Single<T2>,
        zipper: (T1, T2) -> R
    ): Single<R> = Single.zip(source1, source2, BiFunction { t1, t2 -> zipper(t1, t2) })

    fun <T1 : Any, T2 : Any> zip(
        source1: Single<T1>,
        source2: Single<T2>
    ): Single<Pair<T1, T2>> = Single.zip(source1, source2, BiFunction { t1, t2 -> t1 to t2 })
}
