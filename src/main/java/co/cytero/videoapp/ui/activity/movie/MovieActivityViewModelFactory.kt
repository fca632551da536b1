/*
 * Builds MovieActivityViewModel from the movie, channel and content type that MovieInfoFragment
 * reads out of the Bundle, for use with ViewModelProvider.
 */
package co.cytero.videoapp.ui.activity.movie

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MovieActivityViewModelFactory(
    val arguments: Bundle
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for MovieActivityViewModel or any of its supertypes passes; any other class
        // throws.
        if (modelClass.isAssignableFrom(MovieActivityViewModel::class.java)) {
            return MovieActivityViewModel(
                MovieInfoFragment.getMovieExtra(arguments),
                MovieInfoFragment.getChannelExtra(arguments),
                MovieInfoFragment.getContentTypeExtra(arguments)
            ) as T
        } else {
            throw IllegalArgumentException("ViewModel class not supported")
        }
    }
}
