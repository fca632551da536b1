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
import co.cytero.tvapp.ui.activity.BundlesActivity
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
 * media; a paid one opens its bundles (T14).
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
            val fragment = playback.supportFragmentManager.findFragmentByTag("VideoConsumption") as VideoConsumptionExampleFragment
            // ready on the server's media, and asked to play once prepared (the player's thread
            // waits on the clock, which stands still while the looper idles)
            assertTrue("state ${player(fragment)?.playbackState}", AppRun.idleUntil {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                player(fragment)?.run { playbackState == Player.STATE_READY && playWhenReady } == true
            })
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
}
