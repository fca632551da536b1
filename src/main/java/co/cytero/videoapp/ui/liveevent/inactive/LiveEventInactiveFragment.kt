/*
 * Shows an upcoming or inactive live event with a poster, title, collapsible description, state
 * text, countdown subtitle and a pre-order button. The fragment is a passive view. A presenter
 * built from the fragment's arguments pushes data in through the refresh and show/hide methods,
 * and it receives the pre-order and share clicks. onCreateView must run before any other call,
 * because it binds every lateinit view reference those methods use. Orientation changes re-run the
 * fake action bar, poster and toggle-button updates.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import co.cytero.core.api.model.Thumbnail
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.ExpandableTextViewLayout
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.util.AnimUtil

class LiveEventInactiveFragment :
        BasePresenteredFragment<MainRouter, ILiveEventInactivePresenter>(),
        ILiveEventInactiveView {

    private lateinit var mPoster: CyteroImageView
    private lateinit var mTitle: TextView
    private lateinit var mDescription: ExpandableTextView
    private lateinit var descriptionLayout: ExpandableTextViewLayout
    private lateinit var mSubtitle: TextView
    private lateinit var mEventState: TextView
    private lateinit var mPreOrder: CyteroButton
    private lateinit var mLandFakeActionBar: View
    private lateinit var mToggleDescription: ImageView

    /**
     * Throws if the fragment has no arguments, so create it through newInstance rather than the
     * bare constructor.
     */
    override fun createPresenter(): ILiveEventInactivePresenter {
        return LiveEventInactivePresenter(this, arguments
                ?: throw RuntimeException("Arguments don't passed"))
    }

    companion object {

        @JvmStatic
        fun newInstance(channelUid: String, videoItemUid: String): LiveEventInactiveFragment {
            val fragment = LiveEventInactiveFragment()
            fragment.apply {
                arguments = Bundle()
                arguments?.putString("KEY_CHANNEL_UID", channelUid)
                arguments?.putString("KEY_VIDEO_ITEM_UID", videoItemUid)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_event_inactive, container, false)

        mPoster = view.find(R.id.poster)
        mEventState = view.find(R.id.event_state)
        mTitle = view.find(R.id.title)
        mDescription = view.find(R.id.description)
        descriptionLayout = view.find(R.id.description_layout)
        mSubtitle = view.find(R.id.subtitle)
        mLandFakeActionBar = view.find(R.id.fake_action_bar)

        mPreOrder = view.find(R.id.pre_order_button)
        mToggleDescription = view.find(R.id.toggle_description)
        mPreOrder.setOnClickListener({ presenter.onPreOrderClick() })
        // Sets the fake action bar for the orientation at creation time; onConfigurationChanged
        // keeps it in sync after that.
        updateFakeActionBarVisibility(getResources().getConfiguration().orientation)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToggleDescription.setOnClickListener {
            mDescription.toggle()
            // The icon and its content description both come from isExpanded, read right after
            // toggle(), so they always change together.
            if (mDescription.isExpanded) {
                mToggleDescription.setImageResource(R.drawable.ic_expand)
                mToggleDescription.contentDescription = view.resources.getString(R.string.expand)
            } else {
                mToggleDescription.setImageResource(R.drawable.ic_collapse)
                mToggleDescription.contentDescription = view.resources.getString(R.string.collapse)
            }
        }
    }

    override fun refreshEventState(eventState: String, timeToEventVisibility: Boolean) {
        mEventState.setText(eventState)
        // GONE removes the subtitle from layout. Text set by refreshTimer is kept while hidden and
        // shows again when visibility returns.
        mSubtitle.setVisibility(if (timeToEventVisibility) View.VISIBLE else View.GONE)
    }

    override fun refreshInfo(thumbnail: Thumbnail?, title: String?, description: String?) {
        mPoster.showThumbnail(thumbnail)
        mTitle.setText(title)
        mDescription.setText(description)
        // Must follow setText so that the deferred line-count check measures the new description.
        bindDescription()
    }

    private fun bindDescription() {
        mDescription.setInterpolator(LinearInterpolator())
        refreshToggleButton()
    }

    private fun refreshToggleButton() {
        // Line count is only known after layout, so check it on the next frame
        mDescription.post {
            // The toggle appears only above three lines. For example, a four-line description
            // shows it, and one of exactly three lines hides it.
            val isThreeLines = descriptionLayout.lineCount > 3
            mToggleDescription.visibility = if (isThreeLines) View.VISIBLE else View.GONE
        }
    }

    override fun hidePreOrderButton() {
        // Hiding is immediate, while showPreOrderButton fades the button in.
        mPreOrder.visibility = View.GONE
    }

    override fun showPreOrderButton() {
        AnimUtil.showWithFade(mPreOrder)
    }

    override fun showDescription() {
        mDescription.visibility = View.VISIBLE
    }

    override fun hideDescription() {
        mDescription.visibility = View.GONE
    }

    override fun refreshTimer(toEventTime: String?) {
        mSubtitle.text = toEventTime
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateFakeActionBarVisibility(newConfig.orientation)
        // The poster refresh is posted to run on a later message-loop pass, in the same way as the
        // line-count check.
        mPoster.post {
            mPoster.refresh()
        }
        // Re-checks the toggle, since a new width can change how many lines the description wraps
        // to.
        refreshToggleButton()
    }

    private fun updateFakeActionBarVisibility(screenOrientation: Int) {
        // Every orientation other than portrait, including undefined, shows the fake action bar.
        mLandFakeActionBar.visibility = if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) View.GONE else View.VISIBLE
    }

    override fun onToolbarViewClicked(viewId: Int) {
        super.onToolbarViewClicked(viewId)
        // Only the share button is handled here; every other id reaches just the superclass.
        if (viewId == R.id.btn_share) {
            presenter.onShareClicked(this)
        }
    }
}
