package co.cytero.videoapp

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import java.nio.file.Files
import java.nio.file.Path
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Runs the app as a host would under Robolectric: points its back-end settings at a stand-in
 * server, starts activities from their intents and follows each screen to the next one.
 */
object AppRun {

    /**
     * Points the app's back-end settings at a free local port; call it before the application is
     * created (a @BeforeClass), then start the server on [port].
     */
    val port: Int by lazy {
        val free = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("cytero.endpoint", "http://localhost:$free/")
        System.setProperty("cytero.searchBaseUrl", "http://localhost:$free/")
        free
    }

    /** Starts the stand-in back end on [port], optionally with a changed catalogue. */
    fun startServer(editCatalogue: (String) -> String = { it }): StubServer {
        // Robolectric keeps statics between tests: the app's singletons start empty, as in a new process.
        listOf(co.cytero.videoapp.data.DataProvider::class.java, co.cytero.videoapp.data.Session::class.java).forEach {
            it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
        val bundled = StubServer::class.java.getResource("catalogue.json")!!.readText()
        val catalogue = Files.createTempFile("catalogue", ".json").also { Files.writeString(it, editCatalogue(bundled)) }
        return StubServer.start(port, catalogue)
    }

    /** A catalogue edit: the minimum app versions that [platform] ("android" or "android_tv") asks for. */
    fun minAppVersions(platform: String, required: String, recommended: String): (String) -> String = {
        it.replace("\"$platform\": {\"required\": \"1.0.0\", \"recommended\": \"1.0.0\"}",
            "\"$platform\": {\"required\": \"$required\", \"recommended\": \"$recommended\"}")
    }

    /**
     * The site's remote settings as the Firebase console would hold them (the JSON under the
     * microsite's key, "demo"); null clears them. Set before the start, which fetches them.
     */
    fun remoteSettings(json: String?) {
        val config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
        config.setDefaultsAsync(if (json == null) emptyMap() else mapOf("demo" to json))
        check(idleUntil { config.getString("demo") == (json ?: "") }) { "remote settings not set" }
    }

    /** Starts the phone app from its launcher and follows it to the screen it settles on. */
    fun startPhone(): Activity {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).setClass(context, PreSplashActivity::class.java).addCategory(Intent.CATEGORY_LAUNCHER)
        return follow(launch(intent), quietMillis = 5_000)
    }

    /**
     * Starts the stand-in server and the phone app from its launcher, skips the welcome screen and
     * runs [then] on the main screen; clears [remote] settings and stops the server after.
     */
    fun <T> startMain(editCatalogue: (String) -> String = { it }, remote: String? = null, then: (MainActivity) -> T): T {
        val server = startServer(editCatalogue)
        try {
            remote?.let(::remoteSettings)
            val welcome = startPhone()
            check(welcome is WelcomeActivity) { "started on $welcome" }
            welcome.findViewById<View>(R.id.skip).performClick()
            return then(launch(nextStarted(welcome)!!) as MainActivity)
        } finally {
            if (remote != null) remoteSettings(null)
            server.stop()
        }
    }

    /** Signs the demo account in from the left menu, through the gate and the email sign-in screen. */
    fun signIn(main: MainActivity) {
        main.findViewById<Button>(R.id.btn_sign_up_out).performClick()
        answerGate(main)
        val request = nextStarted(main)!!
        check(request.component?.className == EmailAuthActivity::class.java.name) { "opened $request" }
        val auth = launch(request) as FragmentActivity
        val fragments = auth.supportFragmentManager
        check(idleUntil { fragments.findFragmentById(R.id.fragment_container) != null })
        if (fragments.findFragmentById(R.id.fragment_container) is SignUpFragment) {
            auth.findViewById<View>(R.id.side_action).performClick()
            check(idleUntil { fragments.findFragmentById(R.id.fragment_container) is EmailLoginFragment })
        }
        auth.findViewById<TextView>(R.id.email).text = "demo@example.com"
        auth.findViewById<TextView>(R.id.password).text = "demo1234"
        auth.findViewById<View>(R.id.btn_submit).performClick()
        check(idleUntil { auth.isFinishing })
        shadowOf(main).receiveResult(request, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
    }

    /** [view] and every view under it, depth first. */
    fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    /** The cards of the main screen's shelf [title], shelf number [position] of discover, once they show. */
    fun shelfCards(main: MainActivity, title: String, position: Int): RecyclerView {
        val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
        assertTrue(idleUntil { (shelves.adapter?.itemCount ?: 0) > position })
        shelves.scrollToPosition(position)
        fun cards() = shelves.children.firstOrNull { it.findViewById<TextView>(R.id.shelf_title)?.text == title }
            ?.findViewById<RecyclerView>(R.id.shelf_videos)
        assertTrue(idleUntil { (cards()?.childCount ?: 0) > 0 })
        return cards()!!
    }

    /** Starts the TV app from its launcher (run it under the television UI mode) and follows it to the screen it settles on. */
    fun startTv(): Activity {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).setClass(context, co.cytero.tvapp.ui.activity.SplashActivity::class.java)
            .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        // a busy machine can keep the splash's start-up calls past the quiet time: it is no screen to settle on
        return follow(launch(intent), quietMillis = 5_000).let { if (it is co.cytero.tvapp.ui.activity.SplashActivity) follow(it) else it }
            // the main screen shows its headers once its loading is done
            .also { screen -> idleUntil(5_000) { (screen as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.frame_container) is co.cytero.tvapp.ui.MainFragment } }
    }

