package co.cytero.tvapp

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.ExoPlayerContainer
import co.cytero.tvapp.models.Card
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.core.api.model.VideoItem
import co.cytero.common.playback.tv.TVPlaybackManager
import co.cytero.tvapp.ui.PlayerSettingsDialog
import co.cytero.tvapp.ui.VideoPlayerGlue
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import com.google.android.exoplayer2.Player
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * T6: a video card on the TV browse screen opens the leanback player, which loads the server's
 * media; a paid one opens its bundles (T14); one that needs an account asks an anonymous viewer to sign in
 * by code; when an item ends the next one plays; a stream's captions open the player's settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvPlaybackTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** The ExoPlayer that [fragment]'s playback manager plays on, once it has one. */
    private fun player(fragment: VideoConsumptionExampleFragment): Player? {
        val manager = VideoConsumptionExampleFragment::class.java.getDeclaredField("mPlaybackManager")
            .apply { isAccessible = true }.get(fragment) ?: return null
        val container = CommonPlaybackManager::class.java.getDeclaredField("playerContainer")
            .apply { isAccessible = true }.get(manager)
        return ExoPlayerContainer::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(container) as Player
    }

    /** Clicks the browse card titled [title] on the TV main screen and opens the player it starts. */
    private fun play(title: String): VideoExampleActivity {
        val screen = AppRun.startTv() as FragmentActivity
        val main = screen.supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        var page: ChannelRowsFragment? = null
        var card: Card? = null
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<ChannelRowsFragment>().firstOrNull()
            card = page?.let { p -> (0 until p.adapter.size()).map { (p.adapter.get(it) as ListRow).adapter }
                .flatMap { a -> (0 until a.size()).map { a.get(it) as Card } }.firstOrNull { it.title == title } }
            card != null
        })
        page!!.onItemViewClickedListener.onItemClicked(null, card, null, null)
        return AppRun.launch(AppRun.nextStarted(screen)!!) as VideoExampleActivity
    }

    @Test
    fun aVideoCardPlaysTheServersMedia() {
        val server = AppRun.startServer()
        try {
            val playback = play("Harbour Lights")
            // ready on the server's media, and asked to play once prepared
            assertTrue(ready(fragment(playback)))
            println("TV player: ${AppRun.screenLines(playback)}")
        } finally {
            server.stop()
        }
    }

    @Test
    fun aPaidVideoOpensItsBundles() {
        val server = AppRun.startServer()
        try {
            val playback = play("Gold Rush Interview")
            val bundles = AppRun.nextStarted(playback)
            assertEquals(BundlesActivity::class.java.name, bundles?.component?.className)
        } finally {
            server.stop()
        }
    }

    private fun fragment(playback: VideoExampleActivity) =
        playback.supportFragmentManager.findFragmentByTag("VideoConsumption") as VideoConsumptionExampleFragment

    /** Waits for [done] with the clock running: the player's thread waits on it, and it stands still while the looper idles. */
    private fun runUntil(done: () -> Boolean) = AppRun.idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /** Waits until the player is READY and asked to play. */
    private fun ready(fragment: VideoConsumptionExampleFragment) =
        runUntil { player(fragment)?.run { playbackState == Player.STATE_READY && playWhenReady } == true }

    @Test
    fun anItemThatNeedsAnAccountAsksAnAnonymousViewerToSignInByCode() {
        val server = AppRun.startServer {
            it.replace("\"title\": \"Harbour Lights\",", "\"title\": \"Harbour Lights\", \"accessType\": \"requires login\",")
        }
        try {
            val playback = play("Harbour Lights")
            var started: android.content.Intent? = null
            // the gate asks once the player has prepared the item (the player's thread runs on the clock)
            assertTrue(runUntil { shadowOf(playback).nextStartedActivity?.also { started = it } != null })
            assertEquals(AuthByCodeActivity::class.java.name, started?.component?.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun whenAnItemEndsTheNextOnePlays() {
        val server = AppRun.startServer()
        try {
            // the news channel's queue, newest first: Harbour Lights, Gold Rush Interview (paid), Market Day, Storm Watch
            val fragment = fragment(play("Market Day"))
            assertTrue(ready(fragment))
            val item = VideoConsumptionExampleFragment::class.java.getDeclaredField("mVideoItem").apply { isAccessible = true }
            fun title() = (item.get(fragment) as VideoItem).title
            assertEquals("Market Day", title())
            player(fragment)!!.run { seekTo(duration) }
            assertTrue("state ${player(fragment)?.playbackState}", runUntil { title() != "Market Day" })
            assertEquals("Storm Watch", title())
            assertTrue(ready(fragment))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aStreamsCaptionsOpenThePlayersSettings() {
        val server = AppRun.startServer {
            it.replace("\"title\": \"Harbour Concert\",", "\"title\": \"Harbour Concert\", \"captions\": true,")
        }
        try {
            val playback = play("Harbour Concert")
            val fragment = fragment(playback)
            assertTrue(ready(fragment))
            val manager = VideoConsumptionExampleFragment::class.java.getDeclaredField("mPlaybackManager")
                .apply { isAccessible = true }.get(fragment)
            val glue = TVPlaybackManager::class.java.getDeclaredField("mediaPlayerGlue")
                .apply { isAccessible = true }.get(manager) as VideoPlayerGlue
            val actions = VideoPlayerGlue::class.java.getDeclaredField("secondaryActions").apply { isAccessible = true }
            fun captions() = (actions.get(glue) as ArrayObjectAdapter?)?.let { a ->
                (0 until a.size()).map { a.get(it) }.filterIsInstance<PlaybackControlsRow.ClosedCaptioningAction>().firstOrNull() }
            assertTrue("actions ${actions.get(glue)}", AppRun.idleUntil { captions() != null })
            glue.onActionClicked(captions()!!)
            assertTrue(AppRun.idleUntil { playback.supportFragmentManager.fragments.any { it is PlayerSettingsDialog } })
            println("TV captions: ${AppRun.screenLines(playback)}")
        } finally {
            server.stop()
        }
    }
}
