/*
 * Checks live-event chat on a player whose chat is turned on by remote settings: CHAT is passed to
 * startMain as the site's settings JSON. openConcertChat signs in and runs an optional hook. It
 * then sets a device id, opens Live from the left menu, taps the Harbour Concert card and waits
 * until the chat page on show lists a message. chat() finds that page through its visible input
 * field, and messages() reads its texts. server() calls the test server's endpoints to set up or
 * inspect state. The tests send a message, create and share a private chat, mute a second PubNub
 * client's user, and find the input locked while banned.
 */
package co.cytero.videoapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.view.CyteroButton
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.pubnub.api.v2.PNConfiguration
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * P17: a signed-in viewer of a live event in its chats (through the PubNub stand-in): writes in the
 * public chat, creates a private chat and shares its invite link, mutes a user, and cannot write
 * while banned.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            // Reading the lazy port points the app's endpoints at the local server before the
            // application is created.
            AppRun.port
        }

        /**
         * A bare JSON member without braces. Tests wrap it in braces or join it with other
         * members. Its pub and sub keys are the ones the second PubNub client in the mute test
         * uses.
         */
        private const val CHAT = """"chat_configuration": {"android": {"enabled": true, "pubNubPublishKey": "pub", "pubNubSubscribeKey": "sub"}}"""
    }

    /** Signs in, opens the live schedule's started concert and waits for its chat to show its first line. */
    private fun openConcertChat(main: MainActivity, beforeOpening: () -> Unit = {}): Activity {
        AppRun.signIn(main)
        // Runs after sign-in but before the player opens, so server-side state set here is in
        // place when the chat loads.
        beforeOpening()
        // a phone has a device id, which the chat registers with
        android.provider.Settings.Secure.putString(main.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "phone-1")
        // the concert of the live schedule began half an hour ago
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children
            .filterIsInstance<CyteroButton>().first { it.text.toString() == "Live" }.performClick()
        // idle() alone does not move the looper's clock. This advances it 600 ms, so delayed
        // main-thread work from the menu tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        fun concert(): View? = AppRun.views(main.findViewById(R.id.fragment_container))
            .firstOrNull { (it as? TextView)?.text?.toString() == "Harbour Concert" }
        assertTrue(AppRun.screenLines(main).toString(), AppRun.idleUntil { concert() != null })
        var card = concert()!!
        // The title's TextView is not the click target, so the loop climbs to the clickable card.
        while (!card.isClickable) card = card.parent as View
        card.performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
        val playback = AppRun.launch(request)
        val playerView = playback.findViewById<PlayerView>(R.id.player_view)
        // The player must exist before its video size can be waited on.
        assertTrue(AppRun.idleUntil { playerView.player != null })
        MomentsTest.videoSizeKnown(playerView)
        // Until the first message shows, the chat page may not be built yet.
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { messages(playback).isNotEmpty() })
        return playback
    }

    /** The chat page on screen (of the public and the private chat's pages). */
    private fun chat(playback: Activity): View? = playback.findViewById<View>(R.id.live_chat_container)?.takeIf { it.isShown }
        ?.let { AppRun.views(it) }?.firstOrNull { it.id == R.id.input_field && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
        ?.let { it.parent.parent as View }

    /** The message texts of the chat page on show. */
    private fun messages(playback: Activity) = chat(playback)?.let { AppRun.views(it) }.orEmpty()
        .filter { it.id == R.id.chatMessage && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /**
     * Any request method works here. Reading inputStream throws IOException on an error status,
     * which fails the test.
     */
    private fun server(path: String, method: String = "GET") =
        (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection)
            .run { requestMethod = method; inputStream.bufferedReader().readText() }

    @Test
    fun aMessageSentInALiveEventsChatShowsInIt() = AppRun.startMain(remote = "{$CHAT}") { main ->
        val playback = openConcertChat(main)
        // chat() is looked up again for each step because the page on show is resolved anew every
        // time.
        chat(playback)!!.findViewById<TextView>(R.id.input_field).text = "Hello from the harbour"
        chat(playback)!!.findViewById<View>(R.id.send_button).performClick()
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { "Hello from the harbour" in messages(playback) })
    }

    @Test
    fun aPrivateChatIsCreatedAndItsInviteLinkShared() = AppRun.startMain(
        remote = """{$CHAT, "private_chats_enabled": {"android": true}}"""
    ) { main ->
        val playback = openConcertChat(main)
        playback.findViewById<View>(R.id.tab_create_private_chat).performClick()
        // Moves the looper's clock two seconds so delayed work from creating the chat runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // the private chat's page opens on its tab, with its own welcome line and the invite button
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil {
            // All three tab states and the invite welcome line must hold together. This shows the
            // private page replaced the create tab.
            playback.findViewById<View>(R.id.tab_private_chat).isShown && playback.findViewById<View>(R.id.tab_private_chat_invite).isShown &&
                !playback.findViewById<View>(R.id.tab_create_private_chat).isShown &&
                main.getString(R.string.chat_welcome_message_with_invite) in messages(playback)
        })
        playback.findViewById<View>(R.id.tab_private_chat_invite).performClick()
        val chooser = AppRun.nextStarted(playback)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent is wrapped in a chooser, so the SEND intent is read from its
        // EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val link = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link must hold a /live/ path and a chat parameter of exactly 32 lowercase hex
        // characters.
        assertTrue(link, Regex(".*/live/[^?]+\\?chat=[0-9a-f]{32}").matches(link))
    }

    @Test
    fun aMutedUsersMessagesAreHidden() = AppRun.startMain(remote = "{$CHAT}") { main ->
        val playback = openConcertChat(main)
        // another viewer writes in the concert's public chat, whose id the app registered with the server
        val chatId = Regex("/chats/([^\"?]+)").find(server("/stub/requests?prefix=/v2/sites/demo/chats/&method=PATCH"))!!.groupValues[1]
        // A separate client, as user u-fan with the same keys, publishes to that chat's channel.
        // async with an empty callback ignores the outcome.
        PubNub.create(PNConfiguration.builder(UserId("u-fan"), "sub").apply { publishKey = "pub" }.build())
            .publish(chatId, mapOf("username" to "Loud Fan", "powrUserId" to "u-fan", "value" to "Cheap tickets here"), null, true, true)
            .async { }
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { "Cheap tickets here" in messages(playback) })
        // The row holding the message also holds its mute button.
        val row = AppRun.views(chat(playback)!!).first { it.id == R.id.chatMessage && (it as TextView).text == "Cheap tickets here" }.parent as View
        row.findViewById<View>(R.id.mute).performClick()
        // Muting asks for confirmation first, and the positive button confirms it.
        assertTrue(AppRun.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The list must be non-empty, so a blank page during a refresh does not pass as the
        // message being hidden.
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { messages(playback).let { it.isNotEmpty() && "Cheap tickets here" !in it } })
        // The server recorded a POST to u-fan's muted-user path, which shows the mute was sent.
        assertTrue(server("/stub/requests?prefix=/v2/sites/demo/muted-users/u-fan&method=POST").contains("u-fan"))
    }

    @Test
    fun aBannedUserCannotWrite() = AppRun.startMain(remote = "{$CHAT}") { main ->
        val playback = openConcertChat(main) { server("/stub/bans?email=demo@example.com&minutes=60", "POST") }
        val input = chat(playback)!!.findViewById<TextView>(R.id.input_field)
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil {
            input.hint.toString().startsWith("You cannot post in this chat until ")
        })
        // With neither kind of focus, the field cannot take typed input.
        assertFalse(input.isFocusable || input.isFocusableInTouchMode)
    }
}
