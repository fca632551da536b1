/*
 * Parses literal JSON shaped like the back end's replies with the Gson the app itself builds, so
 * that custom deserializers and model getters are tested together. Each test checks derived values
 * rather than raw fields. The search test instead builds its own Gson with only the search
 * deserializer registered.
 */
package co.cytero.core.api.model

import androidx.test.core.app.ApplicationProvider
import co.cytero.core.api.model.response.SearchVideosResponse
import co.cytero.core.api.model.serializer.SearchVideosDeserializer
import co.cytero.di.modules.app.networking.json.appGson
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The back end's JSON read through the app's own Gson set-up (GsonModule and its deserializers). */
@RunWith(RobolectricTestRunner::class)
class ApiJsonTest {

    /**
     * appGson needs an Android Context, which is why the class runs under Robolectric.
     */
    private val gson: Gson = appGson(ApplicationProvider.getApplicationContext())

    @Test
    fun leftMenuKeepsEnabledItemsInOrderAndOneDiscoverEntry() {
        val json = """{"leftMenu": [
            {"_id": "g", "enabled": true, "order": 3, "label": "Guide", "type": "epg", "channelId": "epg-main"},
            {"_id": "off", "enabled": false, "order": 0, "label": "Hidden", "type": "channel", "channelId": "c1"},
            {"_id": "h", "enabled": true, "order": 1, "label": "Home", "type": "overlay",
             "tabs": [{"_id": "t1", "label": "Discover", "template": "discover"},
                      {"_id": "t2", "label": "Live", "template": "live"}]},
            {"_id": "h2", "enabled": true, "order": 2, "label": "More", "type": "overlay",
             "tabs": [{"_id": "t3", "label": "Discover more", "template": "discover"}]}
        ]}"""

        // Four menu entries go in, and three types are expected out.
        val items = gson.fromJson(json, LeftMenu::class.java).items

        // The expected types follow the order fields, not the JSON order. The disabled entry is
        // absent, and only one discover entry appears although both overlays have a discover tab.
        // The first (discover) entry carries two tabs.
        assertEquals(listOf("discover", "live", "epg"), items.map { it.type })
        assertEquals(2, items.first().tabs.size)
    }

    @Test
    fun videoItemReadsItsTypeDurationAndChannels() {
        val json = """{"_id": "1", "uid": "ep-1", "videoType": "episode", "title": "Pilot",
            "primaryChannel": "shows", "channels": ["shows", "drama"],
            "contentDetails": {"duration": 90}, "episode": {"id": "e1", "uid": "s-1", "season": 2}}"""

        val video = gson.fromJson(json, VideoItem::class.java)

        assertTrue(video.isEpisode && !video.isMovie)
        // The series uid comes from the nested episode block ("s-1"), not from the top-level uid
        // "ep-1".
        assertEquals("s-1", video.seriesUid)
        // The duration 90 in contentDetails reads back as 90_000, but a value set afterwards reads
        // back exactly as set, 91_500.
        assertEquals(90_000L, video.duration)
        video.duration = 91_500L
        assertEquals(91_500L, video.duration)
        video.channel = Channel("drama", "Drama")
        // With the drama channel set, allChannels lists drama first and then the remaining shows,
        // without listing drama twice.
        assertEquals(listOf("drama", "shows"), video.allChannels.map { it.code })
    }

    @Test
    fun searchHitsWithoutAVideoAreDropped() {
        // Only the search deserializer is registered, so it is checked apart from the rest of the
        // app's Gson set-up.
        val search = GsonBuilder()
            .registerTypeAdapter(SearchVideosResponse::class.java, SearchVideosDeserializer())
            .create()
        val json = """{"hits": {"total": {"value": 3}, "hits": [
            {"_type": "cytero.videos", "_source": {"uid": "v1", "title": "One"}},
            {"_type": "cytero.videos", "_source": {"title": "no uid"}},
            {"_type": "cytero.videos"}]}}"""

        val response = search.fromJson(json, SearchVideosResponse::class.java)

        // A total of 3 matches both the declared value and the number of raw hits. The video list,
        // however, keeps only the hit with a uid: the hit with no uid and the hit with no _source
        // are both left out.
        assertEquals(3, response.total)
        assertEquals(listOf("v1"), response.videos.map { it.uid })
        // With an empty hit list, the total is expected to be 0 even though the declared value is
        // 5.
        assertEquals(0, search.fromJson("""{"hits": {"total": {"value": 5}, "hits": []}}""", SearchVideosResponse::class.java).total)
    }
}
