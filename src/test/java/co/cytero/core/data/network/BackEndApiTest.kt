/*
 * Runs the app's Retrofit interfaces and auth service against a stub HTTP server that is started
 * before each test and stopped after it. The client is built with the API interceptors and an
 * in-memory cookie jar. All Rx schedulers are trampolines, so blocking calls run the whole
 * pipeline on the test thread. The Retrofit and the APIs built on it are lazy, so they read the
 * server's address only after startServer has run. JUnit makes a new instance for each test, so
 * each test gets a Retrofit for its own server.
 */
package co.cytero.core.data.network

import androidx.test.core.app.ApplicationProvider
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.AppsFlyerHeaderRequestInterceptor
import co.cytero.core.api.CyteroApiRequestInterceptor
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.api.WatchLaterApi
import co.cytero.core.data.network.service.AuthApiService
import co.cytero.di.modules.app.networking.json.appGson
import co.cytero.videoapp.api.CyteroApi
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers
import java.net.CookieManager
import java.net.CookiePolicy
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.StubServer

/**
 * The app's API layer against the stand-in back end started in-process: the client as HttpModule
 * builds it (in-memory cookies, the API and AppsFlyer interceptors) and the shared
 * Retrofit's Gson from GsonModule.
 */
@RunWith(RobolectricTestRunner::class)
class BackEndApiTest {

    private lateinit var server: StubServer
    private lateinit var client: OkHttpClient

    private val gson: Gson = appGson(ApplicationProvider.getApplicationContext())

    /**
     * Trampoline schedulers run subscribeOn and observeOn work at once on the calling thread, so
     * blockingFirst returns the service's result without real threads.
     */
    private val pipelines = CommonPipelines.Impl(object : SchedulersSet {
        override val main = Schedulers.trampoline()
        override val io = Schedulers.trampoline()
        override val computation = Schedulers.trampoline()
    })

    private val gsonRetrofit by lazy {
        Retrofit.Builder()
            .baseUrl(server.baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    private val cyteroApi by lazy { gsonRetrofit.create(CyteroApi::class.java) }

    private val authService by lazy { AuthApiService.Impl(gsonRetrofit.create(AuthApi::class.java), pipelines, gson) }

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, and baseUrl then reports the port actually
        // used.
        server = StubServer.start(0)
        // The cookie jar keeps cookies in memory for this client only, accepting them just from
        // the server that set them. The log-in test relies on this jar carrying the session
        // between requests.
        client = OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER)))
            .addInterceptor(CyteroApiRequestInterceptor(SITE, "android", "1.0"))
            .addInterceptor(AppsFlyerHeaderRequestInterceptor(""))
            .build()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun logInStartsASessionThatUserRoutesAccept() {
        val watchLater = gsonRetrofit.create(WatchLaterApi::class.java)
        // runCatching captures the HttpException that blockingGet throws, so the status can be
        // checked: 401 before any log-in.
        val beforeLogIn = runCatching { watchLater.getWatchLater(SITE, 20).blockingGet() }.exceptionOrNull()
        assertEquals(401, (beforeLogIn as HttpException).code())

        val result = authService.login("demo@example.com", "demo1234").blockingFirst()

        assertEquals("demo@example.com", (result as NetworkResult.Success).data.email)
        // After log-in through the same client and cookie jar, the same request succeeds and
        // returns an empty list.
        assertEquals(emptyList<Any>(), watchLater.getWatchLater(SITE, 20).blockingGet())
    }

    @Test
    fun failedLogInsAreReportedWithTheServersReason() {
        // Failed log-ins arrive as NetworkResult.Error values from blockingFirst, not as thrown
        // errors.
        val wrongPassword = authService.login("demo@example.com", "wrong").blockingFirst()
        val expired = authService.login("expired@example.com", "old12345").blockingFirst()

        val wrong = (wrongPassword as NetworkResult.Error).exception as NetworkException.Business.Other
        assertFalse(wrong.message.isNullOrEmpty())
        // An expired password is told apart from a wrong one only by the code the server sent,
        // here "pwdExpired".
        assertEquals("pwdExpired", ((expired as NetworkResult.Error).exception as NetworkException.Business.Other).code)
    }

    @Test
    fun channelVideosComePageByPage() {
        // Both calls use a page size of 3 and differ only in the page argument.
        val first = cyteroApi.getVideos(SITE, "news", 0, 3).blockingGet()
        val last = cyteroApi.getVideos(SITE, "news", 1, 3).blockingGet()

        assertEquals(3, first.items!!.size)
        assertTrue(first.hasMore())
        assertEquals(1, last.items!!.size)
        // The first page is full and reports more to come; the second holds a single item and
        // reports none.
        assertFalse(last.hasMore())
        // The first video shows that the wire format reaches the model: its type, its channel
        // list, thumbnail, creation date and a positive duration.
        val video = first.items!!.first()!!
        assertEquals("video", video.videoType)
        assertEquals(listOf("news"), video.channels)
        assertNotNull(video.thumbnail)
        assertNotNull(video.creationDate)
        assertTrue(video.duration!! > 0)
    }

    @Test
    fun moviesAndSeriesCarryTheirDetails() {
        val movie = cyteroApi.getMovie(SITE, "m-voyage").blockingGet()
        val seasons = cyteroApi.getSeasons(SITE, "s-garden").blockingGet().seasons
        val episodes = cyteroApi.getEpisodes(SITE, "s-garden", 1).blockingGet().episodes

        assertEquals("m-voyage", movie.video!!.uid)
        assertNotNull(movie.poster)
        // a season's number is its position, which the episodes path takes; an episode counts seasons from 1
        assertEquals(listOf(0, 1), seasons.map { it.number })
        assertEquals(listOf("Autumn Leaves", "Winter Frost"), episodes.map { it.title })
        // Each episode carries the uid of the series it was fetched under.
        assertEquals("s-garden", episodes.first().seriesUid)
        assertEquals(2, episodes.first().episodeData.season)
    }

    private companion object {
        /**
         * The site used both in the request paths and by the request interceptor.
         */
        const val SITE = "demo"
    }
}
