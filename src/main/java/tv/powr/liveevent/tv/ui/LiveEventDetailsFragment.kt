/*
 * Shows the TV details screen for a live event that is upcoming or has ended. It is driven by a
 * view model that onInit builds from the video and channel ids in the fragment arguments. The view
 * model's state stream is de-duplicated, paired with the previous state and observed on the main
 * scheduler. Each state either redraws the poster, title, description, countdown and pre-order
 * button, or leaves the screen: a live state hands the video and channel to the main router for
 * playback, and an error just closes the fragment. All subscriptions are added to the view model
 * with +=, and onInit returns the view model as the screen's Disposable.
 */
package tv.powr.liveevent.tv.ui

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.IRouterActivity
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroImageView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import tv.powr.liveevent.data.LiveEventSource
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventDetailsViewModel
import tv.powr.liveevent.tv.ui.viewmodel.LiveEventState

class LiveEventDetailsFragment : BaseFragment(R.layout.tv_live_event_inactive) {

    /**
     * These views are bound in setupView, and reading one before that throws because the notNull
     * delegate has no value yet.
     */
    private var poster: CyteroImageView by Delegates.notNull()
    private var eventState: TextView by Delegates.notNull()
    private var title: TextView by Delegates.notNull()
    private var description: TextView by Delegates.notNull()
    private var timeToEvent: TextView by Delegates.notNull()
    private var preOrder: CyteroButton by Delegates.notNull()

    override fun onInit(
        view: View,
        fragmentHolder: FragmentHolder,
        component: AppComponent
    ): Disposable {
        view.requestFocus()
        val source = LiveEventSource(component.cacheRepository(), component.provideDataRepository())
        // Missing arguments become empty ids instead of failing here; a fragment made through
        // newInstance has both keys set.
        val viewModel = LiveEventDetailsViewModel(
            arguments?.getVideoId() ?: "",
            arguments?.getChannelId() ?: "",
            source,
            fragmentHolder.visibility,
            component.billingConfigurationProvider(),
            component.provideContentSourceProvider(),
            component.screenAnalytics()
        )
        setupView(view, viewModel)
        // Views must be bound before observing, since each state emission writes straight into
        // them.
        observeViewModel(viewModel, component, fragmentHolder)
        return viewModel
    }

    private fun setupView(view: View, viewModel: LiveEventDetailsViewModel){
        poster = view.find(R.id.poster)
        eventState = view.find(R.id.event_state)
        title = view.find(R.id.title)
        description = view.find(R.id.description)
        timeToEvent = view.find(R.id.subtitle)
        preOrder = view.find(R.id.pre_order_button)
        preOrder.setOnClickListener { viewModel.purchaseNow() }
    }

    private fun observeViewModel(
        viewModel: LiveEventDetailsViewModel,
        component: AppComponent,
        fragmentHolder: FragmentHolder
    ){
        // distinctUntilChanged drops repeated equal states, so withPrevious pairs each state with
        // the last different one, and the first pair has a null old state.
        val state = viewModel.state.distinctUntilChanged()
            .withPrevious()
            .observeOn(component.schedulers().main)
        viewModel += state subscribeNoErrors {
            val (oldState, newState) = it
            // A live event leaves this screen: playback starts through the router only when the
            // activity is an IRouterActivity, but the fragment finishes either way.
            if (newState is LiveEventState.NowLiveEvent) {
                (activity as? IRouterActivity<*>)?.let { routerActivity ->
                    (routerActivity.router as MainRouter).playLiveEvent(
                        newState.videoItem,
                        newState.channel
                    )
                }
                fragmentHolder.finish()
            } else when (newState) {
                is LiveEventState.EndedLiveEvent -> {
                    // An ended event keeps only poster, status and title, hiding the countdown and
                    // pre-order button a future state may have shown.
                    poster.showThumbnail(newState.poster)
                    eventState.text = resources.getString(R.string.event_ended)
                    title.text = newState.title
                    description.setVisible(false)
                    timeToEvent.setVisible(false)
                    preOrder.setVisible(false)
                }
                is LiveEventState.FutureLiveEvent -> {
                    eventState.text = resources.getString(R.string.event_starts)
                    // The old state is passed only when it was also a future event, so coming from
                    // any other state the poster is redrawn.
                    bindFutureLiveEvent(
                        oldState as? LiveEventState.FutureLiveEvent,
                        newState
                    )
                }
                is LiveEventState.Error -> {
                    fragmentHolder.finish()
                }
                else -> Unit
            }
        }
        val showSubscriptionScreen = viewModel.showSubscriptionScreen
            .observeOn(component.schedulers().main)
        viewModel += showSubscriptionScreen subscribeNoErrors {
            // Each emission carries the bundle and video item that the router needs to open the
            // subscription screen.
            val (bundle, videoItem) = it
            (activity as? IRouterActivity<*>)?.let { routerActivity ->
                (routerActivity.router as MainRouter).showSubscriptionScreen(bundle, videoItem)
            }
        }
        val onBackPressed = fragmentHolder.onBackPressed.observeOn(component.schedulers().main)
        viewModel += onBackPressed subscribeNoErrors { fragmentHolder.finish() }
    }

