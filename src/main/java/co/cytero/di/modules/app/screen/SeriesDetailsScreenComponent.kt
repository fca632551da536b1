/*
 * A Dagger subcomponent is created for each series details screen. Its builder needs only the
 * series id, which is bound as a VideoId. The scoped SeriesDetailsViewModel is exposed from it.
 */
package co.cytero.di.modules.app.screen

import co.cytero.core.data.entity.VideoId
import dagger.BindsInstance
import dagger.Subcomponent
import tv.powr.contentDetails.seriesDetails.ui.viewModel.SeriesDetailsViewModel

@SeriesDetailsScope
@Subcomponent(modules = [SeriesDetailsScreenModule::class])
interface SeriesDetailsScreenComponent {
    val viewModel: SeriesDetailsViewModel

    @Subcomponent.Builder
    interface Builder {
        /**
         * The series id is bound as a plain VideoId, so other bindings in this subcomponent that
         * ask for VideoId get this value.
         */
        @BindsInstance
        fun seriesId(seriesId: VideoId): Builder

        fun build(): SeriesDetailsScreenComponent
    }
}
