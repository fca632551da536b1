package co.cytero.videoapp

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * B3: the app's analytics tracker sends the screens viewed and the playback of a video to the
 * back end's analytics API (the stand-in server records them).
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** The analytics events of type [event] that the server received: {event, deviceType, site, userId, body}. */
    private fun received(event: String): List<JsonObject> =
        JsonParser.parseString(URL("http://localhost:${AppRun.port}/stub/analytics?event=$event").readText())
            .asJsonObject["events"].asJsonArray.map { it.asJsonObject }

    @Test
    fun screensAndPlaybackReachTheServersAnalytics() = AppRun.startMain { main ->
        // the welcome screen and discover's first tab were viewed
        fun screens() = received("page-view").map { it["body"].asJsonObject["screen"].asString }
        assertTrue(screens().toString(), AppRun.idleUntil { "/welcome" in screens() && screens().any { it.startsWith("/discover/") } })
        val view = received("page-view").first()
        assertEquals("android", view["deviceType"].asString)
        assertEquals("demo", view["site"].asString)

        // a video of the News shelf plays, then the viewer leaves it at once
        val list = AppRun.shelfCards(main, "News", 2)
        AppRun.views(list.getChildAt(0)).first { it.isClickable }.performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
        val playback = AppRun.launch(request)
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.idleUntil { player.player?.playbackState == Player.STATE_READY || player.player?.isPlaying == true })
        playback.finish()

        // under five seconds watched: a "skipped" playback action and the time watched
        fun skipped() = received("video-action").map { it["body"].asJsonObject }.firstOrNull { it["action"].asString == "skipped" }
        assertTrue(AppRun.idleUntil { skipped() != null && received("time-watch").isNotEmpty() })
        val action = skipped()!!
        assertEquals("news", action["channelId"].asString)
        val video = action["videoUid"].asString
        assertTrue(video, video in setOf("v-harbour", "v-market", "v-storm"))
        val watched = received("time-watch").last()["body"].asJsonObject
        assertEquals(video, watched["videoUid"].asString)
        assertEquals("news", watched["channelId"].asString)
    }
}
