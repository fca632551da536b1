/*
 * Implements IMA's VideoAdPlayer over one VideoView. loadAd attaches the view to the container if
 * needed and wires its listeners, playAd and pauseAd drive the view, and stopAd detaches it. The
 * paused flag decides whether playAd reports a resume or a fresh play. A null adMediaInfo marks
 * that no ad is loaded, which getAdProgress reads.
 */
package co.cytero.videoapp.ads

import android.media.AudioManager
import android.net.Uri
import android.view.ViewGroup
import android.widget.VideoView

import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays IMA's linear ads in a VideoView added to the ads container, and reports to IMA's
 * callbacks.
 */
class VideoAdPlayerAdapter(
    private val container: ViewGroup,
    private val audioManager: AudioManager
) : VideoAdPlayer {

    /**
     * Each view event is forwarded to every registered callback, in order of registration.
     */
    private val callbacks = mutableListOf<VideoAdPlayer.VideoAdPlayerCallback>()
    private val videoView = VideoView(container.context)
    private var adMediaInfo: AdMediaInfo? = null
    private var paused = false

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun loadAd(info: AdMediaInfo, podInfo: AdPodInfo) {
        adMediaInfo = info
        paused = false
        // A view that already has a parent must not be added again, so repeated loads reuse the
        // attached view.
        if (videoView.parent == null) {
            container.addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // The listeners are set anew on each load, so their callbacks report the latest info.
        videoView.setOnPreparedListener { callbacks.forEach { it.onLoaded(info) } }
        videoView.setOnCompletionListener { callbacks.forEach { it.onEnded(info) } }
        videoView.setOnErrorListener { _, _, _ ->
            callbacks.forEach { it.onError(info) }
            // Returning true marks the error as handled, so VideoView does not go on to call the
            // completion listener.
            true
        }
        videoView.setVideoURI(Uri.parse(info.url))
    }

    override fun playAd(info: AdMediaInfo) {
        videoView.start()
        callbacks.forEach { if (paused) it.onResume(info) else it.onPlay(info) }
        paused = false
    }

    override fun pauseAd(info: AdMediaInfo) {
        videoView.pause()
        paused = true
        callbacks.forEach { it.onPause(info) }
    }

    override fun stopAd(info: AdMediaInfo) {
        videoView.stopPlayback()
        adMediaInfo = null
        container.removeView(videoView)
    }

    /**
     * Unlike stopAd, this leaves the view in the container.
     */
    override fun release() {
        videoView.stopPlayback()
        adMediaInfo = null
    }

    override fun getAdProgress(): VideoProgressUpdate =
        if (adMediaInfo == null || videoView.duration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(videoView.currentPosition.toLong(), videoView.duration.toLong())

    /**
     * The music stream's volume, in percent.
     */
    override fun getVolume(): Int {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The math is integer: a stream max of 15 and a volume of 9 give 9 * 100 / 15 = 60. A max
        // of 0 yields 0 instead of dividing by zero.
        return if (max == 0) 0 else audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }
}
