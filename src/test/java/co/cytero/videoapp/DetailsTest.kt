/*
 * Drives the app's details screen end to end through AppRun. The two catalogue tests start the
 * main activity, tap the first card of a channel shelf, and wait until the fragment in
 * R.id.fragment is a MovieInfoFragment that shows the expected title and lines. The resume test
 * first posts progress for the movie to the server over plain HTTP, using the session cookie its
 * login returns, and only then signs the app in. The link test starts the server itself and enters
 * through DeeplinkActivity instead of the main screen.
 */
package co.cytero.videoapp

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import co.cytero.videoapp.ui.activity.DeeplinkActivity
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * P11: a movie or series picked on the phone's discover screen opens its details over discover,
 * with the server's header, extras, and for a series its seasons and episodes; P2: a link to a
 * movie's page opens its details; B4: the account's progress, read back from the server, makes the
 * details offer to resume.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    /**
     * Reads AppRun.port once before any test in the class runs; the value itself is not used here.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** Taps the first card of the channel shelf [title] and returns the details screen it opens. */
    private fun openFirstOf(main: MainActivity, title: String, position: Int): MovieInfoFragment {
        // Clicks the first clickable view in the order AppRun.views lists the card's views, which
        // may be a child rather than the card itself; position is handed on to shelfCards
        // unchanged.
        AppRun.views(AppRun.shelfCards(main, title, position).getChildAt(0)).first { it.isClickable }.performClick()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is MovieInfoFragment })
        // The fragment is looked up again after the wait, and the cast throws if it has been
        // replaced in between.
        return main.supportFragmentManager.findFragmentById(R.id.fragment) as MovieInfoFragment
    }

    @Test
    fun aMovieShowsItsHeaderAndExtrasAndASeriesItsSeasonsAndEpisodes() = AppRun.startMain { main ->
        fun lines() = AppRun.screenLines(main)
        val movie = openFirstOf(main, "Cinema", 3)
        // The failure message is evaluated before idleUntil runs, so on failure it shows the
        // screen lines from before the wait.
        assertTrue(lines().toString(), AppRun.idleUntil {
            movie.requireView().findViewById<TextView>(R.id.title).text.toString() == "The Long Voyage" &&
                lines().any { it.contains("The Long Voyage: Trailer") }
        })
        // Back must empty R.id.fragment, so the series is opened from discover rather than over
        // the movie's details.
        main.onBackPressed()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) == null })

        val series = openFirstOf(main, "Shows", 4)
        assertTrue(lines().toString(), AppRun.idleUntil {
            series.requireView().findViewById<TextView>(R.id.title).text.toString() == "Garden Stories" &&
                lines().any { it.contains("Season 1") } && lines().any { it.contains("Spring Beds") }
        })
    }

    @Test
    fun theAccountsSavedProgressMakesTheDetailsOfferResumeWhichPlays() = AppRun.startMain { main ->
        // the demo account watched the movie for 90 s (saved on the server)
        fun call(path: String, body: String, cookie: String? = null) =
            (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                cookie?.let { setRequestProperty("Cookie", it) }
                doOutput = true
                // The request completes when the caller reads getHeaderField or responseCode from
                // the returned connection.
                outputStream.write(body.toByteArray())
            }
        // Only the cookie's name=value pair, the part before the first ';', is sent back; its
        // attributes are dropped.
        val demo = call("/v2/auth/login", """{"email": "demo@example.com", "password": "demo1234"}""")
            .getHeaderField("Set-Cookie").substringBefore(';')
        // Stores 90 s of progress for m-voyage on the demo site under that session before the app
        // signs in, so the details can only learn of it from the server.
        assertEquals(200, call("/v2/sites/demo/progress", """{"id": "m-voyage", "progress": 90}""", demo).responseCode)

        AppRun.signIn(main)
        val movie = openFirstOf(main, "Cinema", 3)
        val play = { movie.requireView().findViewById<TextView>(R.id.play_movie) }
        // The play button's label changes to the resume string only once the saved progress has
        // been read.
        assertTrue(AppRun.idleUntil { play().text.toString() == main.getString(R.string.resume) })
        play().performClick()
        assertEquals(PlaybackActivity::class.java.name, AppRun.nextStarted(main)?.component?.className)
    }

    @Test
    fun aLinkToAMoviesPageOpensItsDetails() {
        // The server is started here rather than through startMain, and it is stopped in finally
        // so that a failing assertion does not leave it running.
        val server = AppRun.startServer()
        try {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example.com/movie/m-voyage?channel=cinema"))
                .setClass(RuntimeEnvironment.getApplication(), DeeplinkActivity::class.java)
            // follow returns the activity that DeeplinkActivity goes on to start; if it is not the
            // main screen, the next check names it in its message.
            val main = AppRun.follow(AppRun.launch(link))
            assertTrue("$main", main is MainActivity)
            val fragments = (main as MainActivity).supportFragmentManager
            assertTrue(AppRun.idleUntil {
                (fragments.findFragmentById(R.id.fragment) as? MovieInfoFragment)?.view
                    ?.findViewById<TextView>(R.id.title)?.text?.toString() == "The Long Voyage"
            })
        } finally {
            server.stop()
        }
    }
}
