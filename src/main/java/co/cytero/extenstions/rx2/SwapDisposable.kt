/*
 * Holds at most one disposable at a time, because each set disposes the previous one before
 * building the next.
 */
package co.cytero.extenstions.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SwapDisposable @Deprecated("Use 'newChildSwapDisposable' instead") constructor() : SwappableDisposable {

    private val innerDisposable = CompositeDisposable()

    override fun isDisposed(): Boolean {
        return innerDisposable.isDisposed
    }

    override fun dispose() {
        innerDisposable.dispose()
    }

    /**
     * The factory runs only after the old disposable is disposed, so the two never overlap. If
     * this holder was already disposed, the composite disposes the new one immediately, but it is
     * still returned.
     */
    override fun set(disposable: () -> Disposable): Disposable {
        innerDisposable.clear()
        val newDisposable = disposable.invoke()
        innerDisposable.add(newDisposable)
        return newDisposable
    }

    fun clear() {
        innerDisposable.clear()
    }

    fun hasDisposables(): Boolean {
        return innerDisposable.size() > 0
    }
}
