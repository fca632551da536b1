/*
 * Base for playback managers: at construction it fills its history, ads and prepare dependencies
 * from the application component, and declares the connector and lifecycle operations that
 * subclasses must supply.
 */
package co.cytero.common.playback

import co.cytero.common.data.PrepareManager
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import javax.inject.Inject

abstract class BasePlaybackManager {

    @Inject
    lateinit var mHistoryRepository: IHistoryProgressRepository

    @Inject
    lateinit var mAdsManager: IAdsManager

    @Inject
    lateinit var mPrepareManager: PrepareManager

    abstract val connector: PlaybackConnector

    /**
     * Injection runs in the base initializer, before any subclass property initializers, so the
     * injected fields are already set when subclass code runs.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    abstract fun setMediaSessionActive(isActive: Boolean)

    abstract fun forcePause()

    abstract fun clear()

    abstract fun release()
}
