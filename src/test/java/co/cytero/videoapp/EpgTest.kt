package co.cytero.videoapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.view.CyteroButton
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * P8: the phone live TV guide, opened from the left menu's guide item of the main screen (reached
 * from the launcher through the welcome screen's Skip), against the stand-in back end.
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

    @Test
    fun theGuideListsTheServersChannelsAndTheProgrammesOnNow() {
        val server = AppRun.startServer()
        try {
            val welcome = AppRun.startPhone()
            welcome.findViewById<View>(R.id.skip).performClick()
            val main = AppRun.launch(AppRun.nextStarted(welcome)!!) as MainActivity
            main.findViewById<ViewGroup>(R.id.left_menu_items_container).children
                .filterIsInstance<CyteroButton>().first { it.text.toString() == "TV Guide" }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is EpgFragment })

            // Demo One's programmes (30 and 60 minutes) repeat every 90 minutes from the epoch
            val onNow = if (Math.floorMod(System.currentTimeMillis(), 90 * 60_000L) < 30 * 60_000L) "Morning Report" else "City Talk"
            fun lines() = AppRun.screenLines(main)
            assertTrue(lines().toString(), AppRun.idleUntil {
                lines().let { l ->
                    listOf(": All Channels", ": Demo One", ": Demo Two", ": $onNow").all { text -> l.any { it.endsWith(text) } } &&
                        l.any { it.endsWith(": Quiz Hour") || it.endsWith(": Short Films") }
                }
            })
        } finally {
            server.stop()
        }
    }
}
