/*
 * Contract between the muted-users list and its view model: the view renders rows and progress and
 * emits unmute clicks, while the view model signals empty and error.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import co.cytero.videoapp.ui.viewmodel.mute.user.unmute.Unmute
import io.reactivex.Observable

object MutedList {

    interface ViewModel : tv.powr.arch.ViewModel {

        val empty: Observable<Unit>

        val error: Observable<Unit>
    }

    interface View {

        val onUnmuteClicked: Observable<MuteViewData>

        fun setUsers(users: List<MuteViewData>)

        fun setProgressVisibility(isVisible: Boolean)

        fun createUnmuteView(): Unmute.View
    }
}
