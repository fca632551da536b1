/*
 * Fills a movie or series detail screen: a header with poster, blurred backdrop, title and a
 * subtitle whose rating is drawn as a boxed label, plus watch-later, play and trailer controls and
 * a description area below. Callers usually run bindHeader for the header and then bindExtra once
 * seasons and extras are known. bindExtra rebuilds the tabs list and lets setupScrollableContent
 * choose one of three layouts: a collapsible description with a tab pager, a collapsible
 * description alone, or a plain scrollable description. The tabs list is state shared with
 * updateToolbarCollapsing, which lets the toolbar scroll whenever tabs exist or the screen is not
 * in portrait.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import at.blogc.android.views.ExpandableTextView

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.extenstions.Accessibility
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.ExpandableTextViewLayout
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.util.GlideApp
import co.cytero.videoapp.util.ImageUtil
import co.cytero.videoapp.util.ImageUtil.Builder.TransformationType

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable

import kotlin.math.roundToInt

import tv.powr.series.domain.models.Season

// Description lines above which the expand/collapse toggle is shown
private const val MAX_COLLAPSED_LINES = 3

/**
 * Wraps an inflated layout: every child view is looked up once from view, and fragmentManager is
 * used only to build the tab pager adapter.
 */
class MovieActivityView(
    val view: View,
    private val fragmentManager: FragmentManager
) {
    private val res: Resources = view.resources

    private val root: ViewGroup = view.findViewById(R.id.root)
    private val progress: View = view.findViewById(R.id.progress)
    private val infoContainer: ViewGroup = view.findViewById(R.id.movie_info_container)
    private val appBar: ViewGroup = view.findViewById(R.id.app_bar)
    private val poster: AppCompatImageView = view.findViewById(R.id.poster)
    private val movieBgr: AppCompatImageView = view.findViewById(R.id.movie_bgr)
    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView = view.findViewById(R.id.subtitle)
    private val downloadedBadge: View = view.findViewById(R.id.downloadedBadge)

    private val scrollableDescriptionContainer: View = view.findViewById(R.id.desc_scrollable)
    private val scrollableDescription: TextView = view.findViewById(R.id.description_sc)

    private val collapsibleDescriptionContainer: LinearLayout =
        view.findViewById(R.id.desc_collapsible)
    private val collapsibleDescriptionLayout: ExpandableTextViewLayout =
        view.findViewById(R.id.collapsible_layout)
    private val collapsibleDescription: ExpandableTextView = view.findViewById(R.id.description)
    private val toggleDescription: ImageView = view.findViewById(R.id.toggle_description)
    private val toggleDescriptionContainer: View = view.findViewById(R.id.toggle_description_container)

    private val playButton: CyteroButton = view.findViewById(R.id.play_movie)
    private val playTrailer: Button = view.findViewById(R.id.play_trailer)
    private val watchLaterButton: ImageButton = view.findViewById(R.id.watch_later)

    private val actionBar: Toolbar = view.find(R.id.action_bar)
    private val toolbarLayout: CollapsingToolbarLayout = view.findViewById(R.id.toolbar_layout)
    private val tabContainer: View = view.findViewById(R.id.tabs_container)
    private val tabLayout: TabLayout = view.findViewById(R.id.tabs)
    private val tabContent: ViewPager = view.findViewById(R.id.tab_content)

    private val watchLaterDrawable: Drawable? = ContextCompat.getDrawable(view.context, R.drawable.ic_watch_later)
    /**
     * The drawable is wrapped and mutated before tinting, so the accent tint stays on this
     * instance and does not change the shared drawable state of the same resource used elsewhere.
     */
    private val watchLaterActiveDrawable: Drawable? = ContextCompat.getDrawable(view.context,
            R.drawable.ic_watch_later_active)?.let {
        DrawableCompat.wrap(it).mutate().apply {
            val color = ContextCompat.getColor(view.context, R.color.accent1)
            DrawableCompat.setTint(this, color)
        }
    }

    /**
     * Empty until bindExtra replaces it; while empty, updateToolbarCollapsing treats the screen as
     * having no tabs.
     */
    private var tabs = ArrayList<MovieTab>()

    /**
     * Click streams for the presenter to subscribe to; this class only exposes them and never
     * reacts to these clicks itself.
     */
    val trailerClicks: Observable<Unit> = playTrailer.clicks()

    val watchLaterClicks: Observable<Unit> = watchLaterButton.clicks()

    /**
     * The setter only forwards the listener to the play button; clear() passes null here to detach
     * it.
     */
    var playButtonClickListener: View.OnClickListener? = null
        set(value) {
            playButton.setOnClickListener(value)
        }

    /**
     * Assigning a string resource id sets it as the play button's label.
     */
    var playButtonTextResId: Int = R.string.play_movie
        set(value) {
            playButton.setText(value)
        }

    /**
     * The expand/collapse handler is wired once here, so later binds only change text and toggle
     * visibility.
     */
    init {
        setupDescription()
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    fun getActionBar(): Toolbar = actionBar

    /**
     * The accessibility state text describes the next action: a saved item announces removal, an
     * unsaved one announces adding. The icon switches to the tinted active drawable only while
     * saved.
     */
    fun setSavedToWatchLater(saved: Boolean) {
        val resourceId = if (saved) {
            R.string.hint_remove_from_watch_later
        } else {
            R.string.hint_add_to_watch_later
        }

        Accessibility.stateDescription(watchLaterButton, watchLaterButton.resources.getString(resourceId))

        val drawable = if (saved) {
            watchLaterActiveDrawable
        } else {
            watchLaterDrawable
        }

        watchLaterButton.setImageDrawable(drawable)
    }

    fun bindDownloadBadge(isDownloaded: Boolean){
        downloadedBadge.setVisible(isDownloaded)
    }

    /**
     * The poster and backdrop load only when both movieData and moviePoster are present. The
     * backdrop uses movieBackground for movies and background otherwise. If either is missing, the
     * poster shows the bundled logo and the backdrop is left unchanged.
     */
    fun bindHeader(viewData: HeaderViewData) {
        val item = viewData.video

        poster.visibility = View.VISIBLE
        title.text = item.title
        bindSubtitle(item)
        if (item.movieData != null && item.moviePoster != null) {
            ImageUtil
                    .builder()
                    .setView(poster)
                    .setThumbnail(item.moviePoster)
                    .setLogSubject("MovieActivityView")
                    .setTransformationType(TransformationType.CENTER_CROP)
                    .show()
            ImageUtil
                .builder()
                .setView(movieBgr)
                .setThumbnail(if (item.isMovie) item.movieBackground else item.background)
                    .setLogSubject("MovieActivity")
                    .setTransformationType(TransformationType.BLUR)
                    .show()
        } else {
            GlideApp.with(poster)
                    .load(R.drawable.welcome_logo)
                    .into(poster)
        }

        // The saved state is applied only when the feature is enabled, since the button stays
        // hidden otherwise.
        watchLaterButton.setVisible(viewData.isWatchLaterEnabled)
        if(viewData.isWatchLaterEnabled){
            setSavedToWatchLater(viewData.isWatchLater)
        }
    }

    /**
     * The play button appears for movies or for items whose movieData reports seasons. The trailer
     * button appears only if at least one extra is a trailer, and null extras count as none.
     * hideLoading runs last, after the content area is configured.
     */
    fun bindExtra(movie: VideoItem, channel: Channel, seasons: List<Season>? = null,
                  extras: List<VideoItem>? = null) {
        playButton.setVisibilityWithFade(movie.movieData?.hasSeasons() == true
                || movie.isMovie)
        playTrailer.setVisibilityWithFade(extras?.any {  it.isTrailer } ?: false)

        tabs = getTabs(movie, seasons, extras)

        setupScrollableContent(movie, channel)

        hideLoading()
    }

    /**
     * Picks the layout from the tabs and series flags. For example, a series with an empty seasons
     * list and no extras has no tabs, so it takes the second branch: collapsible description, tabs
     * hidden. A plain movie with no extras takes the scrollable branch. Only the no-tab branches
     * adjust toolbar scrolling here.
     */
    private fun setupScrollableContent(movie: VideoItem, channel: Channel) {

        if (tabs.isNotEmpty()) {
            scrollableDescriptionContainer.visibility = View.GONE
            collapsibleDescriptionContainer.visibility = View.VISIBLE
            tabContent.visibility = View.VISIBLE
            tabContainer.visibility = View.VISIBLE

            bindDescription(movie, collapsibleDescription)
            tabContent.adapter = TabsPagerAdapter(fragmentManager, tabs, movie, channel)
            tabLayout.setupWithViewPager(tabContent)
        } else if (tabs.isEmpty() && (movie.isSeries || movie.hasSeries())) {
            scrollableDescriptionContainer.visibility = View.GONE
            collapsibleDescriptionContainer.visibility = View.VISIBLE
            tabContainer.visibility = View.GONE

            updateToolbarCollapsing(res.configuration.orientation)
            bindDescription(movie, collapsibleDescription)
        } else {
            scrollableDescriptionContainer.visibility = View.VISIBLE
            collapsibleDescriptionContainer.visibility = View.GONE
            tabContainer.visibility = View.GONE

            updateToolbarCollapsing(res.configuration.orientation)
            bindDescription(movie, scrollableDescription)
        }
    }

    /**
     * In portrait with no tabs, the flags become NO_SCROLL so the header stays fixed. Otherwise it
     * scrolls and exits until collapsed.
     */
    internal fun updateToolbarCollapsing(orientation: Int) {
        var scrollFlag = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        if (orientation == Configuration.ORIENTATION_PORTRAIT && tabs.isEmpty()) {
            scrollFlag = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }

        DPLog.d("Update toolbar: orientation [%s], tabs empty: [%s], flags: [%s]",
                orientation, tabs.isEmpty(), scrollFlag)

        // The modified params are assigned back so the layout applies the new scroll flags.
        val params = toolbarLayout.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = scrollFlag
        toolbarLayout.layoutParams = params
    }

    /**
     * Builds HTML from the plain description followed by bold cast, creators and directors
     * sections, then turns newlines into <br/> because HTML rendering ignores raw newlines. For
     * example, the description "Plot" with cast ["A","B"] becomes "Plot<br/><br/><b>{cast
     * title}</b><br/>A<br/>B".
     */
    private fun bindDescription(movie: VideoItem, description: TextView) {
        val text = StringBuilder()
                .apply {
                    val movieData = movie.movieData

                    append(movie.description)
                    if (movieData != null) {
                        appendDescriptionSection(this, R.string.section_cast, movieData.cast)
                        appendDescriptionSection(this, R.string.section_creators, movieData.creators)
                        appendDescriptionSection(this, R.string.section_directors, movieData.directors)
                    }
                }
                .toString().replace("\n", "<br/>")

        // An empty result hides the collapsible container whichever target view was passed, and
        // the toggle is not refreshed.
        if (text.isEmpty()) {
            collapsibleDescriptionContainer.visibility = View.GONE
        } else {
            ViewUtil.showHtmlText(description, text)
            refreshToggleButton()
        }
    }

    /**
     * Posted so the line count is read after the new text has been laid out. With more than 3
     * lines the toggle is shown; at 3 or fewer it is hidden.
     */
    fun refreshToggleButton() {
        collapsibleDescription.post {
            if (collapsibleDescriptionLayout.getLineCount() > MAX_COLLAPSED_LINES) {
                toggleDescriptionContainer.visibility = View.VISIBLE
            } else {
                toggleDescriptionContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Null or empty arrays add nothing. A blank line separates a section from earlier text only
     * when text already exists, and each entry goes on its own line under the bold title.
     */
    private fun appendDescriptionSection(sb: StringBuilder, sectionTitleResId: Int, content: Array<String>?) {
        if (content != null && content.isNotEmpty()) {
            if (sb.isNotEmpty()) {
                sb.append("\n\n")
            }

            sb.append("<b>")
            sb.append(res.getString(sectionTitleResId))
            sb.append("</b>")

            for (s in content) {
                sb.append("\n")
                sb.append(s)
            }
        }
    }

    /**
     * The overshoot interpolator makes the expand animation briefly pass its target. On each click
     * the text toggles first, and then isExpanded is read to pick the icon and its spoken label.
     */
    private fun setupDescription() {
        collapsibleDescription.setInterpolator(OvershootInterpolator())
        toggleDescriptionContainer.setOnClickListener {
            collapsibleDescription.toggle()
            if (collapsibleDescription.isExpanded) {
                toggleDescription.setImageResource(R.drawable.ic_expand)
                toggleDescription.contentDescription = res.getString(R.string.expand)
            } else {
                toggleDescription.setImageResource(R.drawable.ic_collapse)
                toggleDescription.contentDescription = res.getString(R.string.collapse)
            }
        }
    }

    /**
     * Tab order fixes the pager page order: EPISODES comes first, and only for series that have a
     * non-empty seasons list. EXTRAS follows whenever extras are non-empty.
     */
    private fun getTabs(content: VideoItem, seasons: List<Season>?, extras: List<VideoItem>?):
            ArrayList<MovieTab> {
        val tabs = ArrayList<MovieTab>()

        if (content.isSeries || content.hasSeries()) {
            if (seasons != null && seasons.isNotEmpty()) {
                tabs.add(MovieTab.EPISODES)
            }
        }

        if (extras != null && extras.isNotEmpty()) {
            tabs.add(MovieTab.EXTRAS)
        }

        return tabs
    }

    fun clear() {
        playButtonClickListener = null
    }

    /**
     * The subtitle is hidden when movieData is null, or when genres are null or empty, the year is
     * 0 and the rating is null or empty. Otherwise it reads, for example, "Drama | Comedy (2010)
     * PG", with the rating rendered through MpaaSpan.
     */
    private fun bindSubtitle(movie: VideoItem) {
        movie.movieData?.let { movieData ->
            if ((movieData.genres?.isEmpty() != false)
                    && movieData.releaseYear == 0
                    && movieData.mpaa?.isEmpty() != false) {
                subtitle.visibility = View.GONE
                return
            }

            subtitle.visibility = View.VISIBLE

            SpannableStringBuilder().apply {
                movieData.genres?.let { append(TextUtils.join(" | ", it)) }

                if (movieData.releaseYear != 0) {
                    // The year gets a leading space only when genres were already written.
                    if (isNotEmpty()) {
                        append(" ")
                    }

                    append("(${movieData.releaseYear})")
                }

                if (!TextUtils.isEmpty(movieData.mpaa)) {
                    // isFirst is true when text already precedes the rating, and it is passed as
                    // addLeftMargin so the box is spaced away from that text.
                    val isFirst = isNotEmpty()

                    // start is taken before appending, so the span covers exactly the trimmed
                    // rating text.
                    val start = length
                    append(movieData.mpaa!!.trim())
                    setSpan(MpaaSpan(isFirst), start, length, 0)
                }

                subtitle.text = this
            }
        } ?: run {
            subtitle.visibility = View.GONE
        }
    }

    /**
     * Replaces the rating characters with a black filled box, a white outline and white text.
     * Padding and margin sizes are read from dimension resources when the span is created.
     */
    inner class MpaaSpan(addLeftMargin: Boolean) : ReplacementSpan() {

        private val leftPadding: Float = res.getDimension(R.dimen.small_margin)
        private val rightPadding: Float = res.getDimension(R.dimen.tiny_margin)
        private val leftMargin: Float = if (addLeftMargin) res.getDimension(R.dimen.med_margin) else 0f
        private val strokeWidth: Float = res.getDimension(R.dimen.stroke_width)

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
                          bottom: Int, paint: Paint) {

            // The box starts after the optional left margin, begins 10 px below the line top and
            // ends at the line bottom. Its width is the measured text plus both paddings.
            val rect = RectF(x + leftMargin, top.toFloat() + 10, x + measureText(paint, text, start, end) + leftPadding
                    + rightPadding + leftMargin, bottom.toFloat())
            // The fill is drawn first and the outline second, so the stroke stays visible on top
            // of the black box.
            paint.color = Color.BLACK
            paint.style = Paint.Style.FILL
            canvas.drawRect(rect, paint)

            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawRect(rect, paint)

            paint.color = Color.WHITE
            paint.textSize = res.getDimension(R.dimen.mpaa_font_size)
            // The text is offset by the left padding and margin to sit inside the box, and drawn 2
            // px above the baseline.
            canvas.drawText(text, start, end, x + leftPadding + leftMargin, y.toFloat() - 2, paint)
        }

        /**
         * The reported width adds both paddings, two stroke widths and the margin. For example,
         * text 20 plus paddings 8 and 4, stroke 1 twice and margin 16 gives 50. fm is left
         * untouched, so the line height does not change.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            return (measureText(paint, text, start, end) + leftPadding + rightPadding + 2 * strokeWidth +
                    leftMargin).roundToInt()
        }

        private fun measureText(paint: Paint, text: CharSequence, start: Int, end: Int): Float {
            return paint.measureText(text, start, end)
        }
    }

    /**
     * Builds one page per entry in tabs, and each page is a fragment built from the same video and
     * channel. Titles come from string resources matched to the tab type.
     */
    inner class TabsPagerAdapter(fm: FragmentManager,
                                 private val tabs: List<MovieTab>,
                                 private val video: VideoItem,
                                 private val channel: Channel) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(position: Int): Fragment {
            return when (tabs[position]) {
                MovieTab.EXTRAS -> MovieExtrasFragment.newInstance(video, channel)
                MovieTab.EPISODES -> MovieEpisodesFragment.newInstance(video, channel)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when(tabs[position]) {
                MovieTab.EXTRAS -> res.getString(R.string.tab_extras)
                MovieTab.EPISODES -> res.getString(R.string.tab_episodes)
            }
        }
    }

    /**
     * Kinds of pages under the description; the when expressions in the adapter cover both values.
     */
    enum class MovieTab {
        EXTRAS, EPISODES
    }
}
