/*
 * Row model for one muted user. unmutingState says whether an unmute is in progress and carries
 * the content description for that state.
 */
package co.cytero.videoapp.ui.viewmodel.mute.list

import tv.powr.mute.User

data class MuteViewData(
        val id: Long,
        val user: User,
        val unmutingState: Unmute
) {

    sealed class Unmute {

        data class NotUnmuting(val contentDescription: String) : Unmute()

        data class Unmuting(val contentDescription: String) : Unmute()
    }
}
