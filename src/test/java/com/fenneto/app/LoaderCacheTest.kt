/*
 * Counts requests to a mock server to show which Loader.load calls reach the network. An Xtream
 * section costs two requests and is cached per playlist fields and section, while an M3U file
 * serves all sections but only one playlist is kept.
 */
package com.fenneto.app

import com.fenneto.app.Section.LIVE
import com.fenneto.app.Section.MOVIES
import com.fenneto.app.Section.SERIES
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoaderCacheTest {
    @Before fun reset() = Loader.clear()

    @Test fun xtreamSectionsAreCachedPerPlaylistFieldsAndSection() { serve { body("[]") }.use { s ->
        val p = xtream(s)
        fun count(q: Playlist, sec: Section = LIVE): Int { load(q, sec); return s.requestCount }
        // The first live load makes two requests and the identical second one makes none.
        assertEquals(2, count(p))
        assertEquals(2, count(p))
        assertEquals(4, count(p, MOVIES))
        assertEquals(6, count(p.copy(username = "v")))
        // A trailing slash on the server counts as a different playlist.
        assertEquals(8, count(p.copy(server = s.base() + "/")))
        assertEquals(10, count(p.copy(url = "x")))
        assertEquals(12, count(p.copy(id = 2)))
        Loader.clear()
        assertEquals(14, count(p))
    } }

    @Test fun oneM3uPlaylistIsKept() { serve { body("http://h/1.ts\nhttp://h/2.mp4") }.use { s ->
        val u = s.url("/").toString()
        fun count(id: Int, sec: Section): Int { load(m3u(id, u), sec); return s.requestCount }
        assertEquals(1, count(1, LIVE))
        // The kept file is split by section, so only the .mp4 line is a movie.
        assertEquals(listOf("http://h/2.mp4"), load(m3u(1, u), MOVIES).items.map { it.url })
        assertEquals(1, s.requestCount)
        assertEquals(2, count(2, LIVE))
        // Loading playlist 2 replaced the kept entry, so playlist 1 is fetched again.
        assertEquals(3, count(1, SERIES))
        Loader.clear()
        assertEquals(4, count(1, SERIES))
    } }
}
