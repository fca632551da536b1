package co.cytero.videoapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.data.playback.quality.Quality
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.SettingsFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment
import co.cytero.videoapp.ui.fragment.myLibrary.MyLibraryFragment
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * P6, P7, P10 and P21: the phone main screen, reached from the launcher through the welcome screen's Skip,
 * against the stand-in back end. The left menu lists the consumer's items and opens their screens
 * (settings and sign-in behind the parental gate); discover shows the server's categories,
 * featured items, playlists and channel shelves; the library lists the account's movies and series;
 * settings change what the player reads.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** Starts the app from its launcher, skips the welcome screen and runs [then] on the main screen. */
    private fun <T> main(editCatalogue: (String) -> String = { it }, then: (MainActivity) -> T): T {
        val server = AppRun.startServer(editCatalogue)
        try {
            val context = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).setClass(context, PreSplashActivity::class.java).addCategory(Intent.CATEGORY_LAUNCHER)
            val welcome = AppRun.follow(AppRun.launch(intent), quietMillis = 5_000)
            assertTrue(welcome is WelcomeActivity)
            welcome.findViewById<View>(R.id.skip).performClick()
            return then(AppRun.launch(AppRun.nextStarted(welcome)!!) as MainActivity)
        } finally {
            server.stop()
        }
    }

    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

    private fun menuButtons(main: MainActivity) =
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children.filterIsInstance<CyteroButton>().toList()

    @Test
    fun theLeftMenuListsTheConsumersItemsAndOpensTheirScreens() = main { main ->
        val navigation = ViewModelProvider(main)[NavigationViewModel::class.java]
        // the epg item shows one button per guide tab, labelled with the tab
        assertEquals(listOf("Discover", "TV Guide", "Live", "News"), menuButtons(main).map { it.text.toString() })
        assertTrue(AppRun.waitFor { screen(main) is DiscoverFragment })

        main.findViewById<View>(R.id.btn_main_menu).performClick()
        assertTrue(navigation.isLeftMenuOpened)

        // settings open only once the parental gate is answered
        main.findViewById<View>(R.id.btn_settings).performClick()
        AppRun.passParentalGate(main)
        assertTrue(AppRun.waitFor { screen(main) is SettingsFragment })
        assertFalse(navigation.isLeftMenuOpened)

        // a menu item is announced once the menu has closed
        menuButtons(main).first().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.waitFor { screen(main) is DiscoverFragment })
        assertEquals("Sign in", main.findViewById<Button>(R.id.btn_sign_up_out).text.toString())
    }

    @Test
    fun discoverShowsTheServersCategoriesFeaturedItemsAndShelves() = main { main ->
        val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
        assertTrue(AppRun.waitFor { (shelves.adapter?.itemCount ?: 0) > 0 })
        val lines = AppRun.screenLines(main)
        assertTrue(lines.toString(), lines.any { it.endsWith(": Home") } && lines.any { it.endsWith(": Kids") })
        // featured, playlists, then the category's channels
        assertEquals(6, shelves.adapter!!.itemCount)
        assertTrue(AppRun.waitFor { AppRun.screenLines(main).any { it.contains("The Long Voyage") } })

        shelves.scrollToPosition(5)
        assertTrue(AppRun.waitFor { AppRun.screenLines(main).any { it.endsWith(": Events") } })
        assertTrue(AppRun.waitFor { AppRun.screenLines(main).any { it.endsWith(": Shows") } })

        // a channel shelf opens the channel's details over discover; back returns to discover
        shelves.scrollToPosition(2)
        assertTrue(AppRun.waitFor { shelves.children.any { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" } })
        shelves.children.first { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" }
            .findViewById<View>(R.id.shelf_details).performClick()
        assertTrue(AppRun.waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment) is ChannelDetailsFragment })
        assertTrue(AppRun.waitFor { AppRun.screenLines(main).any { it.contains("Harbour Lights") } })
        main.onBackPressed()
        assertTrue(AppRun.waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment) == null })

        // another category shows its own shelves
        val tabs = main.findViewById<ViewGroup>(R.id.categories_tabs).getChildAt(0) as ViewGroup
        tabs.children.first { (it as TextView).text == "Kids" }.performClick()
        assertTrue(AppRun.waitFor { shelves.adapter?.itemCount == 1 })
    }

}
