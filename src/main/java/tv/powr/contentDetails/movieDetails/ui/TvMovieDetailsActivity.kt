/*
 * Shows a movie's details on TV, using a movie id and a channel id read from the launching intent.
 * Those ids build a dependency component whose view model supplies a state flow, and the content
 * switches between progress, error and detail screens as that flow emits. The detail screen tracks
 * the screen view and offers play actions that start VideoExampleActivity. Callers should build
 * the launching intent with the companion's intent function so both extras are set under the keys
 * onCreate reads.
 */
package tv.powr.contentDetails.movieDetails.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Channel
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.VideoId
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import tv.powr.compose.ui.screen.contentDetails.movieDetails.MovieDetailsScreen
import tv.powr.compose.ui.screen.error.ErrorScreen
import tv.powr.compose.ui.screen.progress.ProgressScreen
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.utils.OnLifecycleResume
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

class TvMovieDetailsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val movieId = intent.movieId
        val channelId = intent.channelId

        // If either extra is missing, the activity shows empty content, and no component, view
        // model or analytics is created.
        if (movieId == null || channelId == null)
            setContent {  }
        else {
            val appComponent = CyteroApplication.getInstance().appComponent
            // The component is built with both ids, so the view model it supplies is bound to this
            // movie and channel.
            val component = appComponent.movieDetailsScreenComponent()
                    .videoId(movieId)
                    .channelId(channelId)
                    .build()
            val screenAnalytics = appComponent.provideScreenAnalytics()

            setContent {
                PowrTheme {
                    // The factory ignores modelClass and always returns the component's view model
                    // cast to T, so the requested type must match it.
                    val model = viewModel<MovieDetailsViewModel>(factory = object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(modelClass: Class<T>): T = component.viewModel as T
                    })
                    // The screen shows Loading until the state flow emits its first value.
                    when (val state = model.state.collectAsState(MovieDetailsViewModel.State.Loading).value) {
                        is MovieDetailsViewModel.State.Data -> {
                            // Tracking goes through OnLifecycleResume rather than running directly
                            // in the composable body.
                            OnLifecycleResume {
                                screenAnalytics.trackScreen(
                                        Screen.MovieInfo(state.data.title, movieId.id, channelId.value))
                            }
                            MovieDetailsScreen(
                                    movie = state.data,
                                    onPlayButtonClicked = { startPlayback(movieId, channelId) },
                                    onPlayExtrasClicked = { startPlayback(it, ChannelId(Channel.EXTRAS.channelId)) }
                            )
                        }
                        MovieDetailsViewModel.State.Error -> ErrorScreen(errorMessage = stringResource(id = R.string.something_went_wrong))
                        MovieDetailsViewModel.State.Loading -> ProgressScreen()
                    }
                }
            }
        }

    }

    private fun startPlayback(movieId: VideoId, channelId: ChannelId) {
        val videoIntent = Intent(this, VideoExampleActivity::class.java);
        // Only the raw id strings are sent, under the keys "videoUid" and "channelId".
        videoIntent.putExtra("videoUid", movieId.id)
        videoIntent.putExtra("channelId", channelId.value)
        startActivity(videoIntent)
    }

    companion object {
        private const val MOVIE_ID_KEY = "movieId"
        private const val CHANNEL_ID_KEY = "channelId"

        /**
         * A missing string extra yields null, which onCreate treats as an invalid launch; the
         * setter stores the raw id string.
         */
        private var Intent.movieId: VideoId?
            get() = getStringExtra(MOVIE_ID_KEY)?.let { VideoId(it) }
            set(value) { putExtra(MOVIE_ID_KEY, value?.id) }

        private var Intent.channelId: ChannelId?
            get() = getStringExtra(CHANNEL_ID_KEY)?.let { ChannelId(it) }
            set(value) { putExtra(CHANNEL_ID_KEY, value?.value)}

        /**
         * Sets both extras through the private extension properties, so the keys always match what
         * onCreate reads.
         */
        fun intent(context: Context, movieId: VideoId, channelId: ChannelId): Intent =
                Intent(context, TvMovieDetailsActivity::class.java).apply {
                    this.movieId = movieId
                    this.channelId = channelId
                }
    }
}