    /**
     * Starts the stand-in server with [editCatalogue] applied, gives the device [deviceId] as its
     * id when one is given (Robolectric leaves it unset), runs [then] on the TV app started from its
     * launcher, and stops the server.
     */
    fun <T> startTv(editCatalogue: (String) -> String = { it }, deviceId: String? = null, then: (Activity) -> T): T {
        val server = startServer(editCatalogue)
        deviceId?.let { android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID, it) }
        try {
            return then(startTv())
        } finally {
            server.stop()
        }
    }

    /** Clicks the first browse card that matches [card] on the TV main screen [screen] and opens the screen it asks for. */
    fun openOnTv(screen: Activity, card: (co.cytero.tvapp.models.Card) -> Boolean): Activity {
        val main = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as co.cytero.tvapp.ui.MainFragment
        var page: co.cytero.tvapp.ui.fragments.ChannelRowsFragment? = null
        var found: co.cytero.tvapp.models.Card? = null
        assertTrue(idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<co.cytero.tvapp.ui.fragments.ChannelRowsFragment>().firstOrNull()
            found = page?.let { p -> (0 until p.adapter.size()).map { (p.adapter.get(it) as androidx.leanback.widget.ListRow).adapter }
                .flatMap { a -> (0 until a.size()).map { a.get(it) as co.cytero.tvapp.models.Card } }.firstOrNull(card) }
            found != null
        })
        page!!.onItemViewClickedListener.onItemClicked(null, found, null, null)
        return launch(nextStarted(screen)!!)
    }

    /** Clicks the browse card titled [title] on the TV main screen [screen] and opens the player it starts. */
    fun playOnTv(screen: Activity, title: String) = openOnTv(screen) { it.title == title } as co.cytero.tvapp.ui.VideoExampleActivity

    fun launch(intent: Intent): Activity {
        // Animators end at their first frame: the paused looper's clock stands still while it idles,
        // so a running one would ask for frames forever (the developer option "animator scale off").
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 0f)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        return controller.setup().get().also { controllers[it] = controller }
    }

    /** The controllers of the activities that [launch] started, to move them as the system would (e.g. to the background). */
    val controllers = java.util.WeakHashMap<Activity, org.robolectric.android.controller.ActivityController<out Activity>>()

    /** The intent of the next activity that [from] starts, waiting for the app's background work. */
    fun nextStarted(from: Activity, timeoutMillis: Long = 20_000): Intent? {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Follows the started activities from [first] until one starts no other within [quietMillis]. */
    fun follow(first: Activity, quietMillis: Long = 20_000): Activity {
        var current = first
        while (true) {
            val next = nextStarted(current, quietMillis) ?: return current
            current = launch(next)
        }
    }

    /** Idles the main looper, waiting for the app's background work, until [done] holds. */
    fun idleUntil(timeoutMillis: Long = 20_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** As [idleUntil], moving the looper's clock on as it goes: ExoPlayer's thread waits on that clock, which stands still while the looper idles. */
    fun playUntil(done: () -> Boolean): Boolean = idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        done()
    }

    /**
     * Answers the parental gate that [activity] shows: reads its challenge "a × b", types
     * the product plus [offBy] (0 for the right answer) and taps Next.
     */
    fun answerGate(activity: Activity, offBy: Int = 0) {
        check(idleUntil { activity.findViewById<View>(R.id.challengeText)?.isShown == true }) { "no parental gate shown" }
        val challenge = activity.findViewById<TextView>(R.id.challengeText).text.toString()
        val (a, b) = Regex("(\\d+)\\D+(\\d+)").find(challenge)!!.destructured
        activity.findViewById<TextView>(R.id.challengeResult).text = (a.toInt() * b.toInt() + offBy).toString()
        activity.findViewById<View>(R.id.nextButton).performClick()
        // the gate's exit animation runs on the looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The texts and controls that [activity] shows, one line each. */
    fun screenLines(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        fun visit(view: View) {
            if (!view.isShown) return
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.toString().orEmpty()
            if (text.isNotBlank() || (view.isClickable && view !is ViewGroup)) {
                lines += "${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${if (view.isClickable) " [control]" else ""}: $text"
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
        }
        visit(activity.window.decorView)
        return lines
    }

    fun screenshot(activity: Activity, file: Path) {
        val root = activity.window.decorView
        val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        Files.createDirectories(file.toAbsolutePath().parent)
        Files.newOutputStream(file).use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }
}
