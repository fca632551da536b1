package tv.powr.downloads.data.model

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The app's record of one download, keyed by the video id (also the media3 request id). The uri
 * stays null while the play url is being looked up (PREPARING).
 */
@Entity(tableName = "downloads")
data class Download(
    @PrimaryKey
    val id: String,
    val uri: Uri?,
    val state: State,
    val percentDownloaded: Float,
    val stopReason: StopReason,
    val failReason: FailReason,
    val startTimeMillis: Long,
    val updateTimeMillis: Long
) {

    /**
     * The media3 download states plus PREPARING, the app's own state before media3 knows the
     * download.
     */
    enum class State {
        PREPARING,
        QUEUED,
        STOPPED,
        DOWNLOADING,
        COMPLETED,
        FAILED,
        REMOVING,
        RESTARTING
    }

    enum class StopReason {
        NONE,
        STOPPED_BY_USER
    }

    enum class FailReason {
        NONE,
        GENERAL,
        DAI,
        BUNDLE,
        RENTAL,
        NO_PAYMENT_OPTIONS
    }
}

/**
 * A completed or failed download changes no more by itself.
 */
fun Download.State.isTerminal(): Boolean =
    this == Download.State.COMPLETED || this == Download.State.FAILED
