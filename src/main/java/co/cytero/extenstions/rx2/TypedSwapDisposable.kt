/*
 * Keeps one current disposable of type T, behind this object's lock. It replaces or disposes that
 * disposable on request and lets callers run code against it through runOnInner.
 */
package co.cytero.extenstions.rx2

import io.reactivex.disposables.Disposable

class TypedSwapDisposable<T : Disposable> @Deprecated("Use 'newChildTypedSwapDisposable' instead") constructor() :
    Disposable {

    private var currentDisposable: T? = null
    private var disposed: Boolean = false

    @Synchronized
    override fun isDisposed(): Boolean {
        return disposed
    }

    @Synchronized
    override fun dispose() {
        currentDisposable?.dispose()
        currentDisposable = null
        disposed = true
    }

    @Synchronized
    fun set(disposable: () -> T) {
        clear()
        val newDisposable = disposable.invoke()
        // The factory runs even after dispose, and it runs while the lock is held. In that case
        // the result is disposed right away instead of kept, so nothing outlives this holder.
        if (disposed) {
            newDisposable.dispose()
        } else {
            currentDisposable = newDisposable
        }
    }

    @Synchronized
    fun clear() {
        currentDisposable?.dispose()
        currentDisposable = null
    }

    @Synchronized
    fun hasDisposables(): Boolean {
        return currentDisposable != null
    }

    @Synchronized
    fun <R> runOnInner(lambda: T.() -> R): R? {
        return currentDisposable?.lambda()
    }
}
