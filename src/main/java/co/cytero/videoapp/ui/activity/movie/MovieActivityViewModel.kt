/*
 * Holds one video item for a movie screen and exposes it, with a loading flag, as streams that
 * replay their latest value. The item starts as the one passed in. When it has no movieData,
 * onMovieSubject pushes loading true and asks dataRepository for the full movie or series by uid,
 * chosen by contentType. Results arrive on the main thread, replace movie, and are pushed as Some,
 * or None on error, before loading goes false.
 */
package co.cytero.videoapp.ui.activity.movie

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.util.DataViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some

class MovieActivityViewModel(
    var movie: VideoItem,
    val channel: Channel,
    val contentType: String
) : DataViewModel() {

    /**
     * Has no initial value, so isLoading subscribers get nothing until a request starts.
     */
    private val loadingSubject = BehaviorSubject.create<Boolean>()
    /**
     * Starts with Some(movie), so a subscriber gets the passed-in item at once.
     */
    private val movieSubject = BehaviorSubject.createDefault<Optional<VideoItem>>(
        Some(movie)
    )

    /**
     * Read on each access, so it follows movie after a response replaces it.
     */
    private val mMovieUid: String
        get() = movie.uid

    // Loads the full item on first subscription when only a preview is available
    fun onMovieSubject(): Observable<Optional<VideoItem>> {
        // Each call made while movieData is null starts a request.
        if (movie.movieData == null) {
            loadingSubject.onNext(true)
            when (contentType) {
                "movies" -> requestMovieData()
                "series" -> requestSeriesData()
            }
        }
        return movieSubject
    }

    fun isLoading(): Observable<Boolean> {
        return loadingSubject
    }

    private fun requestMovieData() {
        compositeDisposable.add(dataRepository.getMovie(mMovieUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { movie ->
                    this.movie = movie
                    // movie is replaced before emitting, so an observer that reads movie sees the
                    // new item.
                    movieSubject.onNext(Some(movie))
                    loadingSubject.onNext(false)
                },
                {
                    // On error the stream gets None in place of the item.
                    movieSubject.onNext(None)
                    loadingSubject.onNext(false)
                })
        )
    }

    private fun requestSeriesData() {
        compositeDisposable.add(dataRepository.getSeries(mMovieUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ series ->
                this.movie = series
                // The series response gets this view model's channel attached; the movie path
                // keeps the channel as returned.
                movie.channel = channel
                movieSubject.onNext(Some(series))
                loadingSubject.onNext(false)
            }, {
                movieSubject.onNext(None)
                loadingSubject.onNext(false)

            })
        )
    }
}
