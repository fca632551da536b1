package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer
import tv.powr.forceUpdate.ui.UpdateActivity

/**
 * Job P1: the app's own start from PreSplashActivity against the stand-in back end.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private var server: StubServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun startWith(required: String, recommended: String): Activity {
        server = AppRun.startServer {
            it.replace("\"android\": {\"required\": \"1.0.0\", \"recommended\": \"1.0.0\"}",
                "\"android\": {\"required\": \"$required\", \"recommended\": \"$recommended\"}")
        }
        val launcher = Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), PreSplashActivity::class.java)
        return AppRun.follow(AppRun.launch(launcher), quietMillis = 5_000)
    }

    @Test
    fun anAnonymousUserWithACurrentAppIsWelcomed() {
        val screen = startWith(required = "1.0.0", recommended = "1.0.0")

        assertEquals(WelcomeActivity::class.java, screen.javaClass)
    }

    @Test
    fun aRequiredUpdateCannotBeSkipped() {
        val screen = startWith(required = "99.0.0", recommended = "99.0.0")

        assertEquals(UpdateActivity::class.java, screen.javaClass)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.skip).visibility)
    }

    @Test
    fun aRecommendedUpdateCanBeSkipped() {
        val update = startWith(required = "1.0.0", recommended = "99.0.0")
        assertEquals(UpdateActivity::class.java, update.javaClass)

        update.findViewById<View>(R.id.skip).performClick()
        val next = AppRun.nextStarted(update)

        assertNotNull(next)
        assertEquals(WelcomeActivity::class.java, AppRun.follow(AppRun.launch(next!!), quietMillis = 5_000).javaClass)
    }
}
