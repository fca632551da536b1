package co.cytero.tvapp

import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.ExoPlayerContainer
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
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    @Test
    fun aVideoCardPlaysTheServersMedia() = AppRun.startTv { screen ->
        val playback = AppRun.playOnTv(screen, "Harbour Lights")
        // ready on the server's media, and asked to play once prepared
        assertTrue(ready(fragment(playback)))
        println("TV player: ${AppRun.screenLines(playback)}")
    }

    @Test
    fun aPaidVideoOpensItsBundles() = AppRun.startTv { screen ->
        val playback = AppRun.playOnTv(screen, "Gold Rush Interview")
        val bundles = AppRun.nextStarted(playback)
        assertEquals(BundlesActivity::class.java.name, bundles?.component?.className)
    }

    private fun fragment(playback: VideoExampleActivity) =
        playback.supportFragmentManager.findFragmentByTag("VideoConsumption") as VideoConsumptionExampleFragment

    /** Waits until the player is READY and asked to play. */
    private fun ready(fragment: VideoConsumptionExampleFragment) =
        AppRun.playUntil { player(fragment)?.run { playbackState == Player.STATE_READY && playWhenReady } == true }

    @Test
    fun anItemThatNeedsAnAccountAsksAnAnonymousViewerToSignInByCode() = AppRun.startTv({
        it.replace("\"title\": \"Harbour Lights\",", "\"title\": \"Harbour Lights\", \"accessType\": \"requires login\",")
    }) { screen ->
        val playback = AppRun.playOnTv(screen, "Harbour Lights")
        var started: android.content.Intent? = null
        // the gate asks once the player has prepared the item (the player's thread runs on the clock)
        assertTrue(AppRun.playUntil { shadowOf(playback).nextStartedActivity?.also { started = it } != null })
        assertEquals(AuthByCodeActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun whenAnItemEndsTheNextOnePlays() = AppRun.startTv { screen ->
        // the news channel's queue, newest first: Harbour Lights, Gold Rush Interview (paid), Market Day, Storm Watch
        val fragment = fragment(AppRun.playOnTv(screen, "Market Day"))
        assertTrue(ready(fragment))
        val item = VideoConsumptionExampleFragment::class.java.getDeclaredField("mVideoItem").apply { isAccessible = true }
        fun title() = (item.get(fragment) as VideoItem).title
        assertEquals("Market Day", title())
        player(fragment)!!.run { seekTo(duration) }
        assertTrue("state ${player(fragment)?.playbackState}", AppRun.playUntil { title() != "Market Day" })
        assertEquals("Storm Watch", title())
        assertTrue(ready(fragment))
    }

    @Test
    fun aStreamsCaptionsAreTurnedOnInThePlayersSettings() = AppRun.startTv({
        it.replace("\"title\": \"Harbour Concert\",", "\"title\": \"Harbour Concert\", \"captions\": true,")
    }) { screen ->
        val playback = AppRun.playOnTv(screen, "Harbour Concert")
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
        var dialog: PlayerSettingsDialog? = null
        assertTrue(AppRun.idleUntil { playback.supportFragmentManager.fragments.filterIsInstance<PlayerSettingsDialog>().firstOrNull()?.also { dialog = it } != null })
        println("TV captions: ${AppRun.screenLines(playback)}")
        // the stream's captions track turns the captions on
        fun captionsOn() = player(fragment)!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
        assertFalse(captionsOn())
        val off = playback.getString(R.string.player_settings_closed_captions_off).uppercase()
        dialog!!.onGuidedActionClicked(dialog!!.actions.filterIsInstance<PlayerSettingsDialog.SettingsGuidedAction>().first { it.title != off })
        assertTrue(AppRun.playUntil { captionsOn() })
    }
}
