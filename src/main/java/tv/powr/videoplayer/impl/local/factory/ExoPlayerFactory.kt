/*
 * Assembles a configured ExoPlayer. Media is read through a cache with HTTP as the fallback. The
 * player supports both client-side IMA ads and server-side inserted ads. It keeps no back buffer
 * and makes exact seeks. The two injected ad loaders are attached to each player this factory
 * creates, so the loaders are bound to whichever player was built last.
 */
package tv.powr.videoplayer.impl.local.factory

import android.content.Context
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import tv.powr.videoplayer.impl.videoPlayer.trackselector.PowrTrackSelector

interface ExoPlayerFactory {
    fun create(): Player

    class Impl(
        private val context: Context,
        private val adViewProvider: AdViewProvider,
        private val trackSelector: PowrTrackSelector,
        private val imaAdsLoader: AdsLoader,
        private val daiAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader,
        private val cache : Cache
    ):ExoPlayerFactory{
        override fun create(): Player {
            // Reads are served from the cache and go upstream over HTTP on a miss. A null write
            // sink makes this read-only: fetched data is never written back into the cache.
            val cacheDataSourceFactory : DataSource.Factory = CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
                .setCacheWriteDataSinkFactory(null)

            // The DefaultDataSource.Factory passed to the constructor is superseded by
            // setDataSourceFactory below. Content and ad media therefore load through the cache
            // factory.
            val defaultMediaSourceFactory = DefaultMediaSourceFactory(
                DefaultDataSource.Factory(context)
            )
                .setLocalAdInsertionComponents({ imaAdsLoader }, adViewProvider)
                .setDataSourceFactory(cacheDataSourceFactory)


            // This is set after construction because the server-side factory takes
            // defaultMediaSourceFactory itself as its content source factory. DAI streams then
            // reuse the same cached data source and local ad setup.
            defaultMediaSourceFactory.setServerSideAdInsertionMediaSourceFactory(
                ImaServerSideAdInsertionMediaSource.Factory(daiAdsLoader, defaultMediaSourceFactory)
            )

            // A zero back buffer keeps no media behind the playhead, so seeking backwards reloads
            // data.
            val loadControl = DefaultLoadControl.Builder()
                .setBackBuffer(0, true)
                .build()

            val player = ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(defaultMediaSourceFactory)
                .setLoadControl(loadControl)
                .setSeekParameters(SeekParameters.EXACT)
                .build()

            // Both loaders need the player before ad playback. Calling create() again rebinds
            // these shared loaders to the new player.
            imaAdsLoader.setPlayer(player)
            daiAdsLoader.setPlayer(player)

            return player
        }
    }
}
