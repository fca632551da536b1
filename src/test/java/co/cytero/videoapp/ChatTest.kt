package co.cytero.videoapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import co.cytero.videoapp.ui.activity.PlaybackActivity
import co.cytero.videoapp.ui.view.CyteroButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * P17: a signed-in viewer of a live event writes in its public chat (through the PubNub stand-in)
 * and the message shows in the chat's list.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    @Test
    fun aMessageSentInALiveEventsChatShowsInIt() = AppRun.startMain(
        remote = """{"chat_configuration": {"android": {"enabled": true, "pubNubPublishKey": "pub", "pubNubSubscribeKey": "sub"}}}"""
    ) { main ->
        AppRun.signIn(main)
        // a phone has a device id, which the chat registers with
        android.provider.Settings.Secure.putString(main.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "phone-1")
        // the concert of the live schedule began half an hour ago
        main.findViewById<ViewGroup>(R.id.left_menu_items_container).children
            .filterIsInstance<CyteroButton>().first { it.text.toString() == "Live" }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        fun concert(): View? = AppRun.views(main.findViewById(R.id.fragment_container))
            .firstOrNull { (it as? TextView)?.text?.toString() == "Harbour Concert" }
        assertTrue(AppRun.screenLines(main).toString(), AppRun.idleUntil { concert() != null })
        var card = concert()!!
        while (!card.isClickable) card = card.parent as View
        card.performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
        val playback = AppRun.launch(request)
        val playerView = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.idleUntil { playerView.player != null })
        MomentsTest.videoSizeKnown(playerView)

        fun chat() = playback.findViewById<View>(R.id.live_chat_container)?.takeIf { it.isShown }
        fun messages() = chat()?.let { AppRun.views(it) }.orEmpty()
            .filter { it.id == R.id.chatMessage }.map { (it as TextView).text.toString() }.toList()
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { messages().isNotEmpty() })
        chat()!!.findViewById<TextView>(R.id.input_field).text = "Hello from the harbour"
        chat()!!.findViewById<View>(R.id.send_button).performClick()
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { "Hello from the harbour" in messages() })
    }
}
