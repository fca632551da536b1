/*
 * Relays toolbar clicks to subscribers by pushing each clicked view's id into a subject exposed as
 * an Observable.
 */
package co.cytero.videoapp.viewmodels

import android.view.View

import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ToolbarViewModel : ViewModel() {

    /**
     * Only subscribers present at the click get its id; nothing is replayed.
     */
    private val toolbarViewClickedSubject = PublishSubject.create<Int>()

    fun onViewClicked(view: View) {
        toolbarViewClickedSubject.onNext(view.id)
    }

    fun onToolbarViewClicked(): Observable<Int> = toolbarViewClickedSubject

}
