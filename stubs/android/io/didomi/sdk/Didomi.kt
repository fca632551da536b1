/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk): the Maven registry does not serve it. Only
 * the members the app calls. Consent state lives in memory for the process, and no notice is drawn.
 */
package io.didomi.sdk

import android.app.Activity
import android.app.Application
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ShowNoticeEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The process-wide consent service. Ready once [initialize] accepts an api key; consent then counts as
 * collected once the notice from [setupUI] has been shown and dismissed.
 */
class Didomi private constructor() {

    private val lock = Any()
    private var parameters: DidomiInitializeParameters? = null
    private var failed = false
    private var consentCollected = false
    private val readyCallbacks = mutableListOf<() -> Unit>()
    private val errorCallbacks = mutableListOf<() -> Unit>()
    private val eventListeners = CopyOnWriteArrayList<EventListener>()

    val isReady: Boolean
        get() = synchronized(lock) { parameters != null }

    /** The stand-in cannot tell where the user is, so every user of a ready instance is in scope. */
    val isConsentRequired: Boolean
        get() = isReady

    /** The stand-in offers no purposes or vendors, so no TCF consent string is ever built. */
    val userStatus: UserStatus
        get() = UserStatus(consentString = "")

    /** A blank api key fails the initialisation: the onError callbacks run instead of onReady. */
    fun initialize(application: Application, parameters: DidomiInitializeParameters) {
        val callbacks = synchronized(lock) {
            if (this.parameters != null) return
            val due = if (parameters.apiKey.isBlank()) {
                failed = true
                errorCallbacks.toList()
            } else {
                failed = false
                this.parameters = parameters
                readyCallbacks.toList()
            }
            readyCallbacks.clear()
            errorCallbacks.clear()
            due
        }
        callbacks.forEach { it() }
    }

    /** Runs [callback] once the instance is ready; at once when it already is. */
    fun onReady(callback: () -> Unit) {
        synchronized(lock) {
            if (parameters == null) {
                readyCallbacks.add(callback)
                return
            }
        }
        callback()
    }

    /** Runs [callback] when initialisation fails; at once when it already has. */
    fun onError(callback: () -> Unit) {
        synchronized(lock) {
            if (!failed) {
                errorCallbacks.add(callback)
                return
            }
        }
        callback()
    }

    fun shouldConsentBeCollected(): Boolean = synchronized(lock) { parameters != null && !consentCollected }

    fun addEventListener(listener: EventListener) {
        eventListeners.add(listener)
    }

    fun removeEventListener(listener: EventListener) {
        eventListeners.remove(listener)
    }

    /**
     * Shows the consent notice when consent is still to be collected. The stand-in draws nothing: the
     * notice is shown and dismissed at once, which collects the consent, and the listeners hear both.
     */
    fun setupUI(activity: Activity) {
        if (!shouldConsentBeCollected()) return
        eventListeners.forEach { it.showNotice(ShowNoticeEvent()) }
        synchronized(lock) { consentCollected = true }
        eventListeners.forEach { it.consentChanged(ConsentChangedEvent()) }
    }

    companion object {
        private val instance = Didomi()

        @JvmStatic
        fun getInstance(): Didomi = instance
    }
}

/** What [Didomi.initialize] is given; the stand-in reads only [apiKey]. */
class DidomiInitializeParameters(
    val apiKey: String,
    val localConfigurationPath: String?,
    val remoteConfigurationUrl: String?,
    val providerId: String?,
    val disableDidomiRemoteConfig: Boolean,
    val languageCode: String?,
    val noticeId: String?,
    val tvNoticeId: String?,
    val androidTvEnabled: Boolean
)

class UserStatus(val consentString: String)
