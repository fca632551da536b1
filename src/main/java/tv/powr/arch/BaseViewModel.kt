/*
 * Gathers subscriptions into a CompositeDisposable that clear empties and the delegated dispose
 * ends.
 */
package tv.powr.arch

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class BaseViewModel (
    private val disposables: CompositeDisposable = CompositeDisposable()
) : ViewModel, Disposable by disposables {

    override fun plusAssign(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Disposes the current subscriptions but keeps the container usable, unlike dispose, after
     * which any added disposable is disposed at once.
     */
    override fun clear() {
        disposables.clear()
    }
}
