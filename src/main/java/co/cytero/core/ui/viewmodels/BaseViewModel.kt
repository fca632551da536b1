package co.cytero.core.ui.viewmodels

import androidx.lifecycle.ViewModel
import co.cytero.extenstions.rx2.AddDisposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the screen view models: it holds the subscriptions added with += and disposes them
 * when the view model is disposed, or cleared by its ViewModelStore (a screen's view models are
 * androidx ViewModels, e.g. PayWallViewModel). Anything added after that is disposed at once.
 */
open class BaseViewModel : ViewModel(), Disposable, AddDisposable {

    private val disposables = CompositeDisposable()

    override fun plusAssign(d: Disposable) {
        disposables.add(d)
    }

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Disposes what was added so far and keeps the view model usable, e.g. for a rebound list item.
     */
    fun clear() = disposables.clear()

    override fun onCleared() {
        dispose()
    }
}
