package co.cytero.videoapp

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.powr.subscription.ui.SubscriptionsActivity
import tv.powr.videoplayer.impl.local.service.PowrMediaSessionService

/**
 * P14: a video picked on the phone's discover screen opens the player, which gets its play URL
 * from the stand-in server and loads the media the server serves; P12: its settings open the
 * video's info sheet; P15: they save the video for later, share its link and choose a quality.
 * A paid video opens the bundles that sell it; when an episode ends, the
 * next one plays. B2: with background playback on, the hidden app plays on under the media session
 * service. B5: on a site with ads, the video's ad tag goes to the ads loader (a stand-in that answers
 * with no ad breaks) and the video plays.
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
        // its control pauses and plays
        val playPause = playback.findViewById<View>(R.id.play_pause_control)
        assertTrue(AppRun.idleUntil { playPause.isShown })
        playPause.performClick()
        assertTrue(AppRun.idleUntil { player.player?.playWhenReady == false })
        playPause.performClick()
        assertTrue(AppRun.idleUntil { player.player?.playWhenReady == true })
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

    @Test
    fun whenAnEpisodeEndsTheNextOnePlaysIntoTheNextSeason() = AppRun.startMain { main ->
        // the series on the Shows shelf, the last episode of its first season
        AppRun.views(AppRun.shelfCards(main, "Shows", 4).getChildAt(0)).first { it.isClickable }.performClick()
        fun shown(title: String, on: android.app.Activity) =
            AppRun.views(on.window.decorView).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == title }
        assertTrue(AppRun.idleUntil { shown("Summer Roses", main) != null })
        generateSequence(shown("Summer Roses", main)) { it.parent as? View }.first { it.isClickable }.performClick()
        val playback = AppRun.launch(AppRun.nextStarted(main)!!)
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.idleUntil { shown("Summer Roses", playback) != null && player.player?.playbackState == Player.STATE_READY })

        player.player!!.seekTo(player.player!!.duration)
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { shown("Autumn Leaves", playback) != null })
    }

    @Test
    fun withBackgroundPlaybackOnTheHiddenAppPlaysOnUnderItsMediaSessionService() {
        // as the system does, binding the media session service hands its binder to a controller
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(PowrMediaSessionService::class.java)
        val bind = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, PowrMediaSessionService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.onBind(bind))
        AppRun.startMain(remote = """{"background_playback_enabled": {"android": true}}""") { main ->
            val playback = playFromNews(main)
            val view = playback.findViewById<PlayerView>(R.id.player_view)
            assertTrue(AppRun.idleUntil { view.player?.playbackState == Player.STATE_READY && view.player?.playWhenReady == true })
            val player = view.player!!
            // the app goes to the background
            AppRun.controllers.values.filter { (it.get() as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true }
                .forEach { it.pause().stop() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

            // a controller of the system's (the media notification's) finds the video playing, and pauses it
            val controller = MediaController.Builder(app, SessionToken(app, ComponentName(app, PowrMediaSessionService::class.java))).buildAsync()
            assertTrue(AppRun.idleUntil { controller.isDone })
            assertTrue(controller.get().playWhenReady && player.playWhenReady)
            controller.get().pause()
            assertTrue(AppRun.idleUntil { !player.playWhenReady })
        }
    }

    @Test
    fun onASiteWithAdsTheVideosAdTagGoesToTheAdsLoaderAndTheVideoPlays() = AppRun.startMain(editCatalogue = {
        it.replace(""""ads": {"enabled": false, "frequency": [0], "offsets": []}""", """"ads": {"enabled": true, "frequency": [0],
            "offsets": [0], "source": {"android": {"source": "doubleclick", "type": "vmap", "url": "https://ads.example.com/ads?vid=[VIDEO_UID]"}}}""")
    }) { main ->
        val playback = playFromNews(main)
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        // the player of an item with an ad tag is ready once the ads loader has answered for the tag
        assertTrue(AppRun.idleUntil { player.player?.playbackState == Player.STATE_READY })
        val item = player.player!!.currentMediaItem!!
        val tag = item.localConfiguration!!.adsConfiguration!!.adTagUri
        // the site's ad server, asked for the video's ad rules
        assertEquals(tag.toString(), item.mediaId, tag.getQueryParameter("vid"))
        assertEquals("vmap", tag.getQueryParameter("output"))
    }
}
