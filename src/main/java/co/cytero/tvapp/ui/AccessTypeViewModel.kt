/*
 * Turns each video passed to preparedVideo into a yes or no on showAuth: yes only when the video's
 * access type is "requires login", user auth is enabled, the session is anonymous and ignoreAuth()
 * has not been called since the last video. The subscription is disposed in onCleared.
 */
package co.cytero.tvapp.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class AccessTypeViewModel(appSettings: ApplicationSettings) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Seeded with false because withLatestFrom drops source items until this subject has emitted;
     * without the seed, videos would yield no decision until ignoreAuth() was called.
     */
    private val ignoreAuth = BehaviorSubject.createDefault(false)

    private val currentVideo = PublishSubject.create<VideoItem>()
    private val showAuthSubject = PublishSubject.create<Boolean>()

    val showAuth: Observable<Boolean> = showAuthSubject

    init {
        currentVideo.withLatestFrom(
            ignoreAuth,
            BiFunction<VideoItem, Boolean, Boolean> { video, ignoreAuth ->
                video.accessType == "requires login" &&
                        appSettings.isUserAuthEnabled &&
                        !ignoreAuth &&
                        Session.getInstance().isAnonymous
            }
        ).subscribeNoErrors {
            showAuthSubject.onNext(it)
            // Reset after every decision, so ignoreAuth() covers only the next video: ignoreAuth()
            // followed by two login-required videos for an anonymous user emits false, then true.
            ignoreAuth.onNext(false)
        }.let { disposables += it }
    }

    fun preparedVideo(video: VideoItem) {
        currentVideo.onNext(video)
    }

    fun ignoreAuth() {
        ignoreAuth.onNext(true)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    class Factory(private val appSettings: ApplicationSettings) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AccessTypeViewModel(appSettings) as T
        }
    }
}
