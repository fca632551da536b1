/*
 * Passes the lock icon service's stream of videos that should show a lock icon straight through to
 * the discover screen.
 */
package co.cytero.videoapp.ui.fragment.discover

import androidx.lifecycle.ViewModel
import co.cytero.common.funnel.lock.ILockIconService
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable

class DiscoverViewModel(
    lockIconService: ILockIconService
) : ViewModel() {
    val lockIconsToShow: Observable<List<VideoItem>> = lockIconService.lockIconsToShow
}
