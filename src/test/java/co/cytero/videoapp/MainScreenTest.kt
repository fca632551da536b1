/*
 * Tests the phone main screen and the screens it opens. Most tests go through main, which hands
 * AppRun.startMain an edit of the catalogue text and an optional remote configuration in JSON.
 * They then click views and wait on screen state: the fragment in R.id.fragment_container for menu
 * screens, and the one in R.id.fragment for screens laid over discover. A few tests also call the
 * app's component or singletons directly to check what a setting stored. The library paging test
 * needs no app run: it wires MyLibrarySource to stub api and session objects and counts the pages
 * requested.
 */
package co.cytero.videoapp

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.MyLibraryPage
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.myLibrary.MyLibraryApiService
import co.cytero.core.data.myLibrary.MyLibrarySource
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.playback.quality.Quality
import co.cytero.core.data.source.State
import co.cytero.extenstions.rx2.MainDisposable
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.videoapp.ui.fragment.SearchFragment
import co.cytero.videoapp.ui.fragment.SettingsFragment
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment
import co.cytero.videoapp.ui.fragment.myLibrary.MyLibraryFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.util.AppSettings
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * P6, P7, P10 and P21: the phone main screen, reached from the launcher through the welcome screen's Skip,
 * against the stand-in back end. The left menu lists the consumer's items and opens their screens
 * (settings and sign-in behind the parental gate); discover shows the server's categories,
 * featured items, playlists and channel shelves; the library lists the account's movies and series;
 * settings change what the player reads.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Reads AppRun.port once before any test in the class runs; the value itself is not used here.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /**
     * The default edit returns the catalogue unchanged and remote defaults to null. Callers pass
     * replace edits whose search text must match the catalogue exactly; otherwise replace changes
     * nothing, and the test fails later on a missing view or item.
     */
    private fun <T> main(editCatalogue: (String) -> String = { it }, remote: String? = null, then: (MainActivity) -> T): T =
        AppRun.startMain(editCatalogue, remote, then)

    /**
     * Only the container fragment: screens laid over discover, such as details and search, live in
     * R.id.fragment and are looked up separately.
     */
    private fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Keeps only the CyteroButton children, in layout order, so any other views in the container
     * are skipped.
     */
    private fun menuButtons(main: MainActivity) =
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children.filterIsInstance<CyteroButton>().toList()

    /**
     * The menu's labels must match this list exactly and in this order; a missing or extra menu
     * item in the catalogue fails here.
     */
    @Test
    fun theLeftMenuListsTheConsumersItemsAndOpensTheirScreens() = main { main ->
        val navigation = ViewModelProvider(main)[NavigationViewModel::class.java]
        // the epg item shows one button per guide tab, labelled with the tab
        assertEquals(listOf("Discover", "TV Guide", "Live", "News"), menuButtons(main).map { it.text.toString() })
        assertTrue(AppRun.idleUntil { screen(main) is DiscoverFragment })

        // The menu state is read from the activity's NavigationViewModel rather than from the
        // drawer view.
        main.findViewById<View>(R.id.btn_menu).performClick()
        assertTrue(navigation.isLeftMenuOpened)

        // settings open only once the parental gate is answered
        main.findViewById<View>(R.id.btn_settings).performClick()
        // Without the gate's answer the settings fragment never appears and the wait below fails.
        AppRun.answerGate(main)
        assertTrue(AppRun.idleUntil { screen(main) is SettingsFragment })
        assertFalse(navigation.isLeftMenuOpened)

        // a menu item is announced once the menu has closed
        menuButtons(main).first().performClick()
        // Advancing the main looper 600 ms lets the menu finish closing before the wait for the
        // Discover screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.idleUntil { screen(main) is DiscoverFragment })
        // The anonymous session labels the button for signing in; after AppRun.signIn the same
        // button reads Sign out.
        assertEquals("Sign in", main.findViewById<Button>(R.id.btn_sign_up_out).text.toString())
    }

    @Test
    fun aSignedInUserSignsOutOnceConfirmed() = main { main ->
        AppRun.signIn(main)
        // The button is fetched once and reused for both clicks, so it must stay the same view
        // across the dialog's two answers.
        val signInOut = main.findViewById<Button>(R.id.btn_sign_up_out)
        assertEquals("Sign out", signInOut.text.toString())
        assertEquals("demo@example.com", main.findViewById<TextView>(R.id.email).text.toString())

        // signing out asks first; "no" keeps the session
        signInOut.performClick()
        // The negative answer leaves Session non-anonymous; only the positive answer below ends
        // the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(Session.getInstance().isAnonymous)
        signInOut.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // without a funnel the signed-out user is shown the welcome screen
        assertEquals(WelcomeActivity::class.java.name, AppRun.nextStarted(main)?.component?.className)
        // The session is checked after the welcome screen's intent, so the sign-out has completed
        // by the time the next activity is requested.
        assertTrue(Session.getInstance().isAnonymous)
    }

    @Test
    fun theProfileShowsTheAccountAndChangesItsPassword() = main { main ->
        AppRun.signIn(main)
        // Tapping the account's email starts the profile activity, which is then launched by hand
        // and cast so that its fragment manager can be read.
        main.findViewById<View>(R.id.email).performClick()
        val profile = AppRun.launch(AppRun.nextStarted(main)!!) as FragmentActivity
        assertTrue(AppRun.idleUntil { profile.findViewById<TextView>(R.id.email)?.text.toString() == "demo@example.com" })

        profile.findViewById<View>(R.id.edit_password).performClick()
        // Idling the main looper commits the fragment transaction, so the password form can be
        // found by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle()
        val form = profile.supportFragmentManager.findFragmentByTag(EditPasswordFragment::class.java.name)!!.requireView()
        // The same form view serves both attempts; each call overwrites both fields before it taps
        // save.
        fun save(current: String) {
            form.findViewById<TextView>(R.id.current_password).text = current
            form.findViewById<TextView>(R.id.new_password).text = "fresh5678"
            form.findViewById<View>(R.id.btn_save).performClick()
        }
        // a wrong current password is reported with the server's message
        save("wrong")
        // The error text must equal the server's message word for word.
        assertTrue(AppRun.idleUntil { form.findViewById<TextView>(R.id.error).text.toString() == "The current password is wrong" })
        save("demo1234")
        assertTrue(AppRun.idleUntil { ShadowToast.getTextOfLatestToast() == profile.getString(R.string.change_password_successfully_changed) })
    }

    @Test
    fun theLibraryListsTheAccountsMoviesAndSeriesAndOpensTheirDetails() = main({
        // The first edit puts both ids on the account's watch-later list. The second appends a
        // library menu item with order 5 right after the catalogue's channel-tab item, so that a
        // My Library button exists.
        it.replace("\"verified\": true}", "\"verified\": true, \"watchLater\": [\"m-voyage\", \"s-garden\"]}")
            .replace("\"tabs\": [{\"template\": \"channel\"}]}",
                "\"tabs\": [{\"template\": \"channel\"}]},\n      {\"enabled\": true, \"_id\": \"menu-library\", \"order\": 5, \"label\": \"My Library\", \"type\": \"library\", \"channels\": [], \"tabs\": []}")
    }) { main ->
        AppRun.signIn(main)
        menuButtons(main).first { it.text.toString() == "My Library" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.idleUntil { screen(main) is MyLibraryFragment })
        // The view is taken once, after the wait, and reused for the tab selector and the progress
        // indicator.
        val library = screen(main)!!.requireView()
        val list = library.findViewById<RecyclerView>(R.id.list)
        // the posters carry no text: each is described by its title
        fun titles() = list.children.map { it.contentDescription?.toString() }.toList()
        // state() is only a failure message; like every assertTrue message, it is built before the
        // wait runs.
        fun state() = "${titles()} items=${list.adapter?.itemCount} h=${list.height} " +
            "loading=${library.findViewById<View>(R.id.progress_view).isShown} ${AppRun.screenLines(main)}"
        // with both kinds in the library, the series tab comes first
        assertTrue(state(), AppRun.idleUntil { titles() == listOf("Garden Stories") })
        // Every child of the tab selector is cast to TextView, so any other view there would throw
        // ClassCastException.
        library.findViewById<ViewGroup>(R.id.tab_selector).children.first { (it as TextView).text.toString() == "Movies" }.performClick()
        assertTrue(state(), AppRun.idleUntil { titles() == listOf("The Long Voyage") })
        // a poster opens its details
        list.getChildAt(0).performClick()
        assertTrue(AppRun.idleUntil {
            (main.supportFragmentManager.findFragmentById(R.id.fragment) as? MovieInfoFragment)?.view
                ?.findViewById<TextView>(R.id.title)?.text?.toString() == "The Long Voyage"
        })
    }

    /**
     * Runs without the app: it checks how MyLibrarySource.Movies pages when a request fails.
     * Across construction and the two loadMore calls, the api sees page 0 (which succeeds and has
     * more), page 1 (which fails) and page 1 again (which succeeds and ends the list).
     */
    @Test
    fun aLibraryPageThatFailedIsAskedForAgainOnTheNextLoadMore() {
        val requested = mutableListOf<Int>()
        // Each stub answers through Observable.just, which emits when subscribed; pageSize is
        // ignored.
        val api = object : MyLibraryApiService {
            override fun getMyLibraryMovies(channel: Channel, page: Int, pageSize: Int): Observable<NetworkResult<MyLibraryPage>> {
                // Pages are recorded before the check below, so the list already holds the current
                // page when the check runs.
                requested += page
                // the first request for the second page fails
                if (requested == listOf(0, 1)) return Observable.just(NetworkResult.Error(IOException("offline")))
                // hasMore is true only for page 0, so the source has no further page to ask for
                // after page 1.
                return Observable.just(NetworkResult.Success(Gson().fromJson(
                    """{"items": [{"uid": "m-$page"}], "hasMore": ${page == 0}}""", MyLibraryPage::class.java)))
            }
            // The series stub never emits, so the Movies source is the only one that can produce
            // data.
            override fun getMyLibrarySeries(channel: Channel, page: Int, pageSize: Int): Observable<NetworkResult<MyLibraryPage>> =
                Observable.never()
        }
        // BehaviorSubject hands its default, an active session authorised by code, to each
        // subscriber as soon as it subscribes.
        val session = object : SessionTypeSource {
            override val sessionType = BehaviorSubject.createDefault<SessionTypeSource.SessionType>(
                SessionTypeSource.SessionType.AuthorizedByCode(isActive = true))
        }
        val source = MyLibrarySource.Movies(MainDisposable(), session, api)
        source.loadMore()
        source.loadMore()
        // The cast throws if the source is still loading or reports an error instead of data.
        val data = source.data.value as State.Data
        assertEquals(listOf(0, 1, 1), requested)
        // The failed attempt adds no item and does not duplicate m-0.
        assertEquals(listOf("m-0", "m-1"), data.items.map { it.uid })
    }

    @Test
    fun searchFromTheActionBarListsMatchesByTypeOrTheEmptyState() = main { main ->
        main.findViewById<View>(R.id.btn_search_open).performClick()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is SearchFragment })
        val query = main.findViewById<EditText>(R.id.search_text)
        fun results() = AppRun.screenLines(main).toString()
        query.setText("voyage")
        // Advancing the looper a full second after each query lets delayed work queued by the text
        // change run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(results(), AppRun.idleUntil { results().contains("The Long Voyage") })
        query.setText("nothing like this")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(results(), AppRun.idleUntil { main.findViewById<View>(R.id.no_items_message).isShown })
        // the search screen's back returns to discover
        main.supportFragmentManager.findFragmentById(R.id.fragment)!!.requireView().findViewById<View>(R.id.btn_back).performClick()
        // An empty R.id.fragment means the search screen is gone and discover shows again.
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) == null })
    }

    @Test
    fun theMutedUsersListUnmutesAUser() = main({
        // The edit adds one muted user to the account record. The remote configuration enables
        // chat on Android, and the test waits for the muted-users button to be shown before using
        // it.
        it.replace("\"dob\": \"19900101\", \"verified\": true}",
            "\"dob\": \"19900101\", \"verified\": true, \"muted\": [{\"id\": \"u-noisy\", \"name\": \"Noisy Neighbour\"}]}")
    }, remote = """{"chat_configuration": {"android": {"enabled": true, "pubNubPublishKey": "pub", "pubNubSubscribeKey": "sub"}}}""") { main ->
        AppRun.signIn(main)
        main.findViewById<View>(R.id.email).performClick()
        val profile = AppRun.launch(AppRun.nextStarted(main)!!) as FragmentActivity
        assertTrue(AppRun.idleUntil { profile.findViewById<View>(R.id.muted_users_button)?.isShown == true })
        profile.findViewById<View>(R.id.muted_users_button).performClick()
        val muted = AppRun.launch(AppRun.nextStarted(profile)!!)
        fun lines() = AppRun.screenLines(muted).toString()
        assertTrue(lines(), AppRun.idleUntil { lines().contains("Noisy Neighbour") })
        muted.findViewById<View>(R.id.unmute).performClick()
        // The safe calls skip the confirmation if no dialog is showing; the test then relies only
        // on the entry disappearing.
        ShadowAlertDialog.getLatestAlertDialog()?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        assertTrue(lines(), AppRun.idleUntil { !lines().contains("Noisy Neighbour") })
    }

    /**
     * The custom link's URL carries two bracketed placeholders; the loaded URL checked below has
     * them replaced by the site id and the platform. The consent settings set the page URL and the
     * two values expected in its query.
     */
    @Test
    fun theCustomLinkAndPrivacyChoicesPagesOpenWithTheirValuesFilledIn() = main(remote = """{
        "menu_custom_links": {"android": {"customLinks": [{"title": "Help", "url": "https://demo.example.com/help?site=[MICROSITE]&on=[PLATFORM]", "type": "in-app"}]}},
        "ketch": {"android": {"orgCode": "org1", "propertyName": "app1", "consentPageUrl": "https://consent.example.com/page"}}}""") { main ->
        main.findViewById<ViewGroup>(R.id.left_menu_custom_links_container).children
            .first { (it as? TextView)?.text == "Help" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(AppRun.idleUntil { screen(main) is tv.powr.customLink.InAppUrlFragment })
        val page = main.findViewById<android.webkit.WebView>(R.id.web_view)
        // The check is on the exact URL the WebView last loaded.
        assertTrue(AppRun.idleUntil { shadowOf(page).lastLoadedUrl == "https://demo.example.com/help?site=demo&on=mobile" })

        assertTrue(AppRun.idleUntil { main.findViewById<View>(R.id.btn_privacy).visibility == View.VISIBLE })
        main.findViewById<View>(R.id.btn_privacy).performClick()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is tv.powr.privacy.ketch.ui.mobile.KetchFragment })
        val consent = main.findViewById<android.webkit.WebView>(R.id.webview)
        // Only the prefix is compared, because the advertising id that follows is not fixed.
        assertTrue(AppRun.idleUntil { shadowOf(consent).lastLoadedUrl?.startsWith("https://consent.example.com/page?orgCode=org1&propertyName=app1&aaid=") == true })
    }

    @Test
    fun discoverShowsTheServersCategoriesFeaturedItemsAndShelves() = main { main ->
        val shelves = main.findViewById<RecyclerView>(R.id.videos_superview)
        // itemCount is 0 until the server's data arrives, so the shelf count below is read only
        // after it.
        assertTrue(AppRun.idleUntil { (shelves.adapter?.itemCount ?: 0) > 0 })
        val lines = AppRun.screenLines(main)
        assertTrue(lines.toString(), lines.any { it.endsWith(": Home") } && lines.any { it.endsWith(": Kids") })
        // featured, playlists, then the category's channels
        assertEquals(6, shelves.adapter!!.itemCount)
        assertTrue(AppRun.idleUntil { AppRun.screenLines(main).any { it.contains("The Long Voyage") } })

        // Scrolling to the last row lets the recycler bind the rows further down, whose titles are
        // then expected among the screen lines.
        shelves.scrollToPosition(5)
        assertTrue(AppRun.idleUntil { AppRun.screenLines(main).any { it.endsWith(": Events") } })
        assertTrue(AppRun.idleUntil { AppRun.screenLines(main).any { it.endsWith(": Shows") } })

        // a channel shelf opens the channel's details over discover; back returns to discover
        shelves.scrollToPosition(2)
        assertTrue(AppRun.idleUntil { shelves.children.any { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" } })
        shelves.children.first { it.findViewById<TextView>(R.id.shelf_title)?.text == "News" }
            .findViewById<View>(R.id.shelf_details).performClick()
        // The channel's details open in R.id.fragment, over discover, and back empties it again.
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) is ChannelDetailsFragment })
        assertTrue(AppRun.idleUntil { AppRun.screenLines(main).any { it.contains("Harbour Lights") } })
        main.onBackPressed()
        assertTrue(AppRun.idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment) == null })

        // another category shows its own shelves
        val tabs = main.findViewById<ViewGroup>(R.id.categories_tabs).getChildAt(0) as ViewGroup
        tabs.children.first { (it as TextView).text == "Kids" }.performClick()
        // The Kids category has a single shelf.
        assertTrue(AppRun.idleUntil { shelves.adapter?.itemCount == 1 })
    }

    @Test
    fun thePushToggleOfASignedInUserAsksForTheNotificationPermission() = main { main ->
        AppRun.signIn(main)
        // a signed-in user passes the parental gate without a challenge
        main.findViewById<View>(R.id.btn_settings).performClick()
        // The push switch is enabled only once the settings screen has loaded.
        assertTrue(AppRun.idleUntil { main.findViewById<View>(R.id.allow_pushed_notifications)?.isEnabled == true })
        main.findViewById<View>(R.id.allow_pushed_notifications).performClick()
        assertTrue(AppRun.idleUntil {
            // The permission is not granted in this test, so the toggle requests it instead of
            // storing the choice.
            shadowOf(main).lastRequestedPermission?.requestedPermissions?.contains("android.permission.POST_NOTIFICATIONS") == true
        })
    }

    @Test
    fun thePushToggleStoresTheUsersChoice() = main { main ->
        AppRun.signIn(main)
        // With the permission granted in advance, the toggle goes straight to storing the choice,
        // unlike in the test before.
        shadowOf(main.application).grantPermissions("android.permission.POST_NOTIFICATIONS")
        main.findViewById<View>(R.id.btn_settings).performClick()
        assertTrue(AppRun.idleUntil { main.findViewById<View>(R.id.allow_pushed_notifications)?.isEnabled == true })
        main.findViewById<View>(R.id.allow_pushed_notifications).performClick()
        // Idling lets the stored setting be written before AppSettings reads it.
        shadowOf(Looper.getMainLooper()).idle()
        // the push service reads the stored choice
        assertTrue(AppSettings.isNotificationsEnabled())
    }

    @Test
    fun settingsChangeWhatThePlayerReadsAndOpenTheirLinks() = main { main ->
        main.findViewById<View>(R.id.btn_settings).performClick()
        AppRun.answerGate(main)
        assertTrue(AppRun.idleUntil { screen(main) is SettingsFragment })
        val component = CyteroApplication.getInstance().appComponent

        val autoPlay = main.findViewById<CompoundButton>(R.id.auto_play)
        // Before and after the click, the switch must agree with the provider the player reads.
        assertEquals(component.provideAutoPlaySettingProvider().isActive, autoPlay.isChecked)
        autoPlay.performClick()
        assertEquals(autoPlay.isChecked, component.provideAutoPlaySettingProvider().isActive)

        // background playback is offered only when the remote setting allows it, off by default
        assertFalse(main.findViewById<View>(R.id.background_playback).isShown)
        assertFalse(component.providePlaybackBackgroundSettingsProvider().isActive())

        // the default quality is picked in a sheet, which the player's quality source reads
        main.findViewById<View>(R.id.quality).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The quality sheet is taken to be the settings screen's first child fragment.
        val sheet = screen(main)!!.childFragmentManager.fragments.first().requireView()
        sheet.findViewById<RecyclerView>(R.id.qualityRecycler).children
            .first { it.findViewById<TextView>(R.id.qualityText).text.contains("720") }.performClick()
        // 200 ms lets the sheet close and the label update before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("Quality: 720", main.findViewById<TextView>(R.id.quality).text.toString())
        // The choice reaches the player's quality source as a manual 720 setting; blockingFirst
        // takes the current value.
        assertEquals(Quality.Manual(720), component.provideQualitiesProvider().selectedQuality.blockingFirst())

        // an anonymous user reads the terms behind the gate
        main.findViewById<View>(R.id.terms_of_use).performClick()
        // Opening the terms asks the gate again; answered, the app starts a view intent whose data
        // contains the terms path.
        AppRun.answerGate(main)
        val terms = AppRun.nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertTrue(terms.dataString!!, terms.dataString!!.contains("/pages/tos"))
    }
}
