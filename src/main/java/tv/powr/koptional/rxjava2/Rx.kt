package tv.powr.koptional.rxjava2

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

/**
 * Drops every None and unwraps every Some.
 */
fun <T : Any> Observable<out Optional<T>>.filterSome(): Observable<T> =
    filter { it is Some<T> }.map { (it as Some<T>).value }

/**
 * Completes empty for None and succeeds with the value for Some.
 */
fun <T : Any> Single<out Optional<T>>.filterSome(): Maybe<T> =
    filter { it is Some<T> }.map { (it as Some<T>).value }
