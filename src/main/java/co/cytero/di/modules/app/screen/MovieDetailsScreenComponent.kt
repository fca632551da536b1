/*
 * A Dagger subcomponent is created for each movie details screen. Its builder takes the video and
 * channel ids as bound instances. Both must be set before build(), or Dagger throws
 * IllegalStateException.
 */
package co.cytero.di.modules.app.screen

import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.VideoId
import dagger.BindsInstance
import dagger.Subcomponent
import tv.powr.contentDetails.movieDetails.ui.viewModel.MovieDetailsViewModel

@MovieDetailsScope
@Subcomponent(modules = [MovieDetailsScreenModule::class])
interface MovieDetailsScreenComponent {

    /**
     * Because the provider is scoped, repeated reads from one component return the same view
     * model.
     */
    val viewModel: MovieDetailsViewModel

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun videoId(videoId: VideoId): Builder
        @BindsInstance
        fun channelId(channelId: ChannelId): Builder
        fun build(): MovieDetailsScreenComponent
    }
}
