package co.cytero.videoapp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * P14: a video picked on the phone's discover screen opens the player, which gets its play URL
 * from the stand-in server and loads the media the server serves; P12: its settings open the
 * video's info sheet.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    /** Taps the first video of the News shelf (a free video) on the main screen and returns the player it opens. */
    private fun playFromNews(main: MainActivity): android.app.Activity {
        // the News shelf (third) lists the channel's videos
        val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
        assertTrue(AppRun.idleUntil { (shelves.adapter?.itemCount ?: 0) > 2 })
        shelves.scrollToPosition(2)
        fun news() = shelves.children.firstOrNull { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" }
            ?.findViewById<RecyclerView>(R.id.shelf_videos)
        assertTrue(AppRun.idleUntil { (news()?.childCount ?: 0) > 0 })
        views(news()!!.getChildAt(0)).first { it.isClickable }.performClick()

        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
        return AppRun.launch(request)
    }

    @Test
    fun tappingAVideoPlaysItFromTheServer() = AppRun.startMain { main ->
        val playback = playFromNews(main)
        val title = { playback.findViewById<TextView>(R.id.video_title)?.takeIf { it.isShown }?.text?.toString() }
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { !title().isNullOrBlank() })
        assertTrue(title(), title() in listOf("Harbour Lights", "Market Day", "Storm Watch"))
        // the player loads the server's media
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue("state ${player.player?.playbackState}", AppRun.idleUntil {
            player.player?.playbackState == Player.STATE_READY || player.player?.isPlaying == true
        })
    }

    @Test
    fun thePlayersSettingsOpenTheVideosInfoSheet() = AppRun.startMain { main ->
        val playback = playFromNews(main)
        val title = { playback.findViewById<TextView>(R.id.video_title)?.text?.toString() }
        assertTrue(AppRun.idleUntil { !title().isNullOrBlank() })
        playback.findViewById<View>(R.id.more_action).performClick()
        val settings = AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(settings)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.info).performClick()

        val request = AppRun.nextStarted(playback)!!
        assertEquals(InfoActivity::class.java.name, request.component?.className)
        val info = AppRun.launch(request)
        val name = { info.findViewById<TextView>(R.id.name)?.text?.toString() }
        assertTrue(AppRun.screenLines(info).toString(), AppRun.idleUntil { name() == title() })
        assertTrue(AppRun.screenLines(info).toString(), info.findViewById<TextView>(R.id.description).text.isNotBlank())
    }
}
