/*
 * Adds logging operators to RxJava 2's five stream types that record each lifecycle signal while
 * passing every item and signal through unchanged. Each `log` builds a prefix from the stream name
 * and optional message, then chains doOn hooks. Errors go through `logRxWarn` and all other
 * signals through `logRx`, both of which call `Log.log` with tag "Rx". The `logInTest` variants
 * print to standard output instead, with epoch milliseconds and the current thread name. Hooks
 * fire only once something subscribes, on whichever thread delivers that signal.
 */
package co.cytero.extenstions.rx2

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import tv.powr.logger.Log

fun<T: Any> Observable<T>.log(streamName: String, message: String? = null): Observable<T> {
    // A non-null message gets a leading space so it sits after the bracketed name: streamName
    // "feed" with message "retry" logs item 7 as "[feed] retry: 7", while a null message gives
    // "[feed]: 7".
    val msg = if (message == null) "" else " $message"

    // Each doOn call wraps the previous stream in a new one, so the returned Observable must be
    // used in place of the receiver or nothing is logged.
    return doOnNext { logRx { "[$streamName]$msg: $it" } }
            .doOnError({ logRxWarn { "[$streamName]$msg [Error]: $it: ${it.message}" } })
            .doOnComplete { logRx { "[$streamName]$msg [Complete]" } }
            .doOnSubscribe { logRx { "[$streamName]$msg [Subscribed]" } }
            .doOnDispose { logRx { "[$streamName]$msg [Disposed]" } }
}

/**
 * Flowable is stopped through its subscription's cancel rather than disposal, so it hooks
 * doOnCancel, and item lines carry an extra "[Event]" tag.
 */
fun<T: Any> Flowable<T>.log(streamName: String, message: String? = null): Flowable<T> {
    val msg = if (message == null) "" else " $message"

    return doOnNext { logRx { "[$streamName]$msg [Event]: $it" } }
            .doOnError({ logRxWarn { "[$streamName]$msg [Error]: $it: ${it.message}" } })
            .doOnComplete { logRx { "[$streamName]$msg [Complete]" } }
            .doOnSubscribe { logRx { "[$streamName]$msg [Subscribed]" } }
            .doOnCancel { logRx { "[$streamName]$msg [Cancel]" } }
}

fun<T: Any> Single<T>.log(streamName: String, message: String? = null): Single<T> {
    val msg = if (message == null) "" else " $message"

    // A Single ends with exactly one success or error and has no completion signal, so only those
    // two outcomes plus subscribe and dispose are logged.
    return doOnSuccess { logRx { "[$streamName]$msg [Success]: $it" } }
            .doOnError({ logRxWarn { "[$streamName]$msg [Error]: $it: ${it.message}" } })
            .doOnSubscribe { logRx { "[$streamName]$msg [Subscribed]" } }
            .doOnDispose { logRx { "[$streamName]$msg [Disposed]" } }
}

fun<T: Any> Maybe<T>.log(streamName: String, message: String? = null): Maybe<T> {
    val msg = if (message == null) "" else " $message"

    // A Maybe ends in one of three ways: success with a value, completion when empty, or error, so
    // all three are hooked.
    return doOnSuccess { logRx { "[$streamName]$msg [Success]: $it" } }
            .doOnError({ logRxWarn { "[$streamName]$msg [Error]: $it: ${it.message}" } })
            .doOnComplete { logRx { "[$streamName]$msg [Complete]" } }
            .doOnSubscribe { logRx { "[$streamName]$msg [Subscribed]" } }
            .doOnDispose { logRx { "[$streamName]$msg [Disposed]" } }
}

fun Completable.log(streamName: String, message: String? = null): Completable {
    val msg = if (message == null) "" else " $message"

    // A Completable emits no items, so the chain starts at the error hook.
    return doOnError({ logRxWarn { "[$streamName]$msg [Error]: $it: ${it.message}" } })
            .doOnComplete { logRx { "[$streamName]$msg [Complete]" } }
            .doOnSubscribe { logRx { "[$streamName]$msg [Subscribed]" } }
            .doOnDispose { logRx { "[$streamName]$msg [Disposed]" } }
}

private fun logRx(message: () -> String) {
    // The message lambda is invoked right here, on every call, before `Log.log` receives the text.
    Log.log(3, "message" to message(), "tag" to "Rx")
}

private fun logRxWarn(message: () -> String) {
    // Differs from `logRx` only in passing 5 instead of 3; every `log` overload calls it for
    // errors alone.
    Log.log(5, "message" to message(), "tag" to "Rx")
}

fun<T: Any> Observable<T>.logInTest(streamName: String, message: String? = ""): Observable<T> {
    val msg = if (message == null) "" else " $message"

    // Each line reads like "1700: [Rx] [main] [feed]: 7", with the timestamp from
    // `System.currentTimeMillis()` and the name of the thread that emitted the signal.
    return doOnNext { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg: $it") }
            .doOnError({ println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Error]: $it: ${it.message}") })
            .doOnComplete { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Complete]") }
            .doOnSubscribe { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Subscribe]") }
            .doOnDispose { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Dispose]") }
            .doOnTerminate { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Terminate]") }
}

fun<T: Any> Maybe<T>.logInTest(streamName: String, message: String? = null): Maybe<T> {
    val msg = if (message == null) "" else " $message"

    // The value line has no "[Success]" tag, unlike `Maybe.log`.
    return doOnSuccess { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg: $it") }
            .doOnError({ println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Error]: $it: ${it.message}") })
            .doOnComplete { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Complete]") }
            .doOnSubscribe { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Subscribe]") }
            .doOnDispose { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Dispose]") }
}

fun<T: Any> Single<T>.logInTest(streamName: String, message: String? = null): Single<T> {
    val msg = if (message == null) "" else " $message"

    // Like the Maybe variant but without a completion hook, since a Single cannot finish empty.
    return doOnSuccess { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg: $it") }
            .doOnError({ println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Error]: $it: ${it.message}") })
            .doOnSubscribe { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Subscribe]") }
            .doOnDispose { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Dispose]") }
}

fun Completable.logInTest(streamName: String, message: String? = null): Completable {
    val msg = if (message == null) "" else " $message"

    return doOnError({ println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Error]: $it: ${it.message}") })
            .doOnComplete { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Complete]") }
            .doOnSubscribe { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Subscribe]") }
            .doOnDispose { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Dispose]") }
            .doOnTerminate { println("${System.currentTimeMillis()}: [Rx] [${Thread.currentThread().name}] [$streamName]$msg [Terminate]") }
}
