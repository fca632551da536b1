package co.cytero.videoapp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * P11: a movie or series picked on the phone's discover screen opens its details over discover,
 * with the server's header, extras, and for a series its seasons and episodes.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    /** Taps the first card of the channel shelf [title] and returns the details screen it opens. */
    private fun openFirstOf(main: MainActivity, title: String, position: Int): MovieInfoFragment {
        val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
        assertTrue(AppRun.idleUntil { (shelves.adapter?.itemCount ?: 0) > position })
        shelves.scrollToPosition(position)
        fun cards() = shelves.children.firstOrNull { it.findViewById<TextView>(R.id.shelf_title)?.text == title }
            ?.findViewById<RecyclerView>(R.id.shelf_videos)
        assertTrue(AppRun.idleUntil { (cards()?.childCount ?: 0) > 0 })
        views(cards()!!.getChildAt(0)).first { it.isClickable }.performClick()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is MovieInfoFragment })
        return main.supportFragmentManager.findFragmentById(R.id.fragment) as MovieInfoFragment
    }

    @Test
    fun aMovieShowsItsHeaderAndExtrasAndASeriesItsSeasonsAndEpisodes() = AppRun.startMain { main ->
        fun lines() = AppRun.screenLines(main)
        val movie = openFirstOf(main, "Cinema", 3)
        assertTrue(lines().toString(), AppRun.idleUntil {
            movie.requireView().findViewById<TextView>(R.id.title).text.toString() == "The Long Voyage" &&
                lines().any { it.contains("The Long Voyage: Trailer") }
        })
        main.onBackPressed()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) == null })

        val series = openFirstOf(main, "Shows", 4)
        assertTrue(lines().toString(), AppRun.idleUntil {
            series.requireView().findViewById<TextView>(R.id.title).text.toString() == "Garden Stories" &&
                lines().any { it.contains("Season 1") } && lines().any { it.contains("Spring Beds") }
        })
    }
}
