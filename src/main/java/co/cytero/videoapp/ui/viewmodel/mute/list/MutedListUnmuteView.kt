/*
 * Adapts the list's unmute clicks to the Unmute.View contract. It maps each clicked row to its
 * User and shows messages as long toasts in the root's context.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import android.view.ViewGroup
import android.widget.Toast
import co.cytero.videoapp.ui.viewmodel.mute.user.unmute.Unmute
import io.reactivex.Observable
import tv.powr.mute.User

class MutedListUnmuteView(
        private val root: ViewGroup,
        onUnmuteClickedInternal: Observable<MuteViewData>
) : Unmute.View {

    override fun showToast(text: String) {
        Toast.makeText(root.context, text, Toast.LENGTH_LONG).show()
    }

    override val onUnmuteUser: Observable<User> = onUnmuteClickedInternal
            .map(MuteViewData::user)
}
