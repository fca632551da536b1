package co.cytero.tvapp

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import co.cytero.tvapp.models.Card
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.videoapp.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.powr.contentDetails.movieDetails.ui.TvMovieDetailsActivity
import tv.powr.contentDetails.seriesDetails.ui.TvSeriesDetailsActivity

/**
 * T4: a movie card on the TV browse screen opens its details screen (Compose), which shows the
 * server's data; play and an extra start the player. T5: a series card's details show its season
 * tabs and the selected season's episodes; play and an episode start the player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvDetailsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private fun <T> start(then: (Activity) -> T): T {
        // animations off, as the developer option does (Compose's endless spinner would ask for frames forever)
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        return AppRun.startTv(then = then)
    }

    /** Clicks the movie or series card titled [title] on the browse screen and opens the screen it asks for. */
    private fun open(screen: Activity, title: String): Activity =
        AppRun.openOnTv(screen) { it.title == title && it.type in listOf(Card.Type.MOVIE, Card.Type.SERIES) }

    /**
     * Lays the Compose content out first, as Compose's own test rule does: Robolectric never draws,
     * and Compose lays out a change that cannot resize its root (the episodes row that replaces the
     * season's spinner) in the next draw (it calls View.invalidate(), not requestLayout()).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(screen: Activity): List<SemanticsNode> =
        AppRun.views(screen.window.decorView).filterIsInstance<ViewRootForTest>().firstOrNull()
            ?.also { it.measureAndLayoutForTest() }
            ?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true).orEmpty()

    private fun texts(node: SemanticsNode) = node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }

    private fun texts(screen: Activity) = nodes(screen).flatMap { texts(it) }

    private fun press(screen: Activity, text: String) {
        nodes(screen).first { node -> texts(node).any { it.equals(text, ignoreCase = true) } && SemanticsActions.OnClick in node.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Clicks the control that shows [text] and returns the player intent it starts. */
    private fun click(screen: Activity, text: String): Intent {
        press(screen, text)
        val play = AppRun.nextStarted(screen)!!
        assertEquals(VideoExampleActivity::class.java.name, play.component!!.className)
        return play
    }

    @Test
    fun aMovieCardShowsTheServersMovieWhosePlayAndExtraStartThePlayer() = start { screen ->
        val details = open(screen, "The Long Voyage")
        assertEquals(TvMovieDetailsActivity::class.java, details.javaClass)
        assertTrue(AppRun.idleUntil { "The Long Voyage: Trailer" in texts(details) })
        println("TV movie details: ${texts(details)}")
        assertTrue(texts(details).toString(), texts(details).containsAll(listOf("The Long Voyage", "A ship, a storm and a crew far from home.")))

        val play = click(details, "Play")
        assertEquals("m-voyage", play.getStringExtra("videoUid"))
        assertEquals("cinema", play.getStringExtra("channelId"))
        assertEquals("m-voyage-trailer", click(details, "The Long Voyage: Trailer").getStringExtra("videoUid"))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television") // a TV's screen: 320 dp (the default) shows one episode card
    fun aSeriesCardShowsItsSeasonsAndTheirEpisodesWhosePlayStartsThePlayer() = start { screen ->
        val details = open(screen, "Garden Stories")
        assertEquals(TvSeriesDetailsActivity::class.java, details.javaClass)
        assertTrue(texts(details).toString(), AppRun.idleUntil { "Spring Beds" in texts(details) })
        assertTrue(texts(details).toString(), texts(details).containsAll(listOf("Garden Stories", "Season 1", "Season 2", "Summer Roses")))

        press(details, "Season 2")
        assertTrue(texts(details).toString(), AppRun.idleUntil { "Winter Frost" in texts(details) && "Spring Beds" !in texts(details) })
        assertEquals("s-garden", click(details, "Play").getStringExtra("videoUid"))
        assertEquals("s-garden-2-2", click(details, "Winter Frost").getStringExtra("videoUid"))
    }
}
