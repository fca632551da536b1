/*
 * Defines how watch progress is saved and read for videos. The implementation looks up each video
 * id in the cache and passes the cached item to the history repository. An id with no cached item
 * is skipped on save and gives null on read.
 */
package co.cytero.videoapp.repositories.progress

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import io.reactivex.Observable

interface VideoHistoryProgressRepository {

    fun reloaded(): Observable<Any>

    fun saveProgress(video: VideoInfoEntity, progressInSec: Long)

    fun saveProgress(videoId: String, duration: Long, progressInSec: Long)

    fun getProgressState(videoId: VideoId): IProgressState?

    class Impl(
        private val repository: IHistoryProgressRepository,
        private val cacheRepository: ICacheRepository
    ) : VideoHistoryProgressRepository {

        override fun reloaded(): Observable<Any> = repository.reloaded()

        override fun saveProgress(video: VideoInfoEntity, progressInSec: Long) {
            // The entity's duration is scaled by 1000 before passing, so 90 becomes 90000; callers
            // of the other overload must pass duration in that scaled unit.
            saveProgress(
                video.id.id,
                video.duration * 1000,
                progressInSec
            )
        }

        override fun saveProgress(videoId: String, duration: Long, progressInSec: Long) {
            cacheRepository.getItemByUid(videoId)?.let {
                // The cached item is changed in place, so it keeps the new duration after the
                // save.
                it.duration = duration
                repository.saveProgress(it, progressInSec, false)
            }
        }

        override fun getProgressState(videoId: VideoId): IProgressState? {
            return cacheRepository.getItemByUid(videoId.id)?.let { repository.getProgressState(it) }
        }
    }
}
