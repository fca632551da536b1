/*
 * Wraps the bar's query callback in an Observable of strings and clears the listener on dispose.
 */
package co.cytero.tvapp.ui.widgets

import io.reactivex.Observable

fun SearchBar.onQueryChanged() = Observable.create<String> { emitter ->
    this.setSearchQueryListener {
        emitter.onNext(it.toString())
    }
    emitter.setCancellable { setSearchQueryListener(null) }
}
