package co.cytero.videoapp

import android.content.Intent
import java.nio.file.Path
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of `mvn test`): starts the stand-in server, launches the
 * app from its launcher under Robolectric, follows it to the screen it settles on, prints that
 * screen's texts and controls and saves a screenshot to app/target/start-screen-<ui>.png.
 * Run `phone` or `tv` (the TV launcher under the television UI mode).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    @Test
    fun phone() = start("phone", PreSplashActivity::class.java)

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television") // a TV's screen
    fun tv() = start("tv", Class.forName("co.cytero.tvapp.ui.activity.SplashActivity"))

    private fun start(ui: String, launcher: Class<*>) {
        val server = AppRun.startServer()
        try {
            val context = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).setClass(context, launcher).addCategory(Intent.CATEGORY_LAUNCHER)
            val screen = AppRun.follow(AppRun.launch(intent), quietMillis = 10_000)
            println("== ${screen.javaClass.name}")
            AppRun.screenLines(screen).forEach { println("  $it") }
            val png = Path.of("target", "start-screen-$ui.png")
            AppRun.screenshot(screen, png)
            println("== screenshot: ${png.toAbsolutePath()}")
        } finally {
            server.stop()
        }
    }
}
