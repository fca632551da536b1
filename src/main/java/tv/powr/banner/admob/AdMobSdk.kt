/*
 * Starts the Mobile Ads SDK only when the context reports an ad app id, and sets the ready flag
 * from the SDK's completion callback. Listeners added earlier wait in a set, and each one runs
 * once and is then dropped when the flag turns true. Listeners added later run at once.
 */
package tv.powr.banner.admob

import android.content.Context
import androidx.annotation.MainThread
import com.google.android.gms.ads.MobileAds
import javax.inject.Inject
import kotlin.properties.Delegates
import tv.powr.banner.api.AdsSdk
import tv.powr.banner.api.AdsSdk.OnInitCompleteListener

@MainThread
class AdMobSdk @Inject constructor(): AdsSdk {

    /**
     * A set, so adding the same listener twice queues it only once.
     */
    private val completionListeners = mutableSetOf<OnInitCompleteListener>()

    // Flushes pending listeners as soon as the SDK reports it is ready
    private var _isInitialized by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            dispatchInitCompletion()
        }
    }

    override val isInitialized: Boolean
        get() = _isInitialized

    override fun init(context: Context) {
        // Without an app id the flag stays false, and queued listeners keep waiting.
        if (!context.hasAdAppId()) return

        MobileAds.initialize(context) { _isInitialized = true }
    }

    internal fun dispatchInitCompletion() {
        val iterator = completionListeners.iterator()
        while (iterator.hasNext()) {
            iterator.next().onComplete()
            iterator.remove()
        }
    }

    override fun addOnInitListener(listener: OnInitCompleteListener) {
        if (isInitialized) {
            listener.onComplete()
        } else {
            completionListeners.add(listener)
        }
    }

    override fun removeOnInitListener(listener: OnInitCompleteListener) {
        completionListeners.remove(listener)
    }
}
