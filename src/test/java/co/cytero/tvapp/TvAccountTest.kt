/*
 * Robolectric tests that drive the TV app's account screens through AppRun's helpers against the
 * local HTTP server at AppRun.port. The companion swaps RxJava's computation scheduler for a
 * TestScheduler. A daemon thread moves that scheduler along with real time, plus whatever the
 * tests put into skip, so the app's minute-long timers can be jumped over. The settings, items,
 * titles and select helpers find the settings page under MainFragment and click its menu items
 * directly. asANewProcess resets ProcessLifecycleOwner and the AppSessionManager singleton by
 * reflection, and it must run before AppRun.startTv in the tests that time the background.
 */
package co.cytero.tvapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.ListRow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import co.cytero.tvapp.core.app.AppSessionManager
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.activity.AuthByCodeActivity
import co.cytero.tvapp.ui.activity.SplashActivity
import co.cytero.tvapp.ui.settings.QualitySelectionFragment
import co.cytero.tvapp.ui.settings.SettingsFragment
import co.cytero.tvapp.ui.settings.SettingsViewModel
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.powr.privacy.ketch.ui.tv.KetchActivity

/**
 * T13, T15, T16, T17: the TV account screens from the TV launcher, against the stand-in back end:
 * sign in by code, the settings page, the privacy QR screen, the session reload after a long time
 * in the background.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvAccountTest {

    companion object {
        /**
         * The app's computation scheduler on a clock the tests can move on: it follows real time
         * and jumps by what [skip] adds (the app's timers, e.g. the sign-in code's one-minute wait).
         */
        private val clock = TestScheduler()
        /**
         * Nanoseconds waiting to be added to the clock; getAndSet(0) consumes them, so each
         * addition jumps the clock once. For example, adding 61 s makes the next loop advance
         * about 5 ms + 61 s.
         */
        private val skip = AtomicLong()
        /**
         * Kept so that restoreComputation can interrupt the thread.
         */
        private var pump: Thread? = null

        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            // The value is discarded; the property is only read, before the scheduler is replaced.
            AppRun.port
            // From here on every computation-scheduler lookup returns clock, so the app's timers
            // fire only when the pump advances it.
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            pump = Thread {
                // Starts from the thread's own start time, so the first advance is only the time
                // spent since then.
                var last = System.nanoTime()
                while (!Thread.currentThread().isInterrupted) {
                    val now = System.nanoTime()
                    // Advances by the real time elapsed since the last loop plus any pending skip.
                    // Both values are in nanoseconds.
                    clock.advanceTimeBy(now - last + skip.getAndSet(0), TimeUnit.NANOSECONDS)
                    last = now
                    // An interrupt during sleep clears the flag and throws. Without the break, the
                    // loop would see isInterrupted as false and never end.
                    try { Thread.sleep(5) } catch (e: InterruptedException) { break }
                }
            }.apply { isDaemon = true; start() }
        }

        @AfterClass
        @JvmStatic
        fun restoreComputation() {
            // Stops the pump thread before the default scheduler is restored, so the old clock is
            // no longer advanced.
            pump?.interrupt()
            // Null restores the default computation scheduler for the test classes that run later.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    /**
     * Sends a POST with no body and returns only the status code; the tests use it to trigger
     * actions on the server.
     */
    private fun post(path: String): Int = (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection)
        .run { requestMethod = "POST"; responseCode }

    /** Selects the Settings header and waits for the settings page's items. */
    private fun settings(screen: Activity): SettingsFragment {
        // The browse screen's MainFragment lives in frame_container.
        val main = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        // Selects the last header, which these tests take to be Settings; MainFragment then adds a
        // SettingsFragment as a child.
        main.setSelectedPosition(main.adapter.size() - 1)
        var page: SettingsFragment? = null
        // Polls until a SettingsFragment child exists and its adapter has rows. The assert fails
        // if idleUntil gives up, so the page!! below cannot be null.
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()
            page?.adapter?.size()?.let { it > 0 } == true
        })
        return page!!
    }

    /**
     * Row 0 is a ListRow whose adapter holds the MenuItems; the cast throws if it holds anything
     * else.
     */
    private fun items(page: SettingsFragment): List<SettingsViewModel.MenuItem> =
        ((page.adapter.get(0) as ListRow).adapter).let { a -> (0 until a.size()).map { a.get(it) as SettingsViewModel.MenuItem } }

    private fun titles(page: SettingsFragment) = items(page).map { it.title(page.requireContext()) }

    private fun select(page: SettingsFragment, title: String) {
        // A prefix match, so "Terms" finds "Terms of service". first throws if no title matches.
        val item = items(page).first { it.title(page.requireContext()).startsWith(title) }
        // Calls the click listener directly with no views or row, then idles the main looper to
        // run the work it posts.
        page.onItemViewClickedListener.onItemClicked(null, item, null, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signInByCodeShowsTheServersCodeAndPollingLogsTheAppInAndLogOutEndsTheSession() = AppRun.startTv(deviceId = "tv-device-1") { screen ->
        val page = settings(screen)
        select(page, "Log in")
        // The settings page starts the sign-in screen as an intent; launch builds an activity from
        // it.
        val request = AppRun.nextStarted(screen)!!
        val signIn = AppRun.launch(request)
        assertEquals(AuthByCodeActivity::class.java, signIn.javaClass)
        val code = signIn.findViewById<TextView>(R.id.tvActivationCode)
        // The code appears only after the server has answered.
        assertTrue(AppRun.idleUntil { code.text.isNotEmpty() })
        assertEquals("https://demo.example.com/activate", signIn.findViewById<TextView>(R.id.tvActivationUrlText).text.toString())
        println("TV sign-in: ${AppRun.screenLines(signIn)}")

        // a new code only after a minute
        val newCode = signIn.findViewById<View>(R.id.btn_new_code)
        // The new-code button starts disabled. Adding 61 s to skip moves the Rx clock past its
        // one-minute wait.
        assertFalse(newCode.isEnabled)
        skip.addAndGet(TimeUnit.SECONDS.toNanos(61))
        assertTrue(AppRun.idleUntil { newCode.isEnabled })
        val first = code.text.toString()
        newCode.performClick()
        // Waits for a code that differs from the first one.
        assertTrue(AppRun.idleUntil { code.text.isNotEmpty() && code.text.toString() != first })

        // entered on the server with the demo account: the next poll logs the app in
        assertEquals(200, post("/stub/codes/${code.text}/enter?email=demo@example.com"))
        // Moves the Rx clock 7 s forward, so a pending poll timer can fire and see the entered
        // code.
        skip.addAndGet(TimeUnit.SECONDS.toNanos(7))
        assertTrue(AppRun.idleUntil { signIn.isFinishing })
        assertFalse(Session.getInstance().isAnonymous)
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)

        // Hands the result back to the main screen, as the return from its started activity, so
        // the settings page refreshes.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(AppRun.idleUntil { "Log out" in titles(page) })
        assertEquals("demo@example.com", (page.adapter.get(0) as ListRow).headerItem.name)

        // logging out ends the session: the item turns into log in
        select(page, "Log out")
        assertTrue(AppRun.idleUntil { "Log in" in titles(page) })
        assertTrue(Session.getInstance().isAnonymous)
        assertEquals("", (page.adapter.get(0) as ListRow).headerItem.name)
    }

    @Test
    fun settingsOpenTheirPagesQualityAndSignIn() = AppRun.startTv(deviceId = "tv-device-1") { screen ->
        val page = settings(screen)
        println("TV settings: ${titles(page)}")
        assertTrue(titles(page).containsAll(listOf("Terms of service", "Quality", "Log in")))
        assertTrue(titles(page).any { it.startsWith("Version") })

        // Terms and Privacy policy start ACTION_VIEW intents; only the endings of their URLs are
        // checked.
        select(page, "Terms")
        val terms = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertTrue(terms.dataString!!.endsWith("/pages/tos.txt"))
        select(page, "Privacy policy")
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.endsWith("/pages/privacy.txt"))

        select(page, "Quality")
        assertTrue(AppRun.idleUntil {
            GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment((screen as FragmentActivity).supportFragmentManager) is QualitySelectionFragment
        })
    }

    /**
     * Remote settings carry a QR URL with [DEVICE_ID] and [IDFV] placeholders. The finally block
     * resets them to null so other tests see the defaults.
     */
    @Test
    fun privacyChoicesShowTheQrImageForTheUrlWithTheIdsFilledIn() {
        // what Firebase Remote Config holds for the microsite: the TV's Ketch QR image address
        AppRun.remoteSettings("""{"ketch": {"android_tv": {"orgCode": "demo-org", "propertyName": "demo_tv",
            "qrCodeUrl": "http://localhost:${AppRun.port}/media/images/privacy-qr.png?device=[DEVICE_ID]&app=[IDFV]"}}}""")
        try {
            AppRun.startTv(deviceId = "tv-device-1") { screen ->
                val page = settings(screen)
                select(page, "Your privacy choices")
                val ketch = AppRun.launch(AppRun.nextStarted(screen)!!)
                assertEquals(KetchActivity::class.java, ketch.javaClass)
                val qr = ketch.findViewById<ImageView>(R.id.qr)
                assertTrue(AppRun.idleUntil { qr.drawable != null })
                val asked = URL("http://localhost:${AppRun.port}/stub/requests?prefix=/media/images/privacy-qr").readText()
                println("TV privacy QR: $asked")
                // The test expects the device id to be a UUID whose two halves are both the
                // package name's hash h.
                val h = ketch.packageName.hashCode().toLong()
                assertTrue(asked.contains("/media/images/privacy-qr.png?device=${java.util.UUID(h, h)}&app="))
                // Neither placeholder may remain in the requested URL.
                assertFalse(asked.contains("DEVICE_ID") || asked.contains("IDFV"))
            }
        } finally {
            AppRun.remoteSettings(null)
        }
    }

    @Test
    fun afterFifteenMinutesInTheBackgroundTheSplashRunsAgainOnANewComponent() {
        // Must come first: it resets the process lifecycle counters before the app starts.
        asANewProcess()
        AppRun.startTv(deviceId = "tv-device-1") { screen ->
            val component = CyteroApplication.getInstance().appComponent
            val prefs = PreferenceManager.getDefaultSharedPreferences(screen)
            // Home: the shown activities pause and stop, a finished one goes
            AppRun.controllers.entries
                .filter { (a, _) -> a.application === screen.application && (a as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
                .forEach { (a, c) -> c.pause().stop(); if (a.isFinishing) c.destroy() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // After going to the background, the app stores last_reload_timestamp.
            assertTrue(AppRun.idleUntil { prefs.contains("last_reload_timestamp") })

            // Moves the main looper's clock 15 minutes, past the reload threshold this test
            // expects.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
            // Brings the main screen back from the background through its controller.
            AppRun.controllers.getValue(screen).restart().resume()

            // Coming back must start SplashActivity, finish the old screen and build a new app
            // component.
            val splash = AppRun.nextStarted(screen)
            assertEquals(SplashActivity::class.java.name, splash!!.component!!.className)
            assertTrue(screen.isFinishing)
            assertNotSame(component, CyteroApplication.getInstance().appComponent)
            // as in AppRun.startTv: a busy machine can keep the splash's start-up calls past the quiet time
            assertTrue(AppRun.follow(AppRun.launch(splash), quietMillis = 5_000).let { if (it is SplashActivity) AppRun.follow(it) else it } is MainActivity)
        }
    }

    @Test
    fun theFirstStartOnADeviceLongUpRunsWithoutAReload() {
        // Resets the process state, then runs 16 minutes with no stored pause before the first
        // start.
        asANewProcess()
        // the device has been up for 16 minutes, and no pause was ever stored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        // Captured before the start, so assertSame proves that no reload replaced the component.
        val component = CyteroApplication.getInstance().appComponent
        AppRun.startTv(deviceId = "tv-device-1") { screen ->
            assertTrue(screen.javaClass.name, screen is MainActivity)
            assertFalse(screen.isFinishing)
            assertSame(component, CyteroApplication.getInstance().appComponent)
        }
    }

    /**
     * As in a new process: Robolectric keeps statics between tests, and androidx.startup attached
     * ProcessLifecycleOwner to the first test's application only. Attach it to this one with no
     * activities counted, and let the app make its AppSessionManager anew.
     */
    private fun asANewProcess() {
        // The application of the current test, which may differ from the one that
        // ProcessLifecycleOwner was attached to first.
        val app = RuntimeEnvironment.getApplication()
        // Reads Application's private list of lifecycle callbacks to see whether
        // ProcessLifecycleOwner already listens to this app.
        val callbacks = android.app.Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as List<*>
        val owner = ProcessLifecycleOwner.get()
        // startsWith also matches its nested and anonymous classes.
        if (callbacks.none { it!!.javaClass.name.startsWith(ProcessLifecycleOwner::class.java.name) }) {
            // Attaches the owner to this app by invoking its private method whose name starts with
            // "attach".
            ProcessLifecycleOwner::class.java.declaredMethods.first { it.name.startsWith("attach") }
                .apply { isAccessible = true }.invoke(owner, app)
        }
        // No started or resumed activities are counted, and pause and stop count as already sent,
        // so the first start counts as coming to the foreground.
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        (owner.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        // Removes the old manager's observer, then nulls the static instance so the app creates a
        // new AppSessionManager.
        AppSessionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            // the last app's manager no longer observes the process
            (get(null) as AppSessionManager?)?.let { owner.lifecycle.removeObserver(it) }
            set(null, null)
        }
    }
}
