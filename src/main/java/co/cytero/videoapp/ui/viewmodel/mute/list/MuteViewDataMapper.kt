package co.cytero.videoapp.ui.viewmodel.mute.list

import androidx.recyclerview.widget.DiffUtil
import tv.powr.mute.User

/**
 * The row id comes from the user id, so a user keeps its row across updates. Only the hint of the
 * current state is built.
 */
internal fun User.toViewData(
    isUnmuting: Boolean,
    unmutingHint: () -> String,
    unmuteHint: () -> String
): MuteViewData = MuteViewData(
    id = id.value.hashCode().toLong(),
    user = this,
    unmutingState = if (isUnmuting) MuteViewData.Unmute.Unmuting(unmutingHint())
    else MuteViewData.Unmute.NotUnmuting(unmuteHint())
)

/**
 * Rows match by id; the old row is the change payload, so a holder can animate a changed unmuting
 * state.
 */
internal val muteViewDataDiff = object : DiffUtil.ItemCallback<MuteViewData>() {
    override fun areItemsTheSame(oldItem: MuteViewData, newItem: MuteViewData): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MuteViewData, newItem: MuteViewData): Boolean = oldItem == newItem

    override fun getChangePayload(oldItem: MuteViewData, newItem: MuteViewData): Any = oldItem
}
