package co.cytero.extenstions.rx2

import io.reactivex.disposables.Disposable

/**
 * A holder that children can be added to; what it does with them on its end is up to the holder.
 */
interface AddDisposable {
    operator fun plusAssign(d: Disposable)
}

interface RemoveDisposable {
    operator fun minusAssign(d: Disposable)
}

interface ClearDisposable {
    fun clear()
}

/**
 * Holds at most one child: setting a new one disposes the previous one.
 */
interface SwappableDisposable : Disposable {
    infix fun set(disposable: () -> Disposable): Disposable
}

/**
 * The application-wide holder: what is added lives as long as the application (the component).
 */
interface GlobalDisposable : AddDisposable
