package co.cytero.videoapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.view.CyteroButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * P8: the phone live TV guide, opened from the left menu's guide item of the main screen (reached
 * from the launcher through the welcome screen's Skip), against the stand-in back end; P12: the
 * player settings open the playing channel's info sheet.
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
}
