/*
 * Turns playback-queue successes into a login prompt. Each Success from the queue controller is
 * paired with the video current at that moment, and repeats of the same video are dropped. The
 * latest session type is then attached, and ApplicationSettings decides whether to emit on
 * showLogin.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.queueController.PlaybackQueueController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.ofType
import io.reactivex.subjects.PublishSubject
import tv.powr.koptional.Optional

object AccessTypePopUp {
    interface ViewModel : Disposable, AddDisposable {
        val showLogin: Observable<Unit>

        class Impl(
            queueController: PlaybackQueueController,
            sessionTypeSource: SessionTypeSource,
            appSettings: ApplicationSettings
        ) : BaseViewModel(),
            ViewModel {

            // A PublishSubject, so a subscriber that attaches after an emission misses it.
            override val showLogin: PublishSubject<Unit> = PublishSubject.create()

            // withLatestFrom emits only after currentVideo and sessionType have each produced a
            // value, so earlier Success states are lost. distinctUntilChanged compares the
            // Optional video, so a second Success for the same video brings no new prompt.
            init {
                this += queueController
                    .state
                    .ofType<PlaybackQueueController.State.Success>()
                    .withLatestFrom(queueController.currentVideo) { _: PlaybackQueueController.State.Success, video: Optional<PlayingVideoEntity> -> video }
                    .distinctUntilChanged()
                    .withLatestFrom(sessionTypeSource.sessionType, ::Pair)
                    .subscribeNoErrors { (video, sessionType) ->
                        // asks for login when the current video can't be played with this session
                        if (appSettings.shouldShowLogin(video.toNullable(), sessionType)) {
                            showLogin.onNext(Unit)
                        }
                    }
            }
        }
    }
}
