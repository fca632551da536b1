/*
 * Turns the cast framework's session callbacks into two replaying streams: whether a cast session
 * is active, and the connected device's friendly name. For each CastContext the provider emits, it
 * registers itself as a session listener, seeds both subjects from the current session, and adds a
 * disposable that removes the listener when the shared CompositeDisposable is disposed. Every
 * session callback after that updates both subjects together, always emitting the name before the
 * casting flag.
 */
package tv.powr.videoplayer.impl.cast

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider

/**
 * This class wraps [CastContext] to manage subscribing with [CastContext] until the class
 * is destroyed via a [CompositeDisposable].
 */
internal class CastContextWrapper(
    private val disposable: CompositeDisposable,
    private val castContextProvider: CastContextProvider,
) : SessionManagerListener<CastSession> {
    /**
     * BehaviorSubjects replay the latest value, so late subscribers get the current state at once.
     * Before the provider emits, they get nothing.
     */
    private val isCastSessionAvailableSubject = BehaviorSubject.create<Boolean>()
    private val castDeviceNameSubject = BehaviorSubject.create<Optional<String>>()

    val isCasting: Observable<Boolean> = isCastSessionAvailableSubject
    val castDeviceName: Observable<Optional<String>> = castDeviceNameSubject

    init {
        disposable.add(
            castContextProvider.provideCastContext().subscribe { castContext ->
                if (castContext == None) {
                    castDeviceNameSubject.onNext(None)
                    isCastSessionAvailableSubject.onNext(false)
                } else if (castContext is Some) {
                    val sessionManager = castContext.value.sessionManager
                    // Each Some emission adds this listener and, below, its own matching removal
                    // action.
                    sessionManager.addSessionManagerListener(this, CastSession::class.java)

                    // A current session counts as casting even when its device or device name is
                    // null; only the name value reflects that.
                    sessionManager.currentCastSession?.let { session ->
                        castDeviceNameSubject.onNext(session.castDevice?.friendlyName.toOptional())
                        isCastSessionAvailableSubject.onNext(true)
                    } ?: run {
                        castDeviceNameSubject.onNext(None)
                        isCastSessionAvailableSubject.onNext(false)
                    }

                    // The removal is tied to the CompositeDisposable the caller passes in, so the
                    // listener stays registered until the caller disposes it.
                    disposable.add(
                        Disposables.fromAction {
                            sessionManager.removeSessionManagerListener(
                                this,
                                CastSession::class.java,
                            )
                        },
                    )
                }
            },
        )
    }

    /**
     * Ended, resume-failed, start-failed and suspended sessions all reset the state to no device
     * and not casting.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {
        castDeviceNameSubject.onNext(None)
        isCastSessionAvailableSubject.onNext(false)
    }

    /**
     * Resumed and started sessions both publish the device name and mark casting as active.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        castDeviceNameSubject.onNext(session.castDevice?.friendlyName.toOptional())
        isCastSessionAvailableSubject.onNext(true)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        castDeviceNameSubject.onNext(None)
        isCastSessionAvailableSubject.onNext(false)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        castDeviceNameSubject.onNext(session.castDevice?.friendlyName.toOptional())
        isCastSessionAvailableSubject.onNext(true)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        castDeviceNameSubject.onNext(None)
        isCastSessionAvailableSubject.onNext(false)
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        castDeviceNameSubject.onNext(None)
        isCastSessionAvailableSubject.onNext(false)
    }

    /**
     * In-progress transitions are ignored, so the state changes only once the outcome of a
     * transition is known.
     */
    override fun onSessionEnding(session: CastSession) {
        // no-op
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        // no-op
    }

    override fun onSessionStarting(session: CastSession) {
        // no-op
    }
}
