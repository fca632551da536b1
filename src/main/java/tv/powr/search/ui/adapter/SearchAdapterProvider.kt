/*
 * Supplies the row renderers for search results, with one set for the standard layouts and one for
 * the TV layouts. Every method returns a DelegateAdapter typed on VideoViewData, so a composite
 * adapter can hold them all in one list. Each clickable row type receives a click callback
 * narrowed to its own item type, while the progress and error rows take none. Callers choose a
 * platform by choosing Impl or TvImpl, and nothing else in the interface changes.
 */
package tv.powr.search.ui.adapter

import co.cytero.common.patterns.DelegateAdapter
import tv.powr.search.tv.ui.adapter.SearchLiveEventTvAdapter
import tv.powr.search.tv.ui.adapter.SearchPosterTvAdapter
import tv.powr.search.tv.ui.adapter.SearchProgressTvAdapter
import tv.powr.search.tv.ui.adapter.SearchVideoTvAdapter
import tv.powr.viewdata.VideoViewData

interface SearchAdapterProvider {
    fun provideProgressAdapter(): DelegateAdapter<VideoViewData>
    /**
     * A caller may pass a callback that takes any VideoViewData, because function parameters are
     * contravariant; the composite adapter relies on this.
     */
    fun providePosterAdapter(onItemClick: (VideoViewData.PosterViewData) -> Unit): DelegateAdapter<VideoViewData>
    fun provideVideoAdapter(onItemClick: (VideoViewData.ThumbnailViewData) -> Unit): DelegateAdapter<VideoViewData>
    fun provideLiveEventAdapter(onItemClick: (VideoViewData.LiveEventViewData) -> Unit): DelegateAdapter<VideoViewData>
    fun provideErrorAdapter(): DelegateAdapter<VideoViewData>

    /**
     * Builds the standard search row adapters, each a new instance on every call.
     */
    class Impl : SearchAdapterProvider {
        override fun provideProgressAdapter(): DelegateAdapter<VideoViewData> = SearchProgressAdapter()
        override fun providePosterAdapter(onItemClick: (VideoViewData.PosterViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchPosterAdapter(onItemClick)
        override fun provideVideoAdapter(onItemClick: (VideoViewData.ThumbnailViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchVideoAdapter(onItemClick)
        override fun provideLiveEventAdapter(onItemClick: (VideoViewData.LiveEventViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchLiveEventAdapter(onItemClick)
        override fun provideErrorAdapter(): DelegateAdapter<VideoViewData> = SearchErrorAdapter()
    }

    /**
     * Builds the TV variants for the clickable and progress rows.
     */
    class TvImpl : SearchAdapterProvider {
        override fun provideProgressAdapter(): DelegateAdapter<VideoViewData> = SearchProgressTvAdapter()
        override fun providePosterAdapter(onItemClick: (VideoViewData.PosterViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchPosterTvAdapter(onItemClick)
        override fun provideVideoAdapter(onItemClick: (VideoViewData.ThumbnailViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchVideoTvAdapter(onItemClick)
        override fun provideLiveEventAdapter(onItemClick: (VideoViewData.LiveEventViewData) -> Unit): DelegateAdapter<VideoViewData> = SearchLiveEventTvAdapter(onItemClick)
        /**
         * Both implementations use the same SearchErrorAdapter, so the error row looks the same on
         * TV.
         */
        override fun provideErrorAdapter(): DelegateAdapter<VideoViewData> = SearchErrorAdapter()
    }
}
