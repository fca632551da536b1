package tv.powr.liveschedule.ui.viewmodel

import androidx.annotation.StringRes
import tv.powr.core.ui.adapters.SectionViewData

/**
 * What the live schedule screen shows.
 */
sealed class LiveScheduleState {

    /**
     * [showRefresh] when the user asked for the reload.
     */
    data class Loading(val showRefresh: Boolean) : LiveScheduleState()

    data class Data(val schedule: List<SectionViewData>) : LiveScheduleState()

    data class Empty(@StringRes val message: Int) : LiveScheduleState()

    data class Error(@StringRes val message: Int) : LiveScheduleState()
}
