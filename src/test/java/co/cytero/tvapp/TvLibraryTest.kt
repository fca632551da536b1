/*
 * Drives the television build's browse screen under Robolectric against the local server that
 * AppRun runs, and checks that the library page lists the signed-in account's saved titles. The
 * withLibrary edit adds a library entry to the server's menu and puts one movie and one series in
 * the demo account's watch later. signIn goes from the settings page through the sign-in by code
 * screen and enters the shown code on the server over HTTP. Only after the sign-in result is
 * handed back to the browse screen does the test select the library row and read poster titles
 * from its list, first on the default tab and then on the second.
 */
package co.cytero.tvapp

import android.app.Activity
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.MyLibraryFragment
import co.cytero.tvapp.ui.settings.SettingsFragment
import co.cytero.tvapp.ui.settings.SettingsViewModel
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.myLibrary.list.MyLibraryItem
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** T11: the TV library page lists the signed-in account's movies and series from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvLibraryTest {

    /**
     * AppRun.port is read once per class before any test, so whatever setup that property performs
     * is done before the app starts; the value itself is not used.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** The site's menu with a library, and a movie and a series in the demo account's watch later. */
    private val withLibrary: (String) -> String = {
        it.replace("\"leftMenu\": [", "\"leftMenu\": [{\"enabled\": true, \"_id\": \"menu-library\", \"order\": 5, \"label\": \"My Library\", \"type\": \"library\"},")
            .replace("\"password\": \"demo1234\",", "\"password\": \"demo1234\", \"watchLater\": [\"m-voyage\", \"s-garden\"],")
    }

    /** Logs the demo account in from the settings page, by the code the sign-in screen shows. */
    private fun signIn(screen: Activity, main: MainFragment) {
        // Settings is the last header (TvStartTest checks this), so selecting size minus one opens
        // the settings page.
        main.setSelectedPosition(main.adapter.size() - 1)
        var page: SettingsFragment? = null
        // The settings fragment is added asynchronously, so each poll reads the child fragments
        // again and waits until its adapter has a row, because the next step reads row 0.
        assertTrue(AppRun.idleUntil {
            page = main.childFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()
            page?.adapter?.size()?.let { it > 0 } == true
        })
        val items = (page!!.adapter.get(0) as ListRow).adapter
        // The Log in entry is picked by the title it shows, which is resolved against the screen's
        // resources.
        val logIn = (0 until items.size()).map { items.get(it) as SettingsViewModel.MenuItem }.first { it.title(screen) == "Log in" }
        // The click listener is called directly with null view holders and a null row, so only the
        // item is passed; idling the main looper then lets the started activity be recorded.
        page!!.onItemViewClickedListener.onItemClicked(null, logIn, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric only records the intent that the click started, so the sign-in screen is
        // launched by hand from it.
        val request = AppRun.nextStarted(screen)!!
        val signIn = AppRun.launch(request)
        val code = signIn.findViewById<TextView>(R.id.tvActivationCode)
        // The activation code comes from the server, so the test waits until it is shown before
        // putting it in the URL.
        assertTrue(AppRun.idleUntil { code.text.isNotEmpty() })
        // Posts the shown code with the demo email to the server's code endpoint; the sign-in
        // screen is then expected to finish once the code is accepted.
        val enter = URL("http://localhost:${AppRun.port}/stub/codes/${code.text}/enter?email=demo@example.com").openConnection() as HttpURLConnection
        assertEquals(200, enter.run { requestMethod = "POST"; responseCode })
        assertTrue(AppRun.idleUntil { signIn.isFinishing })
        // The browse screen receives RESULT_OK for the original request, as if the sign-in screen
        // had returned it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null)
    }

    /**
     * deviceId gives the device an id, which sign-in by code asks with.
     */
    @Test
    fun theLibraryListsTheSignedInAccountsMoviesAndSeries() = AppRun.startTv(withLibrary, deviceId = "tv-device-2") { tv ->
        val screen = tv as FragmentActivity
        val main = screen.supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        signIn(screen, main)

        // The library row is found by its type rather than its position, since withLibrary inserts
        // its menu entry among the others.
        main.setSelectedPosition((0 until main.adapter.size()).first { main.adapter.get(it) is MainFragment.LibraryRow })
        var library: MyLibraryFragment? = null
        // titles gives an empty list while the fragment, its view, the list or its adapter is
        // still missing, so polling can call it from the start; an item that is not a Poster fails
        // the cast.
        fun titles() = ((library?.view?.findViewById<RecyclerView>(R.id.list)?.adapter as? ListAdapter<*, *>)?.currentList.orEmpty())
            .map { (it as MyLibraryItem.Poster).title }
        assertTrue(AppRun.idleUntil {
            library = main.childFragmentManager.fragments.filterIsInstance<MyLibraryFragment>().firstOrNull()
            titles().isNotEmpty()
        })
        println("TV library: ${AppRun.screenLines(screen)}")
        // The default tab holds only the series from watch later.
        assertEquals(listOf("Garden Stories"), titles())

        // Checking the second radio button switches the tab; the list updates asynchronously,
        // hence the wait for the movie.
        val tabs = library!!.requireView().findViewById<RadioGroup>(R.id.tab_selector)
        (tabs.getChildAt(1) as RadioButton).isChecked = true
        assertTrue(AppRun.idleUntil { titles() == listOf("The Long Voyage") })
    }
}
