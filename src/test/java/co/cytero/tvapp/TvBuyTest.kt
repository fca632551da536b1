package co.cytero.tvapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.settings.SettingsFragment
import co.cytero.tvapp.ui.settings.SettingsViewModel
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.PaidStore
import co.cytero.videoapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tv.powr.adsFree.ui.tv.AdsFreePromptActivity

/**
 * T14: the TV bundles screen lists the server's bundles with their prices and buying one goes to
 * billing, which answers unpaid here; T7: the ads-free prompt before a video with ads; T15: restore
 * purchases in the settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvBuyTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private fun texts(view: View): Sequence<String> = when (view) {
        is TextView -> if (view.isShown) sequenceOf(view.text.toString()) else emptySequence()
        is ViewGroup -> (0 until view.childCount).asSequence().flatMap { texts(view.getChildAt(it)) }
        else -> emptySequence()
    }

    @Test
    fun theBundlesScreenListsTheServersBundlesAndBillingAnswersUnpaid() = AppRun.startTv(deviceId = "tv-device-1") { screen ->
        // as the ads-free flow opens it (no sign-in first), for a paid video's bundle
        val args = BundleArgs.Product(listOf(BundleId("b-premium")), BundleId("b-premium"), emptyList(), VideoId("v-gold"), null)
        screen.startActivity(BundlesActivity.intent(screen, args, true))
        val bundles = AppRun.launch(AppRun.nextStarted(screen)!!)
        val list = bundles.findViewById<RecyclerView>(R.id.list)
        assertTrue(AppRun.screenLines(bundles).toString(), AppRun.idleUntil { list.childCount > 0 })
        val row = list.getChildAt(0)
        println("TV bundles: ${AppRun.screenLines(bundles)}")
        assertEquals("Premium", row.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(texts(row).any { it.contains("9.99") })

        row.performClick()
        val failed = bundles.getString(R.string.error_subscription_generic)
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == failed })
        assertFalse(bundles.isFinishing)
    }

    /** The site plays ads before its videos on TV, and lets viewers buy them away (hybrid). */
    private val hybridAds: (String) -> String = {
        it.replace(""""ads": {"enabled": false, "frequency": [0], "offsets": []}""", """"ads": {"enabled": true, "frequency": [0],
            "offsets": [0], "source": {"android_tv": {"source": "doubleclick", "type": "vmap", "url": "https://ads.example.com/ads?vid=[VIDEO_UID]"}}}""")
            .replace(""""hybridAvodSvod": false""", """"hybridAvodSvod": true""")
    }

    @Test
    fun aVideoWithAdsOffersTheAdsFreePromptWhoseContinueOpensTheBundles() = AppRun.startTv(hybridAds, deviceId = "tv-device-1") { screen ->
        val player = AppRun.playOnTv(screen, "Harbour Lights")
        // the ads come once the video is prepared
        var request: Intent? = null
        assertTrue(AppRun.playUntil {
            request = shadowOf(player).nextStartedActivity
            request != null
        })
        assertEquals(AdsFreePromptActivity::class.java.name, request!!.component?.className)
        val prompt = AppRun.launch(request)
        // the prompt records its time: the next one waits for the consumer's interval
        val repository = CyteroApplication.getInstance().appComponent.provideAdsFreeRequestIntervalRepository()
        assertFalse(repository.isRequestAllowed().blockingGet())
        prompt.findViewById<View>(R.id.continue_button).performClick()
        assertTrue(prompt.isFinishing)
        shadowOf(player).receiveResult(request, shadowOf(prompt).resultCode, shadowOf(prompt).resultIntent)
        assertEquals(BundlesActivity::class.java.name, AppRun.nextStarted(player)?.component?.className)
    }

    @Test
    fun restorePurchasesInTheSettingsReportsTheStoresAnswer() = AppRun.startTv(deviceId = "tv-device-1") { screen ->
        val main = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        main.setSelectedPosition(main.adapter.size() - 1)
        var page: SettingsFragment? = null
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()
            page?.adapter?.size()?.let { it > 0 } == true
        })
        val items = (page!!.adapter.get(0) as ListRow).adapter.let { a -> (0 until a.size()).map { a.get(it) as SettingsViewModel.MenuItem } }
        println("TV settings: ${items.map { it.title(screen) }}")
        page!!.onItemViewClickedListener.onItemClicked(null, items.first { it is SettingsViewModel.MenuItem.RestorePurchase }, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // billing answers that it has no store here, so there is nothing it could restore
        val failed = screen.getString(R.string.restore_purchases_failed)
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == failed })
        // a store that has no purchases of this viewer: none to restore, and the sync completes
        PaidStore.install()
        page!!.onItemViewClickedListener.onItemClicked(null, items.first { it is SettingsViewModel.MenuItem.RestorePurchase }, null, null)
        val complete = screen.getString(R.string.restore_purchases_complete)
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == complete })
    }
}
