package co.cytero.videoapp.repositories.progress

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The user's watch progress, as the back end keeps it (GET/POST progress), held in memory so
 * screens can read it at once.
 */
interface IHistoryProgressRepository {

    /**
     * Emits each time the held progress changed: after a load from the back end, a save or a
     * removal.
     */
    fun reloaded(): Observable<Any>

    /**
     * The saved progress of the item (for a series, the series' own record), or null when there is
     * none.
     */
    fun getProgressState(videoItem: VideoItem): IProgressState?

    /**
     * Saves the position reached, in seconds; the item's duration tells whether it is finished.
     * With [reload] the whole history is requested again once the back end stored it (the back end
     * also updates the series of an episode).
     */
    fun saveProgress(videoItem: VideoItem, progressInSec: Long, reload: Boolean)

    /**
     * Marks the item finished on the back end, which takes it out of continue watching, and drops
     * it here. Gives true once the back end stored it, false when that failed.
     */
    fun removeProgress(videoItem: VideoItem): Single<Boolean>
}
