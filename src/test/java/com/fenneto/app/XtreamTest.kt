/*
 * Tests the Xtream client against a mock server that checks credentials and picks a body by
 * action, with series_id appended. It covers loading each section, both JSON forms of series info,
 * and HTTP failure.
 */
package com.fenneto.app

import java.io.IOException
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamTest {
    /**
     * Some replies are malformed on purpose: a bare 7 among live streams, and an object where vod
     * categories expect an array.
     */
    private val replies = mapOf(
        "get_live_categories" to """[{"category_id":"1","category_name":"News"}]""",
        "get_live_streams" to """[{"stream_id":5,"name":"One","stream_icon":"i","category_id":"1"},7,{"stream_id":6,"name":"Two"}]""",
        "get_vod_categories" to """{"user_info":{}}""",
        "get_vod_streams" to """[{"stream_id":8,"container_extension":"mkv"},{"stream_id":9}]""",
        "get_series" to """[{"series_id":3,"name":"S","cover":"c","category_id":"2"}]""",
        "get_series_info1" to """{"info":{"name":"Show","cover":""},"episodes":{"10":[{"id":"e10","episode_num":1,"title":"Late"}],
            "2":[{"id":"e2","episode_num":"3","title":"Pilot","container_extension":"mkv"},{"id":"e3","episode_num":"4"}]}}""",
        "get_series_info2" to """{"episodes":[[{"id":"a","episode_num":"1","title":"A"}],[{"id":"b","episode_num":"2","title":"Ep 2"}]]}""",
    )

    private fun reply(r: RecordedRequest) = r.requestUrl!!.run {
        // Decoded username "a b" and password "p+1" must concatenate to "a bp+1", otherwise 403;
        // an action with no reply gets an empty body.
        if (queryParameter("username") + queryParameter("password") != "a bp+1") status(403)
        else body(replies[queryParameter("action") + (queryParameter("series_id") ?: "")] ?: "")
    }

    @Before fun reset() = Loader.clear()

    @Test fun loadReadsEachSectionWithStreamUrls() { serve(::reply).use { s ->
        val p = xtream(s)
        val b = s.base()
        val live = load(p, Section.LIVE)
        assertEquals(listOf(Category("1", "News")), live.categories)
        // The bare 7 is skipped. A stream without icon or category gets null and "". Live URLs end
        // in .ts with percent-encoded credentials in the path.
        assertEquals(listOf(
            Item("live:5", "One", "i", "1", "$b/live/a%20b/p%2B1/5.ts", null, Section.LIVE),
            Item("live:6", "Two", null, "", "$b/live/a%20b/p%2B1/6.ts", null, Section.LIVE)), live.items)
        val vod = load(p, Section.MOVIES)
        assertEquals(0, vod.categories.size)
        // Without container_extension the movie URL ends in .mp4.
        assertEquals(listOf("$b/movie/a%20b/p%2B1/8.mkv", "$b/movie/a%20b/p%2B1/9.mp4"), vod.items.map { it.url })
        val series = load(p, Section.SERIES)
        // get_series_categories has no reply, so the empty body gives no categories.
        assertEquals(0, series.categories.size)
        // Series items carry no URL and keep the series id for the later info request.
        assertEquals(listOf(Item("series:3", "S", "c", "2", null, "3", Section.SERIES)), series.items)
    } }

    @Test fun seriesInfoReadsObjectAndArrayForms() { serve(::reply).use { s ->
        val p = xtream(s)
        val u = s.base() + "/series/a%20b/p%2B1/"
        val o = Xtream.seriesInfo(p, "1")
        // An empty cover string becomes null.
        assertEquals(listOf("Show", null), listOf(o.name, o.cover))
        assertEquals(listOf("2", "10"), o.seasons)
        // Episodes follow season order 2 then 10; a numeric episode_num gives the same "E1 · "
        // prefix as a string one.
        assertEquals(listOf("E3 · Pilot ${u}e2.mkv 2", "Episode 4 ${u}e3.mp4 2", "E1 · Late ${u}e10.mp4 10"),
            o.episodes.map { "${it.title} ${it.url} ${it.season}" })
        val a = Xtream.seriesInfo(p, "2")
        assertEquals(listOf("1", "2"), a.seasons)
        // In the array form seasons are numbered by position; "A" gains the E1 prefix while "Ep 2"
        // is kept as given.
        assertEquals(listOf("E1 · A 1", "Ep 2 2"), a.episodes.map { "${it.title} ${it.season}" })
    } }

    @Test fun failingStatusThrowsIOException() { serve { status(500) }.use { s ->
        assertEquals("HTTP 500", assertThrows(IOException::class.java) { load(xtream(s), Section.LIVE) }.message)
    } }
}
