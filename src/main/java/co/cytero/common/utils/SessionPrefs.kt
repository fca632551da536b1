/*
 * Keeps the current video id in a replaying stream: setVideoId pushes it, and each
 * onVideoIdChanged subscriber gets the latest id at once, then every later change.
 */
package co.cytero.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional

object SessionPrefs {

    private var videoIdSubject : BehaviorSubject<Optional<String>> = BehaviorSubject.create()

    init{
        resetToDefault()
    }

    private fun resetToDefault(){
    }

    fun setVideoId(videoId: String?) {
        // Wrapped in Optional because RxJava rejects null items, so a null id goes out as an empty
        // value.
        videoIdSubject.onNext(videoId.toOptional())
    }

    fun onVideoIdChanged(): Observable<Optional<String>> {
        return videoIdSubject
    }
}
