/*
 * Checks the app-wide OkHttp client and Coil image loader against a MockWebServer: the timeouts
 * and retry flag, following redirects, a User-Agent that replaces the caller's own, the crossfade
 * duration, and image requests that carry the same User-Agent.
 */
package com.fenneto.app

import coil.Coil
import coil.request.ImageRequest
import coil.transition.CrossfadeTransition
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test fun sharedClientAndImageLoader() {
        val ua = "SamplePlayer/1.0 (Android)"
        val http = with(App.Companion) { http }
        // Connect timeout 15 s, read timeout 60 s.
        assertEquals(15000 to 60000, http.connectTimeoutMillis to http.readTimeoutMillis)
        assertTrue(http.retryOnConnectionFailure)
        MockWebServer().use { s ->
            s.enqueue(MockResponse().setResponseCode(302).setHeader("Location", "/b"))
            s.enqueue(MockResponse().setBody("ok"))
            s.enqueue(MockResponse().setResponseCode(404))
            val r = http.newCall(Request.Builder().url(s.url("/a")).header("User-Agent", "other").build()).execute()
            assertEquals("ok", r.body!!.string())
            // The 302 is followed to /b, so two requests arrive, and both carry the app's agent
            // although the request asked for "other".
            assertEquals(listOf(ua, ua), List(2) { s.takeRequest().getHeader("User-Agent") })
            val app = RuntimeEnvironment.getApplication()
            val loader = Coil.imageLoader(app)
            assertEquals(100, (loader.defaults.transitionFactory as CrossfadeTransition.Factory).durationMillis)
            loader.enqueue(ImageRequest.Builder(app).data(s.url("/i.png").toString()).build())
            // Waits up to 10 s because Coil enqueues asynchronously; the queued 404 answers this
            // request, and only the request's arrival is checked.
            val img = s.takeRequest(10, SECONDS)!!
            assertEquals("/i.png" to ua, img.path to img.getHeader("User-Agent"))
        }
    }
}
