/*
 * Tests the M3U path: load fetches a file and returns one section of it, parse maps each section
 * to its items and categories, and failures raise IOException.
 */
package com.fenneto.app

import com.fenneto.app.Section.LIVE
import com.fenneto.app.Section.MOVIES
import com.fenneto.app.Section.SERIES
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3uTest {
    @Before fun reset() = Loader.clear()

    @Test fun loadServesTheSectionOfTheFetchedFile() { serve { body("#EXTINF:-1,A\nhttp://h/1.ts\n#EXTINF:-1,B\nhttp://h/b.mp4") }.use { s ->
        assertEquals(listOf("A"), load(m3u(1, s.url("/list.m3u").toString()), LIVE).items.map { it.name })
        assertEquals("/list.m3u", s.takeRequest().path)
    } }

    @Test fun parseReadsAttributesGroupsSectionsAndTitles() {
        // Covers bare URL lines, a blank group-title, EXTGRP lines in either case, a comment, a
        // blank line and lower-case EXTINF.
        val text = """
            #EXTM3U
            #EXTINF:-1 TVG-Logo="L" tvg-name="T" group-title="News",A, One
            http://h/live/1.ts
            http://h/2
            #EXTINF:-1 tvg-name="Named" group-title=" ",
            #EXTGRP:Sport
            http://h/movie/3
            #EXTINF:-1,
            http://h/a.MKV
            #extgrp:News
            http://h/series/5
            # note

            #EXTINF:-1 group-title="News",B
            http://h/series/e.mp4
            #extinf:-1 group-title="News",C
            http://h/c.avi
        """.trimIndent()
        val r = M3u.INSTANCE.parse(text.reader().buffered())
        fun item(i: Int, path: String, name: String, cat: String, s: Section, logo: String? = null) =
            "http://h/$path".let { Item("m3u:$i:${it.hashCode()}", name, logo, "$s:$cat", it, null, s) }
        assertEquals(listOf(
            item(0, "live/1.ts", "One", "News", LIVE, "L"), item(1, "2", "Channel 2", "Other", LIVE),
            item(2, "movie/3", "Named", "Sport", MOVIES), item(3, "a.MKV", "Channel", "Other", MOVIES),
            item(5, "series/e.mp4", "B", "News", MOVIES), item(6, "c.avi", "C", "News", MOVIES),
            item(4, "series/5", "Channel 5", "News", SERIES)), r.values.flatMap { it.items })
        assertEquals(listOf("LIVE:News News", "LIVE:Other Other", "MOVIES:Sport Sport", "MOVIES:Other Other",
            "MOVIES:News News", "SERIES:News News"), r.values.flatMap { it.categories }.map { "${it.id} ${it.name}" })
    }

    @Test fun httpErrorAndMissingUrlThrowIOException() { serve { status(404) }.use { s ->
        for ((url, msg) in listOf(s.url("/").toString() to "HTTP 404", null to "No URL"))
            // A 404 and a missing URL give the messages "HTTP 404" and "No URL".
            assertEquals(msg, assertThrows(IOException::class.java) { load(m3u(1, url), LIVE) }.message)
    } }
}
