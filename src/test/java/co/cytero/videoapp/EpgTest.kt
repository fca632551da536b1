package co.cytero.videoapp

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactiveFragment
import co.cytero.videoapp.ui.view.CyteroButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.powr.subscription.ui.SubscriptionsActivity

/**
 * P8: the phone live TV guide, opened from the left menu's guide item of the main screen (reached
 * from the launcher through the welcome screen's Skip), against the stand-in back end: it plays its
 * channel inline, above the guide; a channel sold in bundles opens them, and one for
 * accounts asks an anonymous viewer to log in. P12: the player settings open the playing channel's
 * info sheet. The live schedule lists the server's events, and a started one plays; P15: its
 * player's settings turn the stream's captions on and off; P13: an upcoming one counts down and
 * plays when it starts.
 */
@RunWith(RobolectricTestRunner::class)
class EpgTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** Opens the guide from the left menu. */
    private fun openGuide(main: MainActivity) {
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children
            .filterIsInstance<CyteroButton>().first { it.text.toString() == "TV Guide" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is EpgFragment })
    }

    // Demo One's programmes (30 and 60 minutes) repeat every 90 minutes from the epoch
    private fun demoOneOnNow() =
        if (Math.floorMod(System.currentTimeMillis(), 90 * 60_000L) < 30 * 60_000L) "Morning Report" else "City Talk"

    @Test
    fun theGuideListsTheServersChannelsAndTheProgrammesOnNow() = AppRun.startMain { main ->
        openGuide(main)
        val onNow = demoOneOnNow()
        fun lines() = AppRun.screenLines(main)
        assertTrue(lines().toString(), AppRun.idleUntil {
            lines().let { l ->
                listOf(": All Channels", ": Demo One", ": Demo Two", ": $onNow").all { text -> l.any { it.endsWith(text) } } &&
                    l.any { it.endsWith(": Quiz Hour") || it.endsWith(": Short Films") }
            }
        })
        // the time line starts at this half hour, and a cell is as wide as its half hours from there: the programme on
        // now is cut to it (Demo One's last 30 and 60 minutes, repeating every 90 minutes from the epoch)
        val halfHour = main.resources.getDimensionPixelSize(R.dimen.epg_half_hour_width)
        val minute = (Math.floorMod(System.currentTimeMillis(), 90 * 60_000L) / 60_000).toInt()
        val halfHoursLeft = ((if (minute < 30) 30 else 90) - minute / 30 * 30) / 30
        val cells = AppRun.views(main.window.decorView).filter { it.id == R.id.epg_program_name && (it as TextView).text.toString() == onNow }
            .map { name -> generateSequence(name) { it.parent as? View }.first { it.parent is RecyclerView }.layoutParams.width }
        assertEquals(setOf(halfHoursLeft * halfHour), cells.toSet())
    }

    @Test
    fun thePlayerSettingsOpenThePlayingChannelsInfoSheet() = AppRun.startMain { main ->
        openGuide(main)
        // the guide plays its first channel; the action bar's player settings open its settings
        assertTrue(AppRun.idleUntil {
            main.findViewById<View>(R.id.btn_player_settings).performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.info).performClick()

        val request = AppRun.nextStarted(main)!!
        assertEquals(InfoActivity::class.java.name, request.component?.className)
        val info = AppRun.launch(request)
        assertTrue(AppRun.screenLines(info).toString(), AppRun.idleUntil {
            info.findViewById<TextView>(R.id.tv_title)?.text?.toString() == demoOneOnNow()
        })
    }

    @Test
    fun theGuidePlaysItsChannelInlineAboveTheGuideAndFullscreenWhenThePhoneTurns() = AppRun.startMain { main ->
        openGuide(main)
        val guide = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        val player = guide.findViewById<PlayerView>(R.id.epg_player_view)
        val video = guide.findViewById<View>(R.id.epg_video_container)
        val channels = guide.findViewById<View>(R.id.epg_guide)
        assertTrue(AppRun.idleUntil { player.player?.playbackState == Player.STATE_READY })
        // the video sits above the guide, 16:9
        fun inline() = channels.isShown && video.layoutParams.height == main.resources.displayMetrics.widthPixels * 9 / 16
        assertTrue(inline())
        // the system turns the screen as Android would (the main screen follows rotations itself)
        fun turn(qualifiers: String) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            AppRun.controllers[main]!!.configurationChange()
        }
        turn("+land")
        // the player alone fills the screen, with the programme over it
        assertTrue(AppRun.idleUntil { video.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT && !channels.isShown })
        val exit = guide.findViewById<View>(R.id.fullscreen_button)
        assertTrue(AppRun.idleUntil { exit.isShown && guide.findViewById<View>(R.id.epg_fullscreen_info).isShown })
        // its fullscreen button asks for portrait; turned back, the guide returns
        exit.performClick()
        assertTrue(AppRun.idleUntil { main.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT })
        turn("+port")
        assertTrue(AppRun.idleUntil { inline() })
        assertEquals(Player.STATE_READY, player.player?.playbackState)
    }

    /** A catalogue edit: the guide's first channel, Demo One, gets [field] (a JSON member). */
    private fun demoOne(field: String): (String) -> String =
        { it.replace("{\"_id\": \"lc-one\", \"name\": \"Demo One\", \"accessType\": \"free\"", "{\"_id\": \"lc-one\", \"name\": \"Demo One\", $field") }

    @Test
    fun aChannelSoldInBundlesOpensThem() = AppRun.startMain(demoOne("\"accessType\": \"free\", \"bundleIds\": [\"b-premium\"]")) { main ->
        openGuide(main)
        assertEquals(SubscriptionsActivity::class.java.name, AppRun.nextStarted(main)?.component?.className)
    }

    @Test
    fun aChannelForAccountsAsksAnAnonymousViewerToLogIn() = AppRun.startMain(demoOne("\"accessType\": \"requires login\"")) { main ->
        openGuide(main)
        val request = AppRun.nextStarted(main)
        assertEquals(AppRun.screenLines(main).toString(), EmailAuthActivity::class.java.name, request?.component?.className)
    }

    /** Opens the live schedule from the left menu and waits for the server's two events. */
    private fun openLiveSchedule(main: MainActivity) {
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children
            .filterIsInstance<CyteroButton>().first { it.text.toString() == "Live" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.screenLines(main).toString(), AppRun.idleUntil {
            eventCard(main, "Harbour Concert") != null && eventCard(main, "Cup Final") != null
        })
    }

    /** The clickable card of the schedule's event [title]. */
    private fun eventCard(main: MainActivity, title: String): View? {
        fun titled(view: View): View? = when {
            (view as? TextView)?.text?.toString() == title -> view
            view is ViewGroup -> view.children.firstNotNullOfOrNull { titled(it) }
            else -> null
        }
        var card = titled(main.findViewById(R.id.fragment_container)) ?: return null
        while (!card.isClickable) card = card.parent as View
        return card
    }

    @Test
    fun theLiveScheduleListsTheServersEventsAndAStartedOnePlays() = AppRun.startMain { main ->
        openLiveSchedule(main)
        // the concert began half an hour ago
        eventCard(main, "Harbour Concert")!!.performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
    }

    @Test
    fun thePlayersSettingsTurnAStartedEventsCaptionsOnAndOff() = AppRun.startMain { main ->
        openLiveSchedule(main)
        eventCard(main, "Harbour Concert")!!.performClick()
        val playback = AppRun.launch(AppRun.nextStarted(main)!!)
        val player = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.idleUntil { player.player?.playbackState == Player.STATE_READY })
        fun captionsOn() = player.player!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
        assertFalse(captionsOn())
        playback.findViewById<View>(R.id.more_action).performClick()
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.closed_captions)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.closed_captions).performClick()
        // the captions list: the system's setting, off, and the stream's closed captions
        fun choices() = ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.radio_group)?.children?.map { it as RadioButton }.orEmpty()
        val off = playback.getString(R.string.player_captions_off)
        val system = playback.getString(R.string.player_captions_system)
        assertTrue(AppRun.idleUntil { choices().count() == 3 })
        choices().first { it.text.toString() != off && it.text.toString() != system }.performClick()
        assertTrue(AppRun.idleUntil { captionsOn() })
        choices().first { it.text.toString() == off }.performClick()
        assertTrue(AppRun.idleUntil { !captionsOn() })
    }

    @Test
    fun anUpcomingEventCountsDownAndPlaysWhenItStarts() = AppRun.startMain({
        // the final starts in 8 s (its start counts minutes from the hour)
        val minutes = Math.floorMod(System.currentTimeMillis(), 3_600_000L) / 60_000.0 + 8 / 60.0
        it.replace("\"startMinutes\": 1440", "\"startMinutes\": $minutes")
    }) { main ->
        openLiveSchedule(main)
        eventCard(main, "Cup Final")!!.performClick()
        fun countdown() = main.supportFragmentManager.findFragmentById(R.id.fragment) as? LiveEventInactiveFragment
        assertTrue(AppRun.idleUntil { countdown()?.view?.findViewById<TextView>(R.id.title)?.text?.toString() == "Cup Final" })
        assertTrue(AppRun.idleUntil { !countdown()!!.requireView().findViewById<TextView>(R.id.event_state).text.isNullOrBlank() })
        assertEquals(PlaybackActivity::class.java.name, AppRun.nextStarted(main, 30_000)?.component?.className)
    }
}
