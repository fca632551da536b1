/*
 * Shows a video's details: the fragment inflates its layout, keeps references to its text views,
 * and the presenter pushes data in through refreshByVideoInfo and toggles loading with
 * showProgress and hideProgress. Every field goes through refreshField, which hides a value and
 * its label together when there is nothing to show. The published label is repositioned with a
 * ConstraintSet when the view is created and again on each configuration change. Arguments given
 * to newInstance are copied into a new Bundle and read by the presenter.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.FormatUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class VideoInfoFragment : BasePresenteredFragment<IRouter, IVideoInfoPresenter>(),
    IVideoInfoView {
    private lateinit var name: TextView
    private lateinit var genre: TextView
    private lateinit var duration: TextView
    private lateinit var durationLabel: TextView
    private lateinit var live: TextView
    private lateinit var liveLabel: TextView
    private lateinit var published: TextView
    private lateinit var publishedLabel: TextView
    private lateinit var description: TextView
    private lateinit var directedBy: TextView
    private lateinit var directedByLabel: TextView
    private lateinit var creators: TextView
    private lateinit var creatorsLabel: TextView
    private lateinit var cast: TextView
    private lateinit var castLabel: TextView
    private lateinit var horizontalInfoLt: ConstraintLayout

    private lateinit var infoScrollLt: View
    private lateinit var progress: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // refreshLt at the end of this method reads horizontalInfoLt, so all lookups must come
        // before it.
        val result = inflater.inflate(R.layout.fragment_video_info, container, false)
        name = find(result, R.id.name)
        genre = find(result, R.id.genre)
        duration = find(result, R.id.duration)
        durationLabel = find(result, R.id.durationLabel)
        live = find(result, R.id.live)
        liveLabel = find(result, R.id.liveLabel)
        published = find(result, R.id.published)
        publishedLabel = find(result, R.id.publishedLabel)
        description = find(result, R.id.description)
        directedBy = find(result, R.id.directedBy)
        directedByLabel = find(result, R.id.directedByLabel)
        creators = find(result, R.id.creators)
        creatorsLabel = find(result, R.id.creatorsLabel)
        cast = find(result, R.id.cast)
        castLabel = find(result, R.id.castLabel)
        horizontalInfoLt = find(result,  R.id.horizontal_info_lt)
        progress = find(result, R.id.progress)
        infoScrollLt = find(result, R.id.info_scroll_lt)

        refreshLt()
        return result
    }

    override fun createPresenter(): IVideoInfoPresenter {
        // The fragment's arguments are handed over so the presenter can read the video uid and the
        // analytics ids from them.
        return VideoInfoPresenter(this, arguments)
    }

    override fun refreshByVideoInfo(videoItem: VideoItem, movieData: MovieData?) {
        name.text = videoItem.title

        // Genres are joined with " | ", so ["Drama", "Comedy"] becomes "Drama | Comedy". Null
        // genres leave the value null, and the genre view is hidden.
        var genreValue: String? = null
        if (movieData?.genres != null) {
            genreValue = TextUtils.join(" | ", movieData.genres)
        }
        refreshField(genre, genreValue)

        var value: String? = null
        var durationValue: Int? = null

        // Live events never show a duration. A missing or zero duration also leaves value null,
        // which hides both the duration and its label.
        if (!videoItem.isLiveEvent) {
            durationValue = videoItem.mContentDetails?.mDurationInSec
            if (durationValue != null && durationValue > 0) {
                value = FormatUtil.formatSecondsToVideoInfoTime(durationValue.toLong())
            }
        }

        refreshField(duration, value, durationLabel)

        // value is reused here. The live row is filled only for live events, so a normal video
        // hides it.
        value = if (videoItem.isLiveEvent) getLiveState(videoItem) else null
        refreshField(live, value, liveLabel)

        val publishedTimeMillis = videoItem.creationDate?.time
        // A published date appears only when the setting allows it, the item is not live and it
        // has a creation date. Every other case gives null and hides the row.
        value = if (AppSettings.showPublishDate() && !videoItem.isLiveEvent) {
            if (publishedTimeMillis != null) FormatUtil.parseToDefaultDateFormat(
                publishedTimeMillis,
                false
            ) else null
        } else {
            null
        }
        refreshField(published, value, publishedLabel)

        refreshField(description, videoItem.description)

        // The strings start empty rather than null, but refreshField treats "" like null. A
        // missing list or an empty list (which joins to "") therefore hides the row either way.
        var directorsStr = ""
        if (movieData?.directors != null) {
            directorsStr = TextUtils.join(", ", movieData.directors)
        }

        refreshField(directedBy, directorsStr, directedByLabel)

        var creatorsStr = ""
        if (movieData?.creators != null) {
            creatorsStr = TextUtils.join(", ", movieData.creators)
        }

        refreshField(creators, creatorsStr, creatorsLabel)

        var castStr = ""
        if (movieData?.cast != null) {
            castStr = TextUtils.join(", ", movieData.cast)
        }

        refreshField(cast, castStr, castLabel)
    }

    /**
     * Ended is checked before started, so an ended event shows the ended text even if it also
     * counts as started. An upcoming event shows its formatted start time. A missing start time
     * gives the "not available" string, and an unparsable one returns null, which hides the live
     * row.
     */
    private fun getLiveState(videoItem: VideoItem) = if (videoItem.isLiveEventEnded)
        resources.getString(R.string.ended).uppercase(Locale.ROOT)
    else if (videoItem.isLiveEventStarted)
        resources.getString(R.string.now).uppercase(Locale.ROOT)
    else {
        var result: String? = null

        val startTimeString = videoItem.liveEvent?.startTime
        if (startTimeString != null) {
            // The pattern expects milliseconds and a literal 'Z'. Because the Z is matched as text
            // and not read as a zone, the formatter's zone has to be set to UTC explicitly.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            try {
                val date = formatter.parse(startTimeString)
                result = if (date == null) {
                    null
                } else FormatUtil.parseToDefaultDateFormat(date.time, true)
            } catch (e: ParseException) {
                DPLog.e(e, "Cannot parse live event start date")
            }

        } else {
            result = getString(R.string.not_available)
        }
        result
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view is kept across this change, so the published label's constraints are rebuilt
        // for the new orientation here.
        refreshLt()
    }

    private fun refreshLt() {
        val orientation = resources.configuration.orientation

        // Cloning copies the layout's current constraints, so only the two connections set below
        // change.
        val constraintSet = ConstraintSet()

        constraintSet.clone(horizontalInfoLt)

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape the published label sits below the subtitle and to the right of the
            // duration value, sharing a row with it.
            constraintSet.connect(
                R.id.publishedLabel, ConstraintSet.TOP, R.id.subtitle,
                ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                R.id.publishedLabel,
                ConstraintSet.START,
                R.id.duration,
                ConstraintSet.END
            )
        } else {
            // In other orientations the published label sits under the duration label and lines up
            // with its start.
            constraintSet.connect(
                R.id.publishedLabel,
                ConstraintSet.TOP,
                R.id.durationLabel,
                ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                R.id.publishedLabel,
                ConstraintSet.START,
                R.id.durationLabel,
                ConstraintSet.START
            )
        }
        constraintSet.applyTo(horizontalInfoLt)
    }

    /**
     * A null or empty value hides both views. relatedView is optional for fields that have no
     * label, such as genre and description.
     */
    private fun refreshField(valueView: TextView, value: String?, relatedView: View? = null) {
        valueView.text = value

        val visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE

        valueView.visibility = visibility
        relatedView?.visibility = visibility
    }

    override fun showProgress() {
        // The progress indicator and the info content are always shown in turn, never both
        // together.
        progress.visibility = View.VISIBLE
        infoScrollLt.visibility = View.GONE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
        infoScrollLt.visibility = View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun newInstance(extras: Bundle): VideoInfoFragment {
            val fragment = VideoInfoFragment()

            // The fragment gets its own Bundle, so later changes to the caller's extras Bundle do
            // not alter the fragment's arguments.
            val arguments = Bundle()
            arguments.putAll(extras)

            fragment.arguments = arguments

            return fragment
        }
    }
}
