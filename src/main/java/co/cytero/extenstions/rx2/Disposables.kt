/*
 * Defines one type that can be disposed and can have items added, removed and cleared. Its
 * implementation forwards every call to a single CompositeDisposable.
 */
package co.cytero.extenstions.rx2

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface Disposables : Disposable, AddDisposable, RemoveDisposable, ClearDisposable {

    class Impl @Deprecated("Use 'newChildDisposable' instead") constructor() : Disposables {

        private val disposable = CompositeDisposable()

        override fun isDisposed(): Boolean {
            return disposable.isDisposed
        }

        override fun dispose() {
            disposable.dispose()
        }

        /**
         * After dispose, CompositeDisposable disposes a newly added item at once instead of
         * keeping it.
         */
        override operator fun plusAssign(d: Disposable) {
            disposable.add(d)
        }

        override operator fun minusAssign(d: Disposable) {
            disposable.remove(d)
        }

        /**
         * Unlike dispose, this disposes the held items but leaves the container usable for later
         * additions.
         */
        override fun clear() {
            disposable.clear()
        }
    }
}
