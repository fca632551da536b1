/*
 * Hosts the search screen. onInit casts the app component to SearchDependencies and builds the
 * search view model from it, passing in the holder's configuration and visibility streams. It
 * binds the model to the screen container and hands back the resulting Disposable, which the base
 * class keeps and disposes. The model reports two events: closing the search, which calls finish,
 * and picking a VideoItem, which onSearchItemSelected turns into an Intent by content type and
 * starts.
 */
package co.cytero.tvapp.ui.activity

import android.content.Intent

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.ui.viewmodel.search.SearchViewModelFactory
import co.cytero.core.util.ActivityHolder
import co.cytero.di.AppComponent
import co.cytero.di.dependencies.SearchDependencies
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.base.BaseActivity
import co.cytero.tvapp.ui.viewmodel.search.EpisodeRef
import co.cytero.tvapp.ui.viewmodel.search.SearchQueryPanelImpl
import co.cytero.tvapp.ui.viewmodel.search.SearchRootViewImpl
import co.cytero.tvapp.ui.viewmodel.search.VideoRef
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity
import tv.powr.contentDetails.seriesDetails.ui.TvSeriesDetailsActivity

class SearchActivity : BaseActivity(R.layout.tv_activity_search) {

    override fun onInit(activityHolder: ActivityHolder, component: AppComponent): Disposable {
        val onConfigurationChange = activityHolder.onConfigurationChange
        // The cast throws ClassCastException if the component does not implement
        // SearchDependencies.
        val dependencies = component as SearchDependencies

        return SearchViewModelFactory.Impl(
            dependencies, onConfigurationChange, activityHolder.visibility,
            SearchQueryPanelImpl.ViewModelFactoryImpl(dependencies)
        ).createSearchRoot(
            SearchRootViewImpl(this.find(R.id.screen_container)),
            { finish() },
            { onSearchItemSelected(it) }
        )
    }

    /**
     * The branches are checked in order: live event, movie, series, video, episode. The first
     * match wins, so an item flagged as both live event and video is handled as a live event. An
     * item that matches none of them starts nothing.
     */
    private fun onSearchItemSelected(item: VideoItem) {
        val intent = when {
            item.isLiveEvent -> {
                // A live event without event data opens nothing
                val liveEvent = item.liveEvent ?: return
                // Only an event that has started and not yet ended opens the player. Upcoming and
                // finished events both go to InactiveLiveEventActivity.
                if (liveEvent.isEventStarted() &&
                    !liveEvent.isEventEnded()
                ) {
                    // Player intents always tag the content with Channel.SEARCH.code. The details
                    // pages below instead use the item's own channel code.
                    Intent(this, VideoExampleActivity::class.java)
                        .putExtra(
                            "extra_nav_arg_item",
                            VideoRef(item.uid, Channel.SEARCH.code)
                        )
                } else {
                    InactiveLiveEventActivity.createIntent(
                        this@SearchActivity, item.uid, Channel.SEARCH.code
                    )
                }
            }

            item.isMovie -> {
                TvMovieDetailsActivity.intent(
                    this, VideoId(item.uid), ChannelId(item.channel?.code ?: "")
                )
            }

            item.isSeries -> {
                TvSeriesDetailsActivity.intent(
                    this, VideoId(item.uid), ChannelId(item.channel?.code ?: "")
                )
            }

            item.isVideo -> {
                Intent(this, VideoExampleActivity::class.java)
                    .putExtra(
                        "extra_nav_arg_item",
                        VideoRef(item.uid, Channel.SEARCH.code)
                    )
            }

            item.isEpisode -> {
                // Episodes use the same extra key as videos but carry an EpisodeRef, so the player
                // can tell the two apart.
                Intent(this, VideoExampleActivity::class.java)
                    .putExtra(
                        "extra_nav_arg_item",
                        EpisodeRef(item.uid, Channel.SEARCH.code)
                    )
            }

            else -> null
        } ?: return
        startActivity(intent)
    }

    override fun onBackPressed() {
        // The base implementation only emits on the back-press stream and does not finish. The
        // explicit finish closes search whatever the subscribers do.
        super.onBackPressed()

        finish()
    }
}
