/*
 * Shows the details of one TV series in a Compose screen and starts playback from it. Callers
 * build the launch intent with the companion's intent or Context.show, which store the series and
 * channel ids as string extras. onCreate reads these back and builds a screen component scoped to
 * the series id. It then renders a loading, error or data screen from the view model's state flow.
 * Playing the series or an extra opens VideoExampleActivity with a video id and a channel id.
 */
package tv.powr.contentDetails.seriesDetails.ui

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
import tv.powr.compose.ui.screen.contentDetails.seriesDetails.SeriesDetailsScreen
import tv.powr.compose.ui.screen.error.ErrorScreen
import tv.powr.compose.ui.screen.progress.ProgressScreen
import tv.powr.compose.ui.theme.PowrTheme
import tv.powr.compose.ui.utils.OnLifecycleResume
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

class TvSeriesDetailsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val seriesId = intent.seriesId
        val channelId = intent.channelId

        // If either extra is missing, only an empty themed content is set, so nothing is shown and
        // no component or view model is created.
        if (seriesId == null || channelId == null) {
            setContent {
                PowrTheme {}
            }
        } else {
            val appComponent = CyteroApplication.getInstance().appComponent
            val screenComponent = appComponent.seriesDetailsScreenComponent()
                .seriesId(seriesId).build()
            val screenAnalytics = appComponent.provideScreenAnalytics()
            setContent {
                PowrTheme {
                    val viewModel =
                        viewModel<SeriesDetailsViewModel>(
                            factory = object : ViewModelProvider.Factory {
                                // The cast is unchecked because the factory returns the
                                // component's view model whatever class is asked for. The
                                // activity's view model store keeps that instance, so the factory
                                // only runs when none is stored yet.
                                @Suppress("UNCHECKED_CAST")
                                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                    return screenComponent.viewModel as T
                                }
                            }
                        )
                    // Loading is the value until the flow first emits, so the progress screen
                    // always shows first.
                    when (val state = viewModel.state.collectAsState(SeriesDetailsViewModel.State.Loading).value) {
                        is SeriesDetailsViewModel.State.Data -> {
                            // The screen view is tracked on each resume while data is shown, using
                            // the series title from the loaded data.
                            OnLifecycleResume {
                                screenAnalytics.trackScreen(
                                    Screen.SeriesInfo(
                                        state.data.title, seriesId.id, channelId.value
                                    )
                                )
                            }
                            // The main play button uses the series id itself as the video id on
                            // the series channel. Extras always play on the fixed EXTRAS channel.
                            SeriesDetailsScreen(
                                series = state.data,
                                contentSource = viewModel::content,
                                onPlayButtonClicked = { startPlayback(seriesId, channelId) },
                                onPlayExtrasClicked = { startPlayback(it, ChannelId(Channel.EXTRAS.channelId)) },
                            )
                        }
                        SeriesDetailsViewModel.State.Loading -> ProgressScreen()
                        SeriesDetailsViewModel.State.Error -> {
                            ErrorScreen(
                                errorMessage = stringResource(R.string.something_went_wrong),
                            )
                        }
                    }
                }
            }
        }
    }

    private fun startPlayback(contentId: VideoId, channelId: ChannelId) {
        val intent = Intent(this, VideoExampleActivity::class.java)
        // The target activity gets both ids as plain string extras under these keys.
        intent.putExtra("videoUid", contentId.id)
        intent.putExtra("channelId", channelId.value)
        startActivity(intent)
    }

    companion object {

        private const val CHANNEL_ID_KEY = "channelId"
        private const val SERIES_ID_KEY = "seriesId"

        /**
         * A null id is stored as a null string extra, which the getter below reads back as null.
         */
        private fun Intent.setSeriesId(value: VideoId?) {
            putExtra(SERIES_ID_KEY, value?.id)
        }
        private val Intent.seriesId
            get() = getStringExtra(SERIES_ID_KEY)?.let(::VideoId)

        private fun Intent.setChannelId(value: ChannelId?) {
            putExtra(CHANNEL_ID_KEY, value?.value)
        }
        private val Intent.channelId
            get() = getStringExtra(CHANNEL_ID_KEY)?.let(::ChannelId)

        fun intent(context: Context, seriesId: VideoId, channelId: ChannelId): Intent {
            return Intent(context, TvSeriesDetailsActivity::class.java).apply {
                setSeriesId(seriesId)
                setChannelId(channelId)
            }
        }

        @JvmStatic
        fun Context.show(seriesId: VideoId, channelId: ChannelId) {
            startActivity(intent(this, seriesId, channelId))
        }
    }
}
