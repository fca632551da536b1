/*
 * Collects disposables added with plusAssign into one CompositeDisposable and exposes its dispose
 * and isDisposed by delegation.
 */
package tv.powr.arch

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class BaseScope(
    private val disposables: CompositeDisposable = CompositeDisposable()
) : Scope, Disposable by disposables {

    override fun plusAssign(d: Disposable) {
        disposables.add(d)
    }
}
