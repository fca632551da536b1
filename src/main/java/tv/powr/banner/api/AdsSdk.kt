package tv.powr.banner.api

import android.content.Context
import androidx.annotation.MainThread

interface AdsSdk {
    val isInitialized: Boolean
    fun init(context: Context)

    /**
     * Implementations may call the listener right away if initialization has already finished.
     */
    fun addOnInitListener(listener: OnInitCompleteListener)

    /**
     * Drops a listener that has not run yet; does nothing if it already ran or was never added.
     */
    fun removeOnInitListener(listener: OnInitCompleteListener)

    fun interface OnInitCompleteListener {
        @MainThread
        fun onComplete()
    }
}
