/*
 * Extension members on the Cast framework's CastContext read playback state and turn session and
 * media callbacks into RxJava streams. isEnded and isError check the idle reason of the current
 * session's media client. remoteMediaClient() emits the current client, or None, on subscribe and
 * after each session lifecycle event. closedCaptions() follows each new client and rebuilds its
 * caption list on every metadata update. Every subscription registers its own listener or callback
 * and removes it on disposal.
 */
package tv.powr.videoplayer.ext

import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.koptional.toOptional
import tv.powr.videoplayer.closedCaption.ClosedCaption

val CastContext.isEnded: Boolean get() {
    // With no session or client the chain yields null, which falls to the else branch, so the
    // result is false.
    return sessionManager.currentCastSession?.remoteMediaClient?.idleReason.let {
        when (it) {
            MediaStatus.IDLE_REASON_FINISHED -> true
            else                             -> false
        }
    }
}

val CastContext.isError: Boolean get() {
    // A missing session or client gives null, which never equals the error reason, so this is
    // false.
    return sessionManager.currentCastSession?.remoteMediaClient?.idleReason.let {
        it == MediaStatus.IDLE_REASON_ERROR
    }
}

fun CastContext.remoteMediaClient(): Observable<Optional<RemoteMediaClient>> {
    // The stream never completes or errors on its own; it runs until the subscriber disposes it.
    return Observable.create<Optional<RemoteMediaClient>> { emitter ->
        val listener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                emitter.onNext(None)
            }

            // Ending and suspended sessions already report None, before the session has fully
            // ended.
            override fun onSessionEnding(session: CastSession) {
                emitter.onNext(None)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                emitter.onNext(None)
            }

            override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
                emitter.onNext(castSession.remoteMediaClient.toOptional())
            }

            override fun onSessionResuming(castSession: CastSession, sessionId: String) {
                emitter.onNext(castSession.remoteMediaClient.toOptional())
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                emitter.onNext(None)
            }

            override fun onSessionStarted(castSession: CastSession, sessionId: String) {
                emitter.onNext(castSession.remoteMediaClient.toOptional())
            }

            override fun onSessionStarting(castSession: CastSession) {
                emitter.onNext(castSession.remoteMediaClient.toOptional())
            }

            override fun onSessionSuspended(castSession: CastSession, reason: Int) {
                emitter.onNext(None)
            }
        }

        sessionManager.addSessionManagerListener(listener, CastSession::class.java)

        // Without this the session manager would keep the listener and keep emitting after
        // disposal.
        emitter.setCancellable {
            sessionManager.removeSessionManagerListener(listener, CastSession::class.java)
        }

        // The listener is added before this first emission, so no session event is lost between
        // reading the current state and listening for changes.
        emitter.onNext(sessionManager.currentCastSession?.remoteMediaClient.toOptional())
    }
}

fun CastContext.closedCaptions(): Observable<List<ClosedCaption>> {
    // switchMap disposes the previous inner stream, which unregisters the old client's callback
    // whenever a new client or None arrives.
    return remoteMediaClient().switchMap { mediaClient ->
        when (mediaClient) {
            is Some -> {
                // Nothing is emitted until the first metadata update, so subscribers see no list
                // before then.
                Observable.create<List<ClosedCaption>> { emitter ->
                    val callback = object : RemoteMediaClient.Callback() {
                        override fun onMetadataUpdated() {
                            // For example, one audio track and two text tracks give a list of two
                            // captions; null language or name becomes an empty string, and missing
                            // media info gives an empty list.
                            val closeCaptions = mediaClient.value.mediaInfo?.mediaTracks.orEmpty()
                                    .asSequence()
                                    .filter { track -> track.type == MediaTrack.TYPE_TEXT }
                                    .map { track -> ClosedCaption(ClosedCaption.Id.Remote(track.id), track.language.orEmpty(), track.name.orEmpty()) }
                                    .toList()

                            emitter.onNext(closeCaptions)
                        }
                    }

                    mediaClient.value.registerCallback(callback)

                    emitter.setCancellable {
                        mediaClient.value.unregisterCallback(callback)
                    }
                }
            }
            is None -> {
                // A single empty list clears any captions shown for the previous client.
                Observable.just(emptyList())
            }
        }
    }
}
