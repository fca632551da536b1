/*
 * Drives the phone app from its launcher through the welcome screen and its gate, email sign-up,
 * log-in and password reset, a site link and the region block, each test running inside withServer
 * so a StubServer is up for its whole length. The helpers share one path: openEmailScreen passes
 * the gate and launches the activity that Log in starts, form reads whichever fragment currently
 * fills R.id.fragment_container, and submit fills that fragment's fields and presses its submit
 * button. The forms answer asynchronously, so assertions wait with AppRun.idleUntil instead of
 * checking right after a click.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.ui.activity.DeeplinkActivity
import co.cytero.videoapp.ui.fragment.EmailLoginFragment
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment
import co.cytero.videoapp.ui.fragment.SignUpFragment
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * P3 welcome, P4 email account, P5 parental gate, P2 site links and P23 region block, each from
 * the phone launcher against the stand-in back end.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeAndAccountTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /**
     * Stops the server in finally, so the server is stopped even when an assertion in the block
     * fails.
     */
    private fun withServer(block: (StubServer) -> Unit) {
        val server = AppRun.startServer()
        try {
            block(server)
        } finally {
            server.stop()
        }
    }

    /** Welcome (gate passed) and the email screen its Log in opens. */
    private fun openEmailScreen(): Pair<Activity, EmailAuthActivity> {
        val welcome = AppRun.startPhone()
        // The gate is answered before Log in is clicked.
        AppRun.answerGate(welcome)
        welcome.findViewById<View>(R.id.login_email).performClick()
        // The started intent is launched as a real activity and cast. The welcome screen is
        // returned as well, so signUpLogOutAndLogInAgain can deliver the auth result back to it.
        return welcome to AppRun.launch(AppRun.nextStarted(welcome)!!) as EmailAuthActivity
    }

    /**
     * Looked up again on every call, because the email screen swaps fragments in the container as
     * the user moves between sign-up, log-in and reset. The !! fails the test if the container is
     * empty.
     */
    private fun form(auth: Activity): Fragment =
        (auth as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    private fun showLogIn(auth: Activity) {
        // On the first form, side_action switches to log-in. The wait confirms the swap before any
        // fields are filled.
        form(auth).requireView().findViewById<View>(R.id.side_action).performClick()
        assertTrue(AppRun.idleUntil { form(auth) is EmailLoginFragment })
    }

    /**
     * The password is optional because the reset form is submitted with an email only. When it is
     * null, the password field is left untouched.
     */
    private fun submit(auth: Activity, email: String, password: String? = null) {
        val view = form(auth).requireView()
        view.findViewById<TextView>(R.id.email).text = email
        password?.let { view.findViewById<TextView>(R.id.password).text = it }
        view.findViewById<View>(R.id.btn_submit).performClick()
    }

    /**
     * Returns null when there is no view, no error field, or an error field that is not shown, so
     * null always means no visible error.
     */
    private fun shownError(auth: Activity): String? =
        form(auth).view?.findViewById<TextView>(R.id.error)?.takeIf { it.isShown }?.text?.toString()

    private fun startedClass(from: Activity): String? = AppRun.nextStarted(from)?.component?.className

    @Test
    fun welcomePagesShowSkipLeadsOnAndLogInOpensTheEmailScreenBehindTheGate() = withServer {
        val welcome = AppRun.startPhone()
        assertEquals(WelcomeActivity::class.java, welcome.javaClass)
        assertTrue(welcome.findViewById<ViewPager>(R.id.pages).adapter!!.count >= 1)
        assertTrue(AppRun.screenLines(welcome).any { "Terms of Service" in it })
        // The gate's challenge is already visible on arrival, before answerGate is called.
        assertTrue(welcome.findViewById<View>(R.id.challengeText).isShown)

        AppRun.answerGate(welcome)
        welcome.findViewById<View>(R.id.login_email).performClick()
        assertEquals(EmailAuthActivity::class.java.name, startedClass(welcome))

        welcome.findViewById<View>(R.id.skip).performClick()
        assertEquals(MainActivity::class.java.name, startedClass(welcome))
    }

    @Test
    fun theGateRefusesAWrongAnswerAndDecliningItLeadsOn() = withServer {
        val welcome = AppRun.startPhone()

        // With offBy = 1 the answer is wrong: the error shows, the challenge stays up and
        // nextStarted with 1_000 returns null.
        AppRun.answerGate(welcome, offBy = 1)
        assertTrue(welcome.findViewById<View>(R.id.errorText).isShown)
        assertTrue(welcome.findViewById<View>(R.id.challengeText).isShown)
        assertNull(AppRun.nextStarted(welcome, 1_000))

        // skipButton declines the gate. It is a different view from the welcome page's skip used
        // in the first test, yet it also leads to MainActivity.
        welcome.findViewById<View>(R.id.skipButton).performClick()
        assertEquals(MainActivity::class.java.name, startedClass(welcome))
    }

    @Test
    fun signUpLogOutAndLogInAgain() = withServer {
        val (welcome, auth) = openEmailScreen()
        // The fragment reference is kept because its authInteractorPhone is used later to log out.
        val signUp = form(auth) as SignUpFragment
        submit(auth, "new@example.com", "secret12")
        // Sign-up success shows up as the auth activity finishing, with the Session no longer
        // anonymous and holding the new email.
        assertTrue(AppRun.idleUntil { auth.isFinishing })
        assertFalse(Session.getInstance().isAnonymous)
        assertEquals("new@example.com", Session.getInstance().userInfo!!.email)
        // The auth activity's result code and intent are delivered to welcome explicitly, and
        // welcome reacts by starting MainActivity.
        shadowOf(welcome).receiveResult(auth.intent, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        assertEquals(MainActivity::class.java.name, startedClass(welcome))

        var loggedOut: NetworkResult<Unit>? = null
        // The logout result arrives asynchronously and is captured into loggedOut. The test first
        // waits for it, then waits for the session to turn anonymous.
        signUp.authInteractorPhone.logout().subscribe { loggedOut = it }
        assertTrue(AppRun.idleUntil { loggedOut != null })
        assertTrue(loggedOut is NetworkResult.Success)
        assertTrue(AppRun.idleUntil { Session.getInstance().isAnonymous })

        // A new email activity is started from a copy of the first one's intent, because the first
        // has already finished.
        val again = AppRun.launch(Intent(auth.intent))
        showLogIn(again)
        submit(again, "new@example.com", "secret12")
        assertTrue(AppRun.idleUntil { again.isFinishing })
        // Unlike sign-up above, log-in is also checked for RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals("new@example.com", Session.getInstance().userInfo!!.email)
    }

    @Test
    fun logInRefusesAnEmptyEmailAWrongPasswordAndAnExpiredOne() = withServer {
        val (_, auth) = openEmailScreen()
        showLogIn(auth)

        // the form's own check: no request is started
        submit(auth, "", "demo1234")
        // Waits a fixed 500 ms on a condition that never holds, giving any request time to show
        // progress or an error before the asserts below confirm that neither appeared.
        AppRun.idleUntil(500) { false }
        assertEquals(View.GONE, auth.findViewById<View>(R.id.progress_shadow).visibility)
        assertNull(shownError(auth))
        assertFalse(auth.isFinishing)

        submit(auth, "demo@example.com", "wrong-password")
        assertTrue(AppRun.idleUntil { shownError(auth) == "Wrong e-mail or password" })

        // With these credentials, log-in ends on the required-reset form with its message, and the
        // activity stays open.
        submit(auth, "expired@example.com", "old12345")
        assertTrue(AppRun.idleUntil { form(auth) is RequiredResetPasswordFragment })
        assertEquals("Your password has expired. Please reset it.",
            form(auth).requireView().findViewById<TextView>(R.id.body).text.toString())
        assertFalse(auth.isFinishing)
    }

    @Test
    fun forgotPasswordSendsTheResetAndShowsTheRecoveredScreen() = withServer { server ->
        val (_, auth) = openEmailScreen()
        showLogIn(auth)

        // The forgot-password link is a ClickableSpan inside side_action's text, so the one span
        // is clicked directly rather than the view.
        val link = form(auth).requireView().findViewById<TextView>(R.id.side_action)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        assertTrue(AppRun.idleUntil { form(auth) is ResetPasswordFragment })
        submit(auth, "demo@example.com")

        assertTrue(AppRun.idleUntil { form(auth) is PasswordRecoveredFragment })
        // Reading the server's /stub/password-resets page over HTTP confirms that the reset
        // request carried the email.
        assertTrue("demo@example.com" in URL(server.baseUrl() + "/stub/password-resets").readText())
    }

    @Test
    fun aSiteLinkOpensItsChannelOnTheMainScreen() = withServer {
        val context = RuntimeEnvironment.getApplication()
        // The link is resolved through the package manager first, to check that this BROWSABLE
        // https link reaches DeeplinkActivity before it is launched explicitly.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example.com/channels/details/news"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val resolved = context.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(DeeplinkActivity::class.java.name, resolved.name)

        // follow is given quietMillis = 5_000 and returns the screen the launch settles on.
        val screen = AppRun.follow(AppRun.launch(link.setClassName(context, resolved.name)), quietMillis = 5_000)

        assertEquals(MainActivity::class.java, screen.javaClass)
        // the main screen opens the linked channel's details
        assertTrue(AppRun.idleUntil {
            (screen as MainActivity).supportFragmentManager.findFragmentById(R.id.fragment) is ChannelDetailsFragment
        })
    }

    @Test
    fun outsideTheGeofencingTheRegionBlockOpensTheWebSite() = withServer {
        val context = RuntimeEnvironment.getApplication()
        // A network country of "fr" puts the device outside the geofencing, so the launcher lands
        // on DisableInRegionActivity.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("fr")

        val screen = AppRun.startPhone()
        assertEquals(DisableInRegionActivity::class.java, screen.javaClass)

        // The watch-on-web button starts a VIEW intent for the site's root address.
        screen.findViewById<View>(R.id.btn_watch_web).performClick()
        val web = AppRun.nextStarted(screen)!!
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://demo.example.com", web.dataString)
    }
}
