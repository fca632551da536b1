package co.cytero.videoapp

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import tv.powr.contextMenu.DownloadsActionBottomSheetDialogFragment
import tv.powr.downloads.data.service.PowrDownloadService

/**
 * P24, with P18's download and delete: a card's menu downloads its video from the stand-in's media
 * through media3's download service; while the media is on its way the download pauses and
 * resumes; once complete the card shows its badge, and deleting the download takes it away.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<PowrDownloadService>? = null

    /** Hands the app's requests to its download service, as the system starts it for them. */
    private fun runService() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className != PowrDownloadService::class.java.name) continue
            service = (service?.withIntent(intent) ?: Robolectric.buildService(PowrDownloadService::class.java, intent).create()).startCommand(0, 0)
        }
    }

    private fun stub(path: String, method: String) =
        (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection).run {
            requestMethod = method
            inputStream.use { it.readBytes() }
        }

    private fun card(main: MainActivity) = AppRun.shelfCards(main, "News", 2).getChildAt(0)

    /** Opens the menu of the News shelf's first video and picks its action titled [title] once it shows. */
    private fun pick(main: MainActivity, title: String) = pick(main) { it == title }

    private fun pick(main: MainActivity, title: (String) -> Boolean) {
        card(main).findViewById<View>(R.id.context_menu).performClick()
        // the menu's screen comes over the main one, which pauses until it is gone
        val mainScreen = AppRun.controllers[main]!!.pause()
        AppRun.launch(AppRun.nextStarted(main)!!)
        fun actions() = ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.context_actions)
            ?.children?.mapNotNull { it.findViewById<TextView>(R.id.button) }?.toList().orEmpty()
        val shown = AppRun.idleUntil { runService(); actions().any { title(it.text.toString()) } }
        assertTrue(actions().map { it.text }.toString(), shown)
        actions().first { title(it.text.toString()) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        mainScreen.resume()
    }

    /** Taps the download sheet's button [id], which the menu's download action opens. */
    private fun sheet(main: MainActivity, id: Int) {
        fun button() = (main.supportFragmentManager.findFragmentByTag(DownloadsActionBottomSheetDialogFragment.TAG) as? DialogFragment)
            ?.dialog?.findViewById<View>(id)
        assertTrue(AppRun.idleUntil { button()?.isShown == true })
        button()!!.performClick()
    }

    @Test
    fun aCardsMenuDownloadsItsVideoWhichPausesResumesAndIsDeleted() {
        // the phone's network is up (validated), as media3 asks before it downloads
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)

        AppRun.startMain({ it.replace("\"downloadOnApp\": false", "\"downloadOnApp\": true") }) { main ->
            // the media comes slowly: it waits until released
            stub("/stub/media-hold", "POST")
            pick(main, "Download")
            // its progress shows while it runs
            pick(main) { it.startsWith("Downloading: ") && it.endsWith("%") }
            assertNotNull(shadowOf(service!!.get()).lastForegroundNotification)
            sheet(main, R.id.pause)
            pick(main, "Downloading: Paused")
            sheet(main, R.id.resume)
            assertTrue(AppRun.idleUntil { runService(); shadowOf(service!!.get()).lastForegroundNotification != null })
            stub("/stub/media-hold", "DELETE")

            val done = app.getString(R.string.download_success)
            assertTrue(AppRun.idleUntil { runService(); ShadowToast.getTextOfLatestToast() == done })
            val badge = { card(main).findViewById<View>(R.id.downloadedBadge).isShown }
            assertTrue(AppRun.idleUntil { badge() })

            pick(main, "Remove download")
            sheet(main, R.id.cancel)
            assertTrue(AppRun.idleUntil { runService(); !badge() })
        }
    }
}
