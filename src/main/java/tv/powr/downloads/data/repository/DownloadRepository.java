package tv.powr.downloads.data.repository;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.data.entity.VideoId;
import io.reactivex.Observable;
import tv.powr.downloads.domail.Download;
import tv.powr.downloads.domail.DownloadStatus;

/**
 * The app's downloads: their list and statuses, and the commands that start, pause, resume and
 * remove them. Java, because Kotlin callers read the list both as getDownloads() and as downloads.
 */
public interface DownloadRepository {

    /**
     * The current list of downloads, replayed to each subscriber and emitted again on every change.
     */
    @NonNull
    Observable<List<Download>> getDownloads();

    /**
     * Starts downloading the video; the result follows its status.
     */
    @NonNull
    Observable<DownloadStatus> download(@NonNull VideoId videoId);

    @NonNull
    Observable<DownloadStatus> getDownloadStatus(@NonNull VideoId videoId);

    /**
     * The status of the last list seen, NotInitialized for a video that is not in it.
     */
    @NonNull
    DownloadStatus getCurrentStatus(@NonNull VideoId videoId);

    /**
     * Where the downloaded video can be played from, or null when there is no download.
     */
    @Nullable
    Uri getDownloadedUri(@NonNull VideoId videoId);

    void pauseDownload(@NonNull VideoId videoId);

    void resumeDownload(@NonNull VideoId videoId);

    void deleteDownload(@NonNull VideoId videoId);

    /**
     * Stops the download of this video, wherever it is, and removes what was downloaded.
     */
    default void abortDownload(@NonNull String videoId) {
        deleteDownload(new VideoId(videoId));
    }

    /**
     * True when [downloads] holds a finished download of this video.
     */
    default boolean isDownloaded(@NonNull VideoItem video, @NonNull List<Download> downloads) {
        for (Download download : downloads) {
            if (download.getVideoId().getId().equals(video.getUid())) {
                return download.getStatus() == DownloadStatus.Downloaded.INSTANCE;
            }
        }
        return false;
    }
}
