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

/**
 * P14: a video picked on the phone's discover screen opens the player, which gets its play URL
 * from the stand-in server and loads the media the server serves.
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

    @Test
    fun tappingAVideoPlaysItFromTheServer() {
        val server = AppRun.startServer()
        try {
            val welcome = AppRun.startPhone()
            welcome.findViewById<View>(R.id.skip).performClick()
            val main = AppRun.launch(AppRun.nextStarted(welcome)!!) as MainActivity
            // the News shelf (third) lists the channel's videos; its first is a free video
            val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
            assertTrue(AppRun.idleUntil { (shelves.adapter?.itemCount ?: 0) > 2 })
            shelves.scrollToPosition(2)
            fun news() = shelves.children.firstOrNull { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" }
                ?.findViewById<RecyclerView>(R.id.shelf_videos)
            assertTrue(AppRun.idleUntil { (news()?.childCount ?: 0) > 0 })
            views(news()!!.getChildAt(0)).first { it.isClickable }.performClick()

            val request = AppRun.nextStarted(main)!!
            assertEquals(PlaybackActivity::class.java.name, request.component?.className)
            val playback = AppRun.launch(request)
            val title = { playback.findViewById<TextView>(R.id.video_title)?.takeIf { it.isShown }?.text?.toString() }
            assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { !title().isNullOrBlank() })
            assertTrue(title(), title() in listOf("Harbour Lights", "Market Day", "Storm Watch"))
            // the player loads the server's media
            val player = playback.findViewById<PlayerView>(R.id.player_view)
            assertTrue("state ${player.player?.playbackState}", AppRun.idleUntil {
                player.player?.playbackState == Player.STATE_READY || player.player?.isPlaying == true
            })
        } finally {
            server.stop()
        }
    }
}
