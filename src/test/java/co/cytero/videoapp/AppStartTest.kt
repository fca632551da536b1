package co.cytero.videoapp

import android.view.View
import android.widget.Button
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.powr.forceUpdate.ui.UpdateActivity

/**
 * P1: the phone start from the launcher, through the app's own Dagger graph, against the stand-in
 * back end: an anonymous user reaches the welcome screen; a newer version on the server is asked
 * for, as a required or a recommended update.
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

    /** Launches the phone launcher against a server with [editCatalogue], then runs [then] on the screen it settles on. */
    private fun <T> start(editCatalogue: (String) -> String = { it }, then: (android.app.Activity) -> T): T {
        val server = AppRun.startServer(editCatalogue)
        try {
            return then(AppRun.startPhone())
        } finally {
            server.stop()
        }
    }

    @Test
    fun anonymousStartReachesTheWelcomeScreen() = start { screen ->
        assertEquals(WelcomeActivity::class.java, screen.javaClass)
    }

    @Test
    fun aConsumerWithoutALayoutSectionStillStarts() = start({ catalogue ->
        JsonParser.parseString(catalogue).asJsonObject.apply { getAsJsonObject("consumer").remove("layout") }.toString()
    }) { screen ->
        assertEquals(WelcomeActivity::class.java, screen.javaClass)
    }

    @Test
    fun aRequiredUpdateCannotBeSkipped() = start(AppRun.minAppVersions("android", required = "9.0.0", recommended = "9.0.0")) { screen ->
        assertEquals(UpdateActivity::class.java, screen.javaClass)
        assertFalse(screen.findViewById<Button>(R.id.skip).isShown)
    }

    @Test
    fun aRecommendedUpdateCanBeSkippedToTheWelcomeScreen() = start(AppRun.minAppVersions("android", required = "1.0.0", recommended = "9.0.0")) { update ->
        assertEquals(UpdateActivity::class.java, update.javaClass)
        val skip = update.findViewById<Button>(R.id.skip)
        assertEquals(View.VISIBLE, skip.visibility)

        skip.performClick()

        assertTrue(AppRun.follow(update, quietMillis = 5_000) is WelcomeActivity)
    }
}
