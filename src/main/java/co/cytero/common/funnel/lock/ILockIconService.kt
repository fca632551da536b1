package co.cytero.common.funnel.lock

import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable

/**
 * Which cached items show the lock icon (paid content, while the user has bought no bundle).
 */
interface ILockIconService {
    val lockIconsToShow: Observable<List<VideoItem>>
}
