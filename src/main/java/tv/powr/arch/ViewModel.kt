package tv.powr.arch

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.ClearDisposable
import io.reactivex.disposables.Disposable

/**
 * A view model owns the subscriptions added to it: disposing it disposes them, while clear()
 * disposes the current ones and keeps the view model usable.
 */
interface ViewModel : Disposable, AddDisposable, ClearDisposable {

    /**
     * `+subscription` inside a view model adds it, like plusAssign.
     */
    operator fun Disposable.unaryPlus() = plusAssign(this)
}
