package com.fenneto.app

import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A MockWebServer on 127.0.0.1 answering every request with [reply]. */
fun serve(reply: (RecordedRequest) -> MockResponse) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = reply(request)
    }
    // Port 0 lets the system pick a free port.
    start(InetAddress.getByName("127.0.0.1"), 0)
}

fun body(s: String) = MockResponse().setBody(s)
fun status(code: Int) = MockResponse().setResponseCode(code)
fun MockWebServer.base() = url("/").toString().trimEnd('/')
/**
 * A username with a space and a password with a plus sign must be encoded in requests.
 */
fun xtream(s: MockWebServer) = Playlist(1, "X", "xtream", null, s.base(), "a b", "p+1", null)
fun m3u(id: Int, url: String?) = Playlist(id, "M", "m3u", url, null, null, null, null)
fun load(p: Playlist, s: Section) = runBlocking { Loader.load(p, s) }
