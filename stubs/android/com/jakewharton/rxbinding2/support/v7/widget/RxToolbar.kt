/*
 * Stand-in for RxBinding's appcompat-v7 Kotlin bindings (com.jakewharton.rxbinding2.support.v7.widget):
 * the published artifact binds the pre-androidx support Toolbar, which this app does not have.
 * Only the binding the app calls, on the androidx Toolbar.
 */
package com.jakewharton.rxbinding2.support.v7.widget

import androidx.appcompat.widget.Toolbar
import io.reactivex.Observable

/** Emits on each navigation click; disposing removes the listener. */
fun Toolbar.navigationClicks(): Observable<Unit> = Observable.create { emitter ->
    setNavigationOnClickListener { if (!emitter.isDisposed) emitter.onNext(Unit) }
    emitter.setCancellable { setNavigationOnClickListener(null) }
}
