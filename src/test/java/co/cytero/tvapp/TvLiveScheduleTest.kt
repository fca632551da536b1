package co.cytero.tvapp

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row
import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.ExoPlayerContainer
import co.cytero.tvapp.ui.MainFragment
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.activity.InactiveLiveEventActivity
import co.cytero.tvapp.ui.liveSchedule.LiveScheduleListFragment
import co.cytero.tvapp.ui.liveSchedule.LiveScheduleRootFragment
import co.cytero.videoapp.AppRun
import co.cytero.videoapp.R
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.powr.core.ui.adapters.ThumbnailViewData
import tv.powr.liveevent.tv.ui.LiveEventDetailsFragment

/**
 * T9: the TV browse screen's Live header shows the live schedule, which lists the server's events;
 * a started one plays. T10: an upcoming one opens its countdown, which plays the event when it starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvLiveScheduleTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    /** Selects the Live header and returns the schedule's list once it shows the server's two events. */
    private fun schedule(screen: Activity): LiveScheduleListFragment {
        val main = (screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.frame_container) as MainFragment
        main.setSelectedPosition((0 until main.adapter.size()).first { (main.adapter.get(it) as Row).headerItem.name == "Live" })
        var list: LiveScheduleListFragment? = null
        assertTrue(AppRun.idleUntil {
            list = main.childFragmentManager.fragments.filterIsInstance<LiveScheduleRootFragment>().firstOrNull()
                ?.childFragmentManager?.fragments?.filterIsInstance<LiveScheduleListFragment>()?.firstOrNull()
            list?.let { events(it).map { e -> e.title }.containsAll(listOf("Harbour Concert", "Cup Final")) } == true
        })
        return list!!
    }

    private fun events(list: LiveScheduleListFragment): List<ThumbnailViewData> =
        (0 until (list.adapter?.size() ?: 0)).map { (list.adapter.get(it) as ListRow).adapter }
            .flatMap { a -> (0 until a.size()).map { a.get(it) as ThumbnailViewData } }

    /** Clicks the event [title] and returns the intent of the screen it opens. */
    private fun click(screen: Activity, list: LiveScheduleListFragment, title: String) = events(list).first { it.title == title }.let {
        list.onItemViewClickedListener.onItemClicked(null, it, null, null)
        AppRun.nextStarted(screen)!!
    }

    @Test
    fun theScheduleListsTheServersEventsAndAStartedOnePlays() = AppRun.startTv { screen ->
        // the concert began half an hour ago
        val play = click(screen, schedule(screen), "Harbour Concert")
        assertEquals(VideoExampleActivity::class.java.name, play.component?.className)
        assertEquals("e-concert", play.getStringExtra("videoUid"))
        val fragment = (AppRun.launch(play) as FragmentActivity).supportFragmentManager.findFragmentByTag("VideoConsumption") as VideoConsumptionExampleFragment
        fun player(): Player? = VideoConsumptionExampleFragment::class.java.getDeclaredField("mPlaybackManager").apply { isAccessible = true }.get(fragment)
            ?.let { CommonPlaybackManager::class.java.getDeclaredField("playerContainer").apply { isAccessible = true }.get(it) }
            ?.let { ExoPlayerContainer::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(it) as Player? }
        // its buffering waits on the clock: the looper's clock runs, as a device's does
        assertTrue("state ${player()?.playbackState}", AppRun.playUntil {
            player()?.playbackState == Player.STATE_READY
        })
    }

    @Test
    fun anUpcomingEventCountsDownAndPlaysWhenItStarts() = AppRun.startTv({
        // the final starts in 45 s (its start counts minutes from the hour): time for the TV's start
        val minutes = Math.floorMod(System.currentTimeMillis(), 3_600_000L) / 60_000.0 + 45 / 60.0
        it.replace("\"startMinutes\": 1440", "\"startMinutes\": $minutes")
    }) { screen ->
        val request = click(screen, schedule(screen), "Cup Final")
        assertEquals(InactiveLiveEventActivity::class.java.name, request.component?.className)
        val inactive = AppRun.launch(request) as FragmentActivity
        fun text(id: Int) = (inactive.supportFragmentManager.findFragmentById(R.id.screen_container) as? LiveEventDetailsFragment)
            ?.view?.findViewById<TextView>(id)?.text?.toString()
        assertTrue(AppRun.idleUntil { text(R.id.title) == "Cup Final" && !text(R.id.subtitle).isNullOrBlank() })
        val left = text(R.id.subtitle)
        println("TV countdown: ${text(R.id.event_state)} $left")
        assertTrue(AppRun.idleUntil { text(R.id.subtitle) != left })
        val play = AppRun.nextStarted(inactive, 60_000)
        assertEquals(VideoExampleActivity::class.java.name, play?.component?.className)
        assertEquals("e-final", play!!.getStringExtra("videoUid"))
    }
}
