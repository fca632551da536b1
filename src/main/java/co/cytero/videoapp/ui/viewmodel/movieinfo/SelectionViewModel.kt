/*
 * Relays item selections through a PublishSubject, so a subscriber gets only the selections made
 * after it subscribes and nothing is replayed.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SelectionViewModel : ViewModel() {
    private val selectedItemPublishSubject: PublishSubject<SelectedItem> = PublishSubject.create()

    fun onPublishItemSelected(): Observable<SelectedItem> =
        selectedItemPublishSubject

    fun selectItem(selectedItem: SelectedItem) =
        selectedItemPublishSubject.onNext(selectedItem)
}
