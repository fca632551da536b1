package co.cytero.tvapp

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.VerticalGridView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.closedCaptionSettingsDialog.ClosedCaptionSettingsDialog
import co.cytero.tvapp.ui.fragment.EpgFragment
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * T8: the TV guide, opened from its header on the browse screen, lists the server's channels and
 * programmes and previews the first channel in its player; a click on another channel previews
 * that one and a double press on it turns the layout fullscreen; a long press on the player opens
 * the captions dialog, whose choice turns the stream's captions on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvGuideTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    // Demo One's programmes (30 and 60 minutes) repeat every 90 minutes from the epoch
    private fun demoOneOnNow() =
        if (Math.floorMod(System.currentTimeMillis(), 90 * 60_000L) < 30 * 60_000L) "Morning Report" else "City Talk"

    @Test
    fun theGuideListsAndPreviewsTheServersChannels() = AppRun.startTv { tv ->
        val screen = tv as FragmentActivity
        val main = screen.supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        main.setSelectedPosition((0 until main.adapter.size()).first { main.adapter.get(it) is MainFragment.EpgRow })
        var guide: EpgFragment? = null
        assertTrue(AppRun.idleUntil {
            guide = main.childFragmentManager.fragments.filterIsInstance<EpgFragment>().firstOrNull { it.view != null }
            guide != null
        })
        val view = guide!!.requireView()
        fun lines() = AppRun.screenLines(screen)
        assertTrue(lines().toString(), AppRun.idleUntil {
            lines().let { l -> l.any { it.endsWith(": ${demoOneOnNow()}") } && l.any { it.endsWith(": Quiz Hour") || it.endsWith(": Short Films") } }
        })
        println("TV guide: ${lines()}")

        // the first channel plays in the preview player (a live stream: the player needs the clock to run)
        val playerView = view.findViewById<PlayerView>(R.id.player)
        fun state() = playerView.player?.run { "$playbackState ${currentMediaItem?.localConfiguration?.uri}" }
        fun playing(channel: String) = AppRun.playUntil {
            playerView.player?.run {
                playbackState == Player.STATE_READY && currentMediaItem?.localConfiguration?.uri.toString().contains("/media/live/$channel/")
            } == true
        }
        assertTrue(state(), playing("lc-one"))

        // a click on Demo Two previews it
        val grid = view.findViewById<VerticalGridView>(R.id.channels)
        val two = grid.children.first { row -> AppRun.views(row).any { (it as? TextView)?.text?.toString() in listOf("Quiz Hour", "Short Films") } }
        two.requestFocus()
        two.performClick()
        assertTrue(state(), playing("lc-two"))

        // a double press on the playing channel turns the layout to its fullscreen state (frames drawn as a display would)
        val motion = view.findViewById<MotionLayout>(R.id.epg_root)
        assertTrue(motion.targetPosition == 0f)
        val now = SystemClock.uptimeMillis()
        listOf(now, now + 200).forEach { grid.dispatchKeyEvent(KeyEvent(it, it, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0)) }
        assertTrue(AppRun.idleUntil { motion.targetPosition == 1f })
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888))
        val drawn = AppRun.idleUntil(5_000) { motion.draw(frame); motion.progress == 1f }
        println("TV guide fullscreen: progress ${motion.progress} drawn $drawn strip ${view.findViewById<View>(R.id.fullscreen_container).isShown}")

        // a long press on the player opens the captions dialog; the stream's captions turn them on
        fun captionsOn() = playerView.player!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
        assertFalse(captionsOn())
        view.findViewById<View>(R.id.player_container).performLongClick()
        var dialog: ClosedCaptionSettingsDialog? = null
        fun choices() = dialog?.actions.orEmpty().filterIsInstance<ClosedCaptionSettingsDialog.SettingsGuidedAction>()
        assertTrue(AppRun.idleUntil {
            dialog = screen.supportFragmentManager.fragments.filterIsInstance<ClosedCaptionSettingsDialog>().firstOrNull()
            choices().any { it.value.item.closedCaption.type is CaptionsSettingStorage.CaptionsType.User }
        })
        println("TV captions dialog: ${dialog!!.actions.map { it.title }}")
        dialog!!.onGuidedActionClicked(choices().first { it.value.item.closedCaption.type is CaptionsSettingStorage.CaptionsType.User })
        assertTrue(AppRun.idleUntil { captionsOn() })
    }
}
