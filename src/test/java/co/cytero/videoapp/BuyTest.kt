/*
 * Drives the phone app through AppRun against the local test server to check buying. A signed-in
 * viewer taps a paid News card, the player starts the bundles screen, and the tests tap a bundle
 * and read the outcome from toasts, from whether the activity is finishing, and from the server's
 * purchased list. Before PaidStore.install() the purchase ends in the generic subscription error.
 * After it, the bundles screen finishes with RESULT_OK and the server lists the bundle. The funnel
 * test edits the catalogue before the start, so the launcher settles on the pay wall. Each test
 * owns one server run, started and stopped inside it.
 */
package co.cytero.videoapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import co.cytero.videoapp.paywall.presentation.ui.activity.PayWallActivity
import co.cytero.videoapp.ui.activity.PlaybackActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.powr.subscription.ui.SubscriptionsActivity

/**
 * P22: a paid video's bundles screen (SubscriptionsActivity) shows the server's bundles with their
 * prices; buying goes to billing, which answers unpaid here (no store), or, with a test store that
 * answers paid, subscribes on the server; a consumer's funnel opens the pay wall on start. P21: restore
 * purchases in the settings.
 */
@RunWith(RobolectricTestRunner::class)
class BuyTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            // Reading the lazy port sets the endpoint system properties before Robolectric creates
            // the application, so the app's back-end calls reach the local server.
            AppRun.port
        }
    }

    /**
     * Matches the whole text exactly, so a label that only contains the text does not count. Views
     * that are not shown are skipped. Returns null when nothing matches.
     */
    private fun shown(activity: Activity, text: String): View? =
        AppRun.views(activity.window.decorView).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }

    /** Signs in, taps the paid "Gold Rush Interview" of the News shelf and opens the bundles that the player asks for. */
    private fun bundlesOfAPaidVideo(main: MainActivity): Activity {
        AppRun.signIn(main)
        val list = AppRun.shelfCards(main, "News", 2)
        // Only attached children are searched, so each position is scrolled into view and the
        // looper idled to bind it. firstNotNullOf throws if no position shows the title.
        val card = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            list.children.firstOrNull { card -> AppRun.views(card).any { (it as? TextView)?.text?.toString() == "Gold Rush Interview" } }
        }
        AppRun.views(card).first { it.isClickable }.performClick()
        val playback = AppRun.launch(AppRun.nextStarted(main)!!)
        assertEquals(PlaybackActivity::class.java, playback.javaClass)
        // The playback activity itself starts the bundles screen, because this video is paid for
        // the signed-in account.
        val request = AppRun.nextStarted(playback)!!
        assertEquals(SubscriptionsActivity::class.java.name, request.component?.className)
        val bundles = AppRun.launch(request)
        assertTrue(AppRun.screenLines(bundles).toString(), AppRun.idleUntil { shown(bundles, "Premium") != null })
        println("Bundles: ${AppRun.screenLines(bundles)}")
        return bundles
    }

    private fun buy(bundles: Activity, name: String) {
        var view = shown(bundles, name)!!
        // The label is usually a TextView inside the card, so the loop climbs to the nearest
        // clickable ancestor, which takes the tap.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun aPaidVideosBundlesShowTheirPricesAndBillingAnswersUnpaid() = AppRun.startMain { main ->
        val bundles = bundlesOfAPaidVideo(main)
        assertTrue(AppRun.screenLines(bundles).any { it.contains("9.99") })
        buy(bundles, "Premium")
        val failed = bundles.getString(R.string.error_subscription_generic)
        // idleUntil gives up after its default 20 seconds, and the assertion then fails.
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == failed })
        assertFalse(bundles.isFinishing)
        // purchasedOnTheServer returns the raw response body, so a substring check on the bundle
        // id is enough.
        assertFalse(purchasedOnTheServer().contains("b-premium"))
    }

    @Test
    fun aPaidAnswerFromTheStoreSubscribesOnTheServer() = AppRun.startMain { main ->
        val bundles = bundlesOfAPaidVideo(main)
        // Installed after the bundles screen is up and before the tap, so this same screen's
        // purchase goes to the paying store.
        PaidStore.install()
        buy(bundles, "Premium")
        assertTrue(AppRun.screenLines(bundles).toString(), AppRun.idleUntil { bundles.isFinishing })
        // shadowOf reads the result code that the activity set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(bundles).resultCode)
        assertTrue(purchasedOnTheServer().contains("b-premium"))
    }

    @Test
    fun restorePurchasesInTheSettingsReportsTheStoresAnswer() = AppRun.startMain { main ->
        AppRun.signIn(main)
        main.findViewById<View>(R.id.btn_settings).performClick()
        assertTrue(AppRun.idleUntil { main.findViewById<View>(R.id.restore_purchase)?.isShown == true })
        main.findViewById<View>(R.id.restore_purchase).performClick()
        // billing answers that it has no store here, so there is nothing it could restore
        val failed = main.getString(R.string.restore_purchases_failed)
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == failed })
        assertFalse(purchasedOnTheServer().contains("b-premium"))
        // a store that has no purchases of this viewer: none to restore, and the sync completes
        PaidStore.install()
        main.findViewById<View>(R.id.restore_purchase).performClick()
        val complete = main.getString(R.string.restore_purchases_complete)
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == complete })
    }

    @Test
    fun aConsumerWithAFunnelOpensThePayWallOnStartWhoseBuyGoesToBilling() {
        // The member ends in a comma and space because it is inserted before the consumer's
        // existing first key, which keeps the JSON valid.
        val funnel = """"funnel": {"title": "Go Premium", "bundleId": "b-premium", "features": ["Every movie", "Every paid video"]}, """
        // replaceFirst edits only the first consumer object in the catalogue text.
        val server = AppRun.startServer { it.replaceFirst("\"consumer\": {", "\"consumer\": {$funnel") }
        try {
            val paywall = AppRun.startPhone()
            assertEquals(PayWallActivity::class.java, paywall.javaClass)
            val price = paywall.findViewById<TextView>(R.id.priceDescription)
            assertTrue(AppRun.screenLines(paywall).toString(), AppRun.idleUntil { price.text.contains("9.99") })
            println("Pay wall: ${AppRun.screenLines(paywall)}")
            paywall.findViewById<View>(R.id.buyButton).performClick()
            val failed = paywall.getString(R.string.error_subscription_generic)
            assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == failed })
            // A failed purchase leaves the pay wall open rather than moving on.
            assertFalse(paywall.isFinishing)
        } finally {
            server.stop()
        }
    }

    /** The demo account's purchased bundles on the server. */
    private fun purchasedOnTheServer(): String {
        val login = URL("http://localhost:${AppRun.port}/v2/auth/login").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.setRequestProperty("Content-Type", "application/json")
        login.outputStream.write("""{"email":"demo@example.com","password":"demo1234"}""".toByteArray())
        assertEquals(200, login.responseCode)
        // substringBefore(';') keeps only the cookie's name=value and drops attributes such as its
        // path.
        val cookie = login.getHeaderField("Set-Cookie").substringBefore(';')
        // This second request sends no credentials of its own. It is authenticated only by the
        // session cookie from the login.
        return (URL("http://localhost:${AppRun.port}/v2/bundles/purchased").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Cookie", cookie) }.inputStream.readBytes().decodeToString()
    }
}