    private fun bindFutureLiveEvent(
        oldState: LiveEventState.FutureLiveEvent?,
        newState: LiveEventState.FutureLiveEvent
    ) {
        // Comparing with the previous poster avoids reloading the image on emissions where only
        // other fields, such as the remaining time, changed.
        if (oldState?.poster != newState.poster) {
            poster.showThumbnail(newState.poster)
        }
        title.text = newState.title
        description.setVisible(true)
        description.text = newState.description
        timeToEvent.setVisible(true)
        timeToEvent.text = generateTimeToEventText(newState.timeRemaining, resources)
        val isPrivateEvent = newState.isLiveEventPrivate
        // The pre-order button shows only for private events and then takes focus, so it is the
        // first control the remote selects.
        preOrder.setVisible(isPrivateEvent)
        if (isPrivateEvent) {
            preOrder.requestFocus()
        }
    }

    // Pairs each emitted item with the one emitted before it
    private fun <T> Observable<T>.withPrevious(): Observable<Pair<T?, T?>> =
        scan(Pair<T?, T?>(null, null)) { previous, current ->
            Pair(previous.second, current)
        }.skip(1)

    private fun Bundle.getVideoId(): String? = getString(KEY_VIDEO_ID)

    private fun Bundle.getChannelId(): String? = getString(KEY_CHANNEL_ID)

    private fun generateTimeToEventText(timeToEvent: Long, resources: Resources): String {
        // Each unit is taken from what the larger units leave over, e.g. 90,061,000 ms gives 1
        // day, 1 hour, 1 minute and 1 second.
        val days = TimeUnit.MILLISECONDS.toDays(timeToEvent)
        val hours = TimeUnit.MILLISECONDS.toHours(timeToEvent - TimeUnit.DAYS.toMillis(days))
        val minutes = TimeUnit.MILLISECONDS.toMinutes(
            timeToEvent - TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(hours)
        )
        val seconds = TimeUnit.MILLISECONDS.toSeconds(
            timeToEvent
                    - TimeUnit.DAYS.toMillis(days)
                    - TimeUnit.HOURS.toMillis(hours)
                    - TimeUnit.MINUTES.toMillis(minutes)
        )
        // Days use a plural resource chosen by count, and the rest fill the event_timer format in
        // the order hours, minutes, seconds.
        return "${
            String.format(resources.getQuantityString(R.plurals.days, days.toInt()), days.toInt())
        } ${resources.getString(R.string.event_timer).format(hours, minutes, seconds)}"
    }

    companion object {
        fun newInstance(videoId: String, channelId: String): LiveEventDetailsFragment {
            val fragment = LiveEventDetailsFragment()
            fragment.arguments = bundleOf(KEY_VIDEO_ID to videoId, KEY_CHANNEL_ID to channelId)
            return fragment
        }

        /**
         * These keys are shared by newInstance and the Bundle readers, so renaming one must change
         * both sides.
         */
        private const val KEY_VIDEO_ID = "video_id"
        private const val KEY_CHANNEL_ID = "channel_id"
    }

}
