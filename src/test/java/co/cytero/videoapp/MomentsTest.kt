package co.cytero.videoapp

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.ui.viewmodels.BaseList
import co.cytero.videoapp.ui.activity.PlaybackActivity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * P16: the phone player lists the moments the server holds for its video; a moment added there is
 * saved on the server and joins the list; tapping a moment seeks the player to its time.
 */
@RunWith(RobolectricTestRunner::class)
class MomentsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }

        /**
         * Robolectric has no video decoder, so the player never learns its video's size and fills
         * the screen; this gives it the 16:9 size a phone's decoder would report.
         */
        fun videoSizeKnown(playerView: PlayerView) {
            AppRun.views(playerView).filterIsInstance<AspectRatioFrameLayout>().first().setAspectRatio(16f / 9)
        }
    }

    private fun server(path: String, body: String? = null): String =
        (URL("http://localhost:${AppRun.port}$path").openConnection() as HttpURLConnection).run {
            if (body != null) {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
            }
            inputStream.use { it.readBytes().decodeToString() }
        }

    @Test
    fun aMomentAddedAfterAnEmptyReloadShowsAlone() {
        val shown = mutableListOf<String>()
        val view = object : BaseList.View<String, String> {
            override val selectedItem: Observable<String> = Observable.never()
            override val retryAction: Observable<Unit> = Observable.never()
            override fun scroll(scroll: BaseList.ScrollDirection, smooth: Boolean) = Unit
            override fun showData() = Unit
            override fun setData(data: List<String>) { shown.clear(); shown += data }
            override fun addItem(item: String) { shown += item }
            override fun addItem(position: Int, item: String) { shown.add(position, item) }
            override fun showEmpty() = Unit
            override fun showProgress() = Unit
            override fun showError() = Unit
        }
        val schedulers = object : SchedulersSet {
            override val main = Schedulers.trampoline()
            override val io = Schedulers.trampoline()
            override val computation = Schedulers.trampoline()
        }
        val loads = PublishSubject.create<NetworkResult<List<String>>>()
        val list = BaseList.Factory.Impl(schedulers).createList(view, { loads }, null)
        list.refresh()
        loads.onNext(NetworkResult.Success(listOf("The stalls open", "The boats return")))
        loads.onNext(NetworkResult.Success(emptyList()))
        list.addItem(0, "A new moment")
        assertEquals(listOf("A new moment"), shown)
    }

    @Test
    fun theServersMomentsShowInThePlayerAnAddedOneIsSavedAndTappingOneSeeks() = AppRun.startMain { main ->
        AppRun.signIn(main)
        server("/v2/videos/v-harbour/moments/u-viewer", """{"seconds": 1, "title": "The stalls open"}""")

        // Harbour Lights, first on the News shelf of the main screen
        val card = AppRun.shelfCards(main, "News", 2).getChildAt(0)
        assertTrue(AppRun.views(card).any { (it as? TextView)?.text?.toString() == "Harbour Lights" })
        AppRun.views(card).first { it.isClickable }.performClick()
        val request = AppRun.nextStarted(main)!!
        assertEquals(PlaybackActivity::class.java.name, request.component?.className)
        val playback = AppRun.launch(request)
        val playerView = playback.findViewById<PlayerView>(R.id.player_view)
        assertTrue(AppRun.screenLines(playback).toString(), AppRun.idleUntil { playerView.player?.playbackState == Player.STATE_READY })
        val player = playerView.player!!
        videoSizeKnown(playerView)
        // the viewer pauses at the start
        player.pause()

        fun moments() = playback.findViewById<View>(R.id.moments_container)?.findViewById<RecyclerView>(R.id.list)
        fun rows() = moments()?.takeIf { it.isShown }?.children?.toList().orEmpty()
        fun row(text: String) = rows().firstOrNull { it.findViewById<TextView>(R.id.text).text.toString() == text }
        // the size stays known as a decoder would keep it, also when the view is bound to its player again
        fun shown(text: String) = AppRun.idleUntil { videoSizeKnown(playerView); row(text) != null }
        val state = { "list ${moments()?.adapter?.itemCount} rows, ${moments()?.height} px high: ${AppRun.screenLines(playback)}" }
        shown("The stalls open").let { assertTrue(state(), it) }
        assertEquals("00:01", row("The stalls open")!!.findViewById<TextView>(R.id.timestamp).text.toString())

        // the input line takes the player's time, read once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        playback.findViewById<TextView>(R.id.input_field).text = "Fresh bread"
        playback.findViewById<View>(R.id.send_button).performClick()
        val posted = { server("/stub/requests?prefix=/v2/videos/v-harbour/moments/&method=POST") }
        assertTrue(posted(), AppRun.idleUntil { posted().split("/moments/").size == 3 })
        shown("Fresh bread").let { assertTrue(state(), it) }

        // tapping a moment seeks the player to its time
        row("The stalls open")!!.performClick()
        assertTrue("position ${player.currentPosition}", AppRun.idleUntil { player.currentPosition in 1000L..1100L })
    }
}
