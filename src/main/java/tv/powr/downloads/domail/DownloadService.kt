/*
 * Gives callers one entry point for download actions on either a VideoItem or a VideoInfoEntity,
 * turning each into a VideoId and passing it to DownloadRepository. Status, pause, resume and
 * remove calls go straight to the repository. A download request first checks the current session
 * and the video's access type, and it may refuse before the repository is called.
 */
package tv.powr.downloads.domail

import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.AccessType
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoId
import co.cytero.videoapp.util.ApplicationSettings

import io.reactivex.Observable
import io.reactivex.Single

import tv.powr.downloads.data.repository.DownloadRepository

class DownloadService(
    private val repository: DownloadRepository,
    private val sessionSource: SessionTypeSource,
    private val appSettings: ApplicationSettings
) {
    fun getStatus(content: VideoItem): Observable<DownloadStatus> = repository.getDownloadStatus(content.uid.toVideoId())

    fun getStatus(video: VideoInfoEntity): Observable<DownloadStatus> = repository.getDownloadStatus(video.id)

    fun download(content: VideoItem): Single<DownloadResult> {
        // A null raw access type becomes a null AccessType, which never counts as REQUIRES_LOGIN,
        // so the download goes ahead.
        return download(content.uid, content.accessType?.let { AccessType.typeOf(it) })
    }

    fun download(video: VideoInfoEntity): Single<DownloadResult> {
        return download(video.id.id, video.accessType)
    }

    /**
     * Reads only the first session value; singleOrError fails the Single if sessionType completes
     * empty. The repository download starts in doOnSuccess only when login is not required, before
     * the result is mapped. For example, an anonymous session with REQUIRES_LOGIN gives
     * RequiresLogin if user auth is enabled and General if it is not, and nothing is queued.
     */
    private fun download(id: String, accessType: AccessType?): Single<DownloadResult> {
        return sessionSource
            .sessionType
            .take(1)
            .singleOrError()
            .map { session -> session.isAnonymous() && accessType == AccessType.REQUIRES_LOGIN }
            .doOnSuccess { isRequireLogin  ->
                if (!isRequireLogin) {
                    repository.download(id.toVideoId())
                }
            }
            .map { isRequireLogin  ->
                if (isRequireLogin) {
                    if (appSettings.isUserAuthEnabled()) {
                        DownloadResult.Error.RequiresLogin
                    } else {
                        DownloadResult.Error.General
                    }
                } else {
                    DownloadResult.Success
                }
            }
    }

    fun pause(content: VideoItem) {
        repository.pauseDownload(content.uid.toVideoId())
    }

    fun pause(content: VideoInfoEntity) {
        repository.pauseDownload(content.id)
    }

    fun resume(content: VideoItem) {
        repository.resumeDownload(content.uid.toVideoId())
    }

    fun resume(content: VideoInfoEntity) {
        repository.resumeDownload(content.id)
    }

    fun removeDownload(content: VideoItem) {
        repository.deleteDownload(content.uid.toVideoId())
    }

    fun removeDownload(video: VideoInfoEntity) {
        repository.deleteDownload(video.id)
    }
}
