/*
 * Defines the contract between the root view and its view model. The view builds one list, error
 * or empty sub-view on request and reports back-button clicks.
 */
package co.cytero.videoapp.ui.viewmodel.mute

import co.cytero.videoapp.ui.viewmodel.mute.empty.MutedListEmpty
import co.cytero.videoapp.ui.viewmodel.mute.error.MutedListError
import co.cytero.videoapp.ui.viewmodel.mute.list.MutedList
import io.reactivex.Observable

object MutedListRoot {
    interface View {
        fun createListView(): MutedList.View
        fun createErrorView(): MutedListError.View
        fun createEmptyView(): MutedListEmpty.View
        val onBackPressed: Observable<Unit>
    }

    interface ViewModel : tv.powr.arch.ViewModel
}
