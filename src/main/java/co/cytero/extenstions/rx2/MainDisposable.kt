/*
 * Wraps one CompositeDisposable that collects disposables through `+=`. It can be cleared and
 * reused, or disposed so that later additions are disposed at once. It offers no removal.
 */
package co.cytero.extenstions.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class MainDisposable : Disposable, GlobalDisposable, ClearDisposable {

    private val disposable = CompositeDisposable()

    override fun isDisposed(): Boolean {
        return disposable.isDisposed
    }

    override fun dispose() {
        disposable.dispose()
    }

    override fun plusAssign(d: Disposable) {
        disposable.add(d)
    }

    override fun clear() {
        disposable.clear()
    }
}
