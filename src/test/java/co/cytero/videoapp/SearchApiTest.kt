/*
 * Asks the application's component for its search API, searches the catalogue for "voyage" on page
 * 1 and expects exactly one title, with a fresh StubServer running around each test.
 */
package co.cytero.videoapp

import co.cytero.core.data.network.NetworkResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The back-end API as the app's own component hands it out (issue 4), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SearchApiTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            AppRun.port
        }
    }

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = AppRun.startServer()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theComponentsSearchFindsTheCatalogueByTitle() {
        val search = CyteroApplication.getInstance().appComponent.provideSearchApi()

        // blockingGet waits for the Single on the test thread, so the assertion sees the finished
        // result.
        val movies = search.searchMovies("voyage", 1).blockingGet()

        // The cast throws if the search did not succeed, which fails the test before any titles
        // are compared.
        assertEquals(listOf("The Long Voyage"), (movies as NetworkResult.Success).data.data.map { it.title })
    }
}
