package co.cytero.videoapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.powr.subscription.ui.SubscriptionsActivity

/**
 * P14: a video picked on the phone's discover screen opens the player, which gets its play URL
 * from the stand-in server and loads the media the server serves; P12: its settings open the
 * video's info sheet; P15: they save the video for later, share its link and choose a quality.
 * A paid video opens the bundles that sell it.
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

    /**
     * Taps a video of the News shelf on the main screen (the first, a free video, or the one titled
     * [title]) and returns the player it opens.
     */
    private fun playFromNews(main: MainActivity, title: String? = null): android.app.Activity {
        // the News shelf (third) lists the channel's videos
        val list = AppRun.shelfCards(main, "News", 2)
        val card = if (title == null) list.getChildAt(0) else (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            list.children.firstOrNull { card -> AppRun.views(card).any { (it as? TextView)?.text?.toString() == title } }
        }
        AppRun.views(card).first { it.isClickable }.performClick()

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

    @Test
    fun thePlayersSettingsSaveTheVideoForLaterOnTheServerAndShareItsLink() = AppRun.startMain { main ->
        AppRun.signIn(main)
        val playback = playFromNews(main)
        assertTrue(AppRun.idleUntil { !playback.findViewById<TextView>(R.id.video_title)?.text.isNullOrBlank() })
        playback.findViewById<View>(R.id.more_action).performClick()
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val settings = ShadowDialog.getLatestDialog()
        assertTrue(AppRun.idleUntil { settings.findViewById<View>(R.id.watch_later).isShown })
        settings.findViewById<View>(R.id.watch_later).performClick()
        // the save is a POST to the account's watch-later list
        val saved = { URL("http://localhost:${AppRun.port}/stub/requests?prefix=/v2/sites/demo/watch-later&method=POST").readText() }
        assertTrue(AppRun.idleUntil { saved() != "[]" })

        settings.findViewById<View>(R.id.share).performClick()
        val share = AppRun.nextStarted(playback)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.toString(), share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("http"))
    }

    @Test
    fun aPaidVideoOpensTheBundlesThatSellIt() = AppRun.startMain { main ->
        val playback = playFromNews(main, "Gold Rush Interview")
        val request = AppRun.nextStarted(playback)!!
        assertEquals(SubscriptionsActivity::class.java.name, request.component?.className)
    }

    @Test
    fun aQualityChosenInThePlayersSettingsBecomesTheirQuality() = AppRun.startMain { main ->
        val playback = playFromNews(main)
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.idleUntil { player.player?.playbackState == Player.STATE_READY })
        playback.findViewById<View>(R.id.more_action).performClick()
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.video_quality).performClick()
        fun choices() = ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.radio_group)
            ?.children?.map { it as RadioButton }?.toList().orEmpty()
        assertTrue(AppRun.idleUntil { choices().size > 1 })
        val choice = choices().first { !it.isChecked }
        val title = choice.text.toString()
        choice.performClick()
        // the settings show again, with the choice as their quality
        assertTrue(title, AppRun.idleUntil {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.video_quality_subtitle)?.text?.toString() == title
        })
    }
}
