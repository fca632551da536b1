package co.cytero.tvapp

import android.app.Activity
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

/**
 * T1 and T2: the TV start from its launcher under the television UI mode, through the app's own
 * Dagger graph, against the stand-in back end: the splash initialises and opens the browse screen
 * (or the TV update screen); the browse headers, a category's rows and cards, a card opening its
 * item, the tutorial hint. T3: a card's guided context menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private fun <T> start(editCatalogue: (String) -> String = { it }, then: (Activity) -> T): T {
        val server = AppRun.startServer(editCatalogue)
        try {
            return then(AppRun.startTv())
        } finally {
            server.stop()
        }
    }

    private fun mainFragment(screen: Activity) =
        (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment

    private fun headers(main: MainFragment) = (0 until main.adapter.size()).map { (main.adapter.get(it) as Row).headerItem.name }

    /** The category page that [main] shows, once its channel rows have their cards. */
    private fun categoryPage(main: MainFragment): ChannelRowsFragment {
        var page: ChannelRowsFragment? = null
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<ChannelRowsFragment>().firstOrNull()
            page?.let { rows(it).values.drop(1).any { cards -> cards.isNotEmpty() } } == true
        })
        return page!!
    }

    /** Row title to the titles of its cards. */
    private fun rows(page: ChannelRowsFragment): Map<String, List<Card>> = (0 until page.adapter.size()).associate { i ->
        val row = page.adapter.get(i) as ListRow
        row.headerItem.name to (0 until row.adapter.size()).map { row.adapter.get(it) as Card }
    }

    @Test
    fun theSplashOpensTheBrowseScreen() = start { screen ->
        assertEquals(MainActivity::class.java, screen.javaClass)
        assertEquals("Settings", headers(mainFragment(screen)).last())
    }

    @Test
    fun aRequiredUpdateShowsTheTvUpdateScreenWithoutSkip() = start(AppRun.minAppVersions("android_tv", required = "9.0.0", recommended = "9.0.0")) { screen ->
        assertEquals(UpdateActivity::class.java, screen.javaClass)
        assertFalse(screen.findViewById<Button>(R.id.skip).isShown)
    }

    @Test
    fun aRecommendedUpdateCanBeSkippedToTheBrowseScreen() = start(AppRun.minAppVersions("android_tv", required = "1.0.0", recommended = "9.0.0")) { update ->
        assertEquals(UpdateActivity::class.java, update.javaClass)
        val skip = update.findViewById<Button>(R.id.skip)
        assertEquals(View.VISIBLE, skip.visibility)

        skip.performClick()

        assertTrue(AppRun.follow(update, quietMillis = 5_000) is MainActivity)
    }

    @Test
    fun aCategoryShowsItsFeaturedAndChannelRowsAndACardOpensItsItem() = start { screen ->
        val main = mainFragment(screen)
        println("TV headers: ${headers(main)}")
        val page = categoryPage(main)
        val rows = rows(page)
        println("TV rows: ${rows.mapValues { (_, cards) -> cards.map { it.title } }}")
        assertEquals("Featured", rows.keys.first())
        assertTrue(rows.getValue("News").any { it.title == "Harbour Lights" })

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
    fun theTutorialHintShowsOncePerUser() = start { screen ->
        fun hintAfterEnteringTheRows(main: MainFragment): View {
            categoryPage(main)
            main.startHeadersTransition(false)
            AppRun.idleUntil(2_000) { false }
            return main.requireView().findViewById(R.id.tutorial_notification)
        }

        val hint = hintAfterEnteringTheRows(mainFragment(screen))
        assertEquals(View.VISIBLE, hint.visibility)
        // shown for ten seconds, then marked as seen
        assertTrue(AppRun.idleUntil(15_000) { hint.visibility != View.VISIBLE })
        assertTrue(Session.getInstance().wasTutorialNotificationShown())

        val again = AppRun.launch(android.content.Intent(screen, MainActivity::class.java))
        assertEquals(View.GONE, hintAfterEnteringTheRows(mainFragment(again)).visibility)
    }

    /** The card view showing [title] on [page]. */
    private fun cardView(page: ChannelRowsFragment, title: String): View {
        fun find(view: View): View? = when {
            view.isLongClickable && view.findViewById<TextView>(R.id.title)?.text?.toString() == title -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var card: View? = null
        assertTrue(AppRun.idleUntil { find(page.requireView()).also { card = it } != null })
        return card!!
    }

    /** The guided context menu that [screen] shows, once it lists its actions. */
    private fun contextMenu(screen: Activity): ContextMenuGuidedFragment {
        var menu: ContextMenuGuidedFragment? = null
        assertTrue(AppRun.idleUntil {
            menu = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment((screen as FragmentActivity).supportFragmentManager) as? ContextMenuGuidedFragment
            menu?.actions?.isNotEmpty() == true
        })
        return menu!!
    }

    private fun choose(menu: ContextMenuGuidedFragment, title: String) =
        menu.onGuidedActionClicked(menu.actions.first { it.title == title })

    @Test
    fun aLongPressOnACardOpensTheContextMenuWhosePlayStartsTheVideo() = start { screen ->
        val page = categoryPage(mainFragment(screen))
        cardView(page, "Harbour Lights").performLongClick()

        val menu = contextMenu(screen)
        assertEquals(listOf("Play", "Add to watch later", "Close"), menu.actions.map { it.title.toString() })
        choose(menu, "Play")
        val play = AppRun.nextStarted(screen)!!
        assertEquals(VideoExampleActivity::class.java.name, play.component!!.className)
        assertEquals("v-harbour", play.getStringExtra("videoUid"))
        assertTrue(AppRun.idleUntil { GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment((screen as FragmentActivity).supportFragmentManager) == null })
    }

    @Test
    fun theContextMenuOpensMovieDetailsAndAsksAnonymousViewersToSignInForWatchLater() = start { screen ->
        val page = categoryPage(mainFragment(screen))
        cardView(page, "The Long Voyage").performLongClick()
        choose(contextMenu(screen), "Details")
        assertEquals(TvMovieDetailsActivity::class.java.name, AppRun.nextStarted(screen)!!.component!!.className)

        cardView(page, "Harbour Lights").performLongClick()
        choose(contextMenu(screen), "Add to watch later")
        assertEquals(AuthByCodeActivity::class.java.name, AppRun.nextStarted(screen)!!.component!!.className)
    }
}
