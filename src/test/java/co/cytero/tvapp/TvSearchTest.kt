/*
 * Exercises the TV search screen under Robolectric against the local server. The browse screen's
 * search orb starts the search activity, and a query submitted with the search editor action fills
 * the result list. The radio-group filters switch the result type, and a faked speech recogniser
 * result replaces the query. Scrolling to the list's end then loads a second page of results. The
 * server's video list is extended with 25 Tide Table videos, so paging has more than one page to
 * fetch. Results arrive asynchronously, so every check polls the adapter's current list through
 * titles.
 */
package co.cytero.tvapp

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.inputmethod.EditorInfo
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.activity.SearchActivity
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import tv.powr.viewdata.VideoViewData

/**
 * T12: the search orb of the TV browse screen opens search; a typed query lists the server's
 * results of the selected type, a filter changes the type, and the voice recogniser's text
 * becomes the query.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvSearchTest {

    /**
     * AppRun.port is read before any test, so AppRun's server setup is done before the app starts.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /**
     * The config edit puts 25 videos at the head of the server's videos array, each in the news
     * channel, two days old and sixty long, titled Tide Table 1 to Tide Table 25.
     */
    @Test
    fun aTypedOrSpokenQueryListsTheServersResultsOfTheSelectedType() = AppRun.startTv({ c -> c.replace("\"videos\": [", "\"videos\": [" +
        (1..25).joinToString("") { "{\"uid\": \"v-tide-$it\", \"channelId\": \"news\", \"title\": \"Tide Table $it\", \"description\": \"Tides.\", \"daysAgo\": 2, \"duration\": 60}," }) }) { tv ->
        val app = RuntimeEnvironment.getApplication()
        // the device has a speech recogniser, and the app may record audio
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.example.voice"; name = "Recogniser" } })
        // A recognition service is registered and RECORD_AUDIO is granted before search opens, so
        // the speech orb later finds a recogniser it may use.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = tv as FragmentActivity
        val main = screen.supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        main.titleViewAdapter.searchAffordanceView.performClick()
        // The orb click only records an intent; launching that intent by hand creates the search
        // screen.
        val search = AppRun.launch(AppRun.nextStarted(screen)!!)
        assertEquals(SearchActivity::class.java, search.javaClass)

        val list = search.findViewById<RecyclerView>(R.id.list)
        // Results can mix posters, thumbnails and live events; entries of any other type are
        // dropped.
        fun titles() = (list.adapter as ListAdapter<*, *>).currentList.mapNotNull {
            when (it) {
                is VideoViewData.PosterViewData -> it.title
                is VideoViewData.ThumbnailViewData -> it.title
                is VideoViewData.LiveEventViewData -> it.title
                else -> null
            }
        }
        val filters = search.findViewById<RadioGroup>(R.id.filters_group_container)
        // The filter buttons appear only after the screen starts, so the test waits for at least
        // one before reading their labels.
        assertTrue(AppRun.idleUntil { filters.childCount > 0 })
        assertEquals(listOf("Movies", "Series", "Videos", "Live", "Episodes"), (0 until filters.childCount).map { (filters.getChildAt(it) as TextView).text.toString() })
        val query = search.findViewById<TextView>(R.id.searchEditText)
        query.text = "storm"
        // Setting the text alone does not search; the editor action with IME_ACTION_SEARCH submits
        // it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // the first filter is movies
        AppRun.idleUntil { titles() == listOf("The Long Voyage") }
        // The wait's result is not asserted; this assertion reports the screen's lines if the
        // titles differ.
        assertEquals("${AppRun.screenLines(search)}", listOf("The Long Voyage"), titles())
        println("TV search: ${AppRun.screenLines(search)}")
        (filters.getChildAt(2) as RadioButton).isChecked = true
        // The third filter is Videos, as the label check above shows, and its results replace the
        // movie.
        assertEquals("Videos", (filters.getChildAt(2) as RadioButton).text.toString())
        AppRun.idleUntil { titles() == listOf("Storm Watch") }
        assertEquals(listOf("Storm Watch"), titles())

        // voice: the orb starts the recogniser, whose text becomes the query
        search.findViewById<android.view.View>(R.id.speechOrb).performClick()
        // Robolectric keeps the latest recogniser created, and its shadow lets the test deliver a
        // result; the recognised text fills the query field and searches without an editor action.
        val recogniser = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recogniser.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("harbour")) })
        assertEquals("harbour", query.text.toString())
        AppRun.idleUntil { titles() == listOf("Harbour Lights") }
        assertEquals(listOf("Harbour Lights"), titles())

        // paging: the server's first page holds 20 videos; the list's end, as the D-pad reaches it, loads the rest
        query.text = "tide"
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Although 25 videos match, the first page holds only 20 results.
        assertTrue(AppRun.idleUntil { titles().size == 20 })
        // laid out with the clock running, the first rows alone ask for nothing more
        assertFalse(AppRun.idleUntil(1_000) { AppRun.playUntil { true }; titles().size > 20 })
        // Scrolling to the last item reaches the list's end, which asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppRun.playUntil { titles().size == 25 }
        // The titles are compared as sets, so the order in which the two pages arrive does not
        // matter.
        assertEquals((1..25).map { "Tide Table $it" }.toSet(), titles().toSet())
    }
}
