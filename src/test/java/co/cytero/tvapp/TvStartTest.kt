/*
 * Starts the television build from its launcher through AppRun, against the local server, and
 * checks the first screens. The splash ends on the browse screen or, when the server's minimum
 * versions demand it, on the TV update screen. A category's rows and cards open their items, the
 * tutorial hint shows once, and a long press on a card opens a guided context menu. Helpers find
 * the browse fragment, read headers and cards from leanback adapters, locate a card's view by its
 * title and wait for the menu. The continue watching test also calls the server over HTTP to log
 * in, record progress and read the row back.
 */
package co.cytero.tvapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row
import co.cytero.tvapp.models.Card
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.contextmenu.ContextMenuGuidedFragment
import androidx.leanback.app.GuidedStepSupportFragment
import android.view.ViewGroup
import android.widget.TextView
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity
import tv.powr.forceUpdate.tv.ui.UpdateActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * T1 and T2: the TV start from its launcher under the television UI mode, through the app's own
 * Dagger graph, against the stand-in back end: the splash initialises and opens the browse screen
 * (or the TV update screen); the browse headers, a category's rows and cards, a card opening its
 * item, the tutorial hint. T3: a card's guided context menu (play, details, watch later; resume and
 * remove in a signed-in viewer's continue watching row).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvStartTest {

    /**
     * AppRun.port is read before any test, so AppRun's server setup is done before the app starts.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /**
     * The browse fragment sits in frame_container; the casts fail if the activity is not a
     * FragmentActivity or holds another fragment there.
     */
    private fun mainFragment(screen: Activity) =
        (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment

    /**
     * Every entry of the browse adapter is cast to Row, so any other kind of entry would throw.
     */
    private fun headers(main: MainFragment) = (0 until main.adapter.size()).map { (main.adapter.get(it) as Row).headerItem.name }

    /** The category page that [main] shows, once its channel rows have their cards. */
    private fun categoryPage(main: MainFragment): ChannelRowsFragment {
        var page: ChannelRowsFragment? = null
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<ChannelRowsFragment>().firstOrNull()
            // Row 0 is skipped, so a filled first row on its own does not count as the page being
            // loaded; a later row must have a card.
            page?.let { rows(it).values.drop(1).any { cards -> cards.isNotEmpty() } } == true
        })
        return page!!
    }

    /** Row title to the titles of its cards. */
    private fun rows(page: ChannelRowsFragment): Map<String, List<Card>> = (0 until page.adapter.size()).associate { i ->
        val row = page.adapter.get(i) as ListRow
        // associate keeps the last row when two rows share a header name, and the map keeps the
        // adapter's order.
        row.headerItem.name to (0 until row.adapter.size()).map { row.adapter.get(it) as Card }
    }

    @Test
    fun theSplashOpensTheBrowseScreen() = AppRun.startTv { screen ->
        assertEquals(MainActivity::class.java, screen.javaClass)
        // Settings must be the last header, which TvLibraryTest relies on to open the settings
        // page.
        assertEquals("Settings", headers(mainFragment(screen)).last())
    }

    /**
     * The test expects a required 9.0.0 to be above the app's own version, so the update cannot be
     * skipped.
     */
    @Test
    fun aRequiredUpdateShowsTheTvUpdateScreenWithoutSkip() = AppRun.startTv(AppRun.minAppVersions("android_tv", required = "9.0.0", recommended = "9.0.0")) { screen ->
        assertEquals(UpdateActivity::class.java, screen.javaClass)
        // isShown is false when the button or any of its ancestors is not visible, so this holds
        // however the skip is hidden.
        assertFalse(screen.findViewById<Button>(R.id.skip).isShown)
    }

    /**
     * Required 1.0.0 with recommended 9.0.0: the app meets the minimum but not the recommendation,
     * so the update screen appears and offers skip.
     */
    @Test
    fun aRecommendedUpdateCanBeSkippedToTheBrowseScreen() = AppRun.startTv(AppRun.minAppVersions("android_tv", required = "1.0.0", recommended = "9.0.0")) { update ->
        assertEquals(UpdateActivity::class.java, update.javaClass)
        val skip = update.findViewById<Button>(R.id.skip)
        assertEquals(View.VISIBLE, skip.visibility)

        skip.performClick()

        // follow is given a 5 000 ms quiet period to reach the screen that skip leads to, which
        // must be the browse activity.
        assertTrue(AppRun.follow(update, quietMillis = 5_000) is MainActivity)
    }

    @Test
    fun aCategoryShowsItsFeaturedAndChannelRowsAndACardOpensItsItem() = AppRun.startTv { screen ->
        val main = mainFragment(screen)
        println("TV headers: ${headers(main)}")
        val page = categoryPage(main)
        val rows = rows(page)
        println("TV rows: ${rows.mapValues { (_, cards) -> cards.map { it.title } }}")
        // Because the map keeps adapter order, the first key is the first row's header.
        assertEquals("Featured", rows.keys.first())
        assertTrue(rows.getValue("News").any { it.title == "Harbour Lights" })

        // The featured movie card must open movie details, while a news video card opens the
        // player with the video's uid.
        val movie = rows.getValue("Featured").first { it.type == Card.Type.MOVIE_FEATURED }
        page.onItemViewClickedListener.onItemClicked(null, movie, null, null)
        assertEquals(TvMovieDetailsActivity::class.java.name, AppRun.nextStarted(screen)!!.component!!.className)

        val video = rows.getValue("News").first { it.title == "Harbour Lights" }
        page.onItemViewClickedListener.onItemClicked(null, video, null, null)
        val play = AppRun.nextStarted(screen)!!
        assertEquals(VideoExampleActivity::class.java.name, play.component!!.className)
        assertEquals("v-harbour", play.getStringExtra("videoUid"))
    }

    @Test
    fun theTutorialHintShowsOncePerUser() = AppRun.startTv { screen ->
        fun hintAfterEnteringTheRows(main: MainFragment): View {
            categoryPage(main)
            // The headers are hidden so that focus moves into the rows; the two-second idle
            // returns false on every poll, so the whole span elapses before the hint is read.
            main.startHeadersTransition(false)
            AppRun.idleUntil(2_000) { false }
            return main.requireView().findViewById(R.id.tutorial_notification)
        }

        val hint = hintAfterEnteringTheRows(mainFragment(screen))
        assertEquals(View.VISIBLE, hint.visibility)
        // shown for ten seconds, then marked as seen
        assertTrue(AppRun.idleUntil(15_000) { hint.visibility != View.VISIBLE })
        // The session flag is what keeps the hint hidden on later launches.
        assertTrue(Session.getInstance().wasTutorialNotificationShown())

        // A new MainActivity in the same process shares the Session instance, so the hint stays
        // gone.
        val again = AppRun.launch(android.content.Intent(screen, MainActivity::class.java))
        assertEquals(View.GONE, hintAfterEnteringTheRows(mainFragment(again)).visibility)
    }

    /** The card view showing [title] on [page]. */
    private fun cardView(page: ChannelRowsFragment, title: String): View {
        // A depth-first search for the first long-clickable view whose title child shows title;
        // requiring long-clickability keeps matches to views that accept a long press.
        fun find(view: View): View? = when {
            view.isLongClickable && view.findViewById<TextView>(R.id.title)?.text?.toString() == title -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var card: View? = null
        // Cards bind asynchronously, so the search is repeated until one is found.
        assertTrue(AppRun.idleUntil { find(page.requireView()).also { card = it } != null })
        return card!!
    }

    /** The guided context menu that [screen] shows, once it lists its actions. */
    private fun contextMenu(screen: Activity): ContextMenuGuidedFragment {
        var menu: ContextMenuGuidedFragment? = null
        assertTrue(AppRun.idleUntil {
            // The guided step on top of the activity's fragment manager counts only if it is a
            // ContextMenuGuidedFragment; anything else counts as absent.
            menu = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment((screen as FragmentActivity).supportFragmentManager) as? ContextMenuGuidedFragment
            menu?.actions?.isNotEmpty() == true
        })
        return menu!!
    }

    /**
     * first throws, and so fails the test, when no action has exactly this title.
     */
    private fun choose(menu: ContextMenuGuidedFragment, title: String) =
        menu.onGuidedActionClicked(menu.actions.first { it.title == title })

    @Test
    fun aLongPressOnACardOpensTheContextMenuWhosePlayStartsTheVideo() = AppRun.startTv { screen ->
        val page = categoryPage(mainFragment(screen))
        cardView(page, "Harbour Lights").performLongClick()

        val menu = contextMenu(screen)
        // An anonymous viewer's menu for a video card has exactly these three actions, in this
        // order.
        assertEquals(listOf("Play", "Add to watch later", "Close"), menu.actions.map { it.title.toString() })
        choose(menu, "Play")
        val play = AppRun.nextStarted(screen)!!
        assertEquals(VideoExampleActivity::class.java.name, play.component!!.className)
        assertEquals("v-harbour", play.getStringExtra("videoUid"))
        // Choosing Play also dismisses the menu, so no guided step remains.
        assertTrue(AppRun.idleUntil { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment((screen as FragmentActivity).supportFragmentManager) == null })
    }

    @Test
    fun theContextMenuOpensMovieDetailsAndAsksAnonymousViewersToSignInForWatchLater() = AppRun.startTv { screen ->
        val page = categoryPage(mainFragment(screen))
        cardView(page, "The Long Voyage").performLongClick()
        // The Long Voyage is a movie card, and its menu offers Details.
        choose(contextMenu(screen), "Details")
        assertEquals(TvMovieDetailsActivity::class.java.name, AppRun.nextStarted(screen)!!.component!!.className)

        cardView(page, "Harbour Lights").performLongClick()
        choose(contextMenu(screen), "Add to watch later")
        // For an anonymous viewer, watch later opens sign-in by code instead.
        assertEquals(AuthByCodeActivity::class.java.name, AppRun.nextStarted(screen)!!.component!!.className)
    }

    /** A call to the stand-in back end, with the session [cookie] if given. */
    private fun call(path: String, method: String = "GET", body: String? = null, cookie: String? = null) =
        (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            cookie?.let { setRequestProperty("Cookie", it) }
            // Writing a body opens the output stream and switches the request to send output;
            // without a body, the request goes out when the caller first reads the response.
            body?.let { doOutput = true; outputStream.write(it.toByteArray()) }
        }

    /** Signs the demo account in on the sign-in by code screen that [request] opens. */
    private fun signIn(request: Intent) {
        // Robolectric only records the intent, so the screen is launched by hand, and it must be
        // sign-in by code.
        val signIn = AppRun.launch(request)
        assertEquals(AuthByCodeActivity::class.java, signIn.javaClass)
        val code = signIn.findViewById<TextView>(R.id.tvActivationCode)
        assertTrue(AppRun.idleUntil { code.text.isNotEmpty() })
        // Posting the shown code with the demo email signs that account in; the screen is expected
        // to finish once it notices.
        assertEquals(200, call("/stub/codes/${code.text}/enter?email=demo@example.com", "POST").responseCode)
        assertTrue(AppRun.idleUntil { signIn.isFinishing })
    }

    /** A catalogue edit: the home category starts with the viewer's continue watching row. */
    private val continueWatchingRow: (String) -> String = {
        it.replace("\"channels\": [\n", "\"channels\": [\n{\"channelId\": \"continue\", \"name\": \"Continue\", \"type\": \"continue\", \"contentType\": \"any\"},\n")
            .replace("{\"id\": \"home\", \"channels\": [", "{\"id\": \"home\", \"channels\": [\"continue\", ")
    }

    // a device has its id (Robolectric leaves it unset): sign in by code asks with it
    @Test
    fun aSignedInViewersContinueWatchingCardResumesAndIsRemovedFromTheContextMenu() = AppRun.startTv(continueWatchingRow, deviceId = "tv-device-1") { screen ->
        // the demo account watched an episode for 90 s
        val demo = call("/v2/auth/login", "POST", """{"email": "demo@example.com", "password": "demo1234"}""")
            .getHeaderField("Set-Cookie").substringBefore(';')
        // The cookie is the Set-Cookie value up to its first ';'. Posting 90 s of progress on
        // s-garden-1-1 with it gives the continue watching row an item once the viewer signs in.
        assertEquals(200, call("/v2/sites/demo/progress", "POST", """{"id": "s-garden-1-1", "progress": 90}""", demo).responseCode)

        // signed in (asked for by watch later), the viewer starts the app again
        cardView(categoryPage(mainFragment(screen)), "Harbour Lights").performLongClick()
        choose(contextMenu(screen), "Add to watch later")
        signIn(AppRun.nextStarted(screen)!!)
        // The first browse screen is torn down and a fresh one is started, so the home category
        // loads again for the signed-in viewer.
        AppRun.controllers.getValue(screen).pause().stop().destroy()
        val main = AppRun.startTv()
        val page = categoryPage(mainFragment(main))
        // The row is read as Continue watching, although the channel added by the edit is named
        // Continue; orEmpty lets the wait run before the row exists.
        assertTrue(AppRun.idleUntil { rows(page)["Continue watching"].orEmpty().any { it.title == "Spring Beds" } })

        cardView(page, "Spring Beds").performLongClick()
        val menu = contextMenu(main)
        // A continue watching card's menu puts Resume and Remove ahead of watch later, and it has
        // no Play.
        assertEquals(listOf("Resume", "Remove from continue watching", "Add to watch later", "Close"), menu.actions.map { it.title.toString() })
        choose(menu, "Resume")
        val play = AppRun.nextStarted(main)!!
        assertEquals(VideoExampleActivity::class.java.name, play.component!!.className)
        assertEquals("s-garden-1-1", play.getStringExtra("videoUid"))

        cardView(page, "Spring Beds").performLongClick()
        choose(contextMenu(main), "Remove from continue watching")
        // Removal must empty the row on screen and also drop the episode from the server's
        // continue watching list for the demo cookie.
        assertTrue(AppRun.idleUntil { rows(page).getValue("Continue watching").isEmpty() })
        assertFalse(call("/v2/sites/demo/continue-watching", cookie = demo).inputStream.reader().readText().contains("s-garden-1-1"))
    }
}
