/*
 * Helpers that create a disposable container and add it to the receiver with `+=` before returning
 * it. There are also wrappers that build a disposable from plain actions.
 */
package co.cytero.extenstions.rx2

import io.reactivex.disposables.Disposable

inline fun AddDisposable.newChildSwapDisposable(): SwapDisposable {
    return SwapDisposable().also {
        this += it
    }
}

inline fun <T : Disposable> AddDisposable.newChildTypedSwapDisposable(): TypedSwapDisposable<T> {
    return TypedSwapDisposable<T>().also {
        this += it
    }
}

inline fun AddDisposable.newChildDisposable(): Disposables {
    return Disposables.Impl().also {
        this += it
    }
}

/**
 * onInit runs at once. onDispose runs only when the returned disposable is disposed.
 */
fun autoRelease(onInit: () -> Unit, onDispose: () -> Unit): Disposable {
    onInit()
    return io.reactivex.disposables.Disposables.fromAction(onDispose)
}

fun fromAction(action: () -> Unit): Disposable {
    return io.reactivex.disposables.Disposables.fromAction { action() }
}
