package co.cytero.videoapp.ui.liveevent.inactive

import co.cytero.core.api.model.Thumbnail
import co.cytero.videoapp.ui.base.IView

interface ILiveEventInactiveView : IView {

    /**
     * The state text ("starts"/"ended") and whether the countdown under it shows.
     */
    fun refreshEventState(eventState: String, timeToEventVisibility: Boolean)

    fun refreshInfo(thumbnail: Thumbnail?, title: String?, description: String?)

    fun refreshTimer(toEventTime: String?)

    fun showPreOrderButton()

    fun hidePreOrderButton()

    fun showDescription()

    fun hideDescription()
}
