/*
 * Drives MainActivity with a cached device reply placed in Store.lastDeviceJson, then checks the
 * status text and colour, the activation site, the message and the playlist rows, and that reload
 * clears the Loader cache and picking a playlist opens the browse screen.
 */
package com.fenneto.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun reset() {
        // An empty stored reply means nothing is cached.
        Store.INSTANCE.lastDeviceJson = ""
        Loader.clear()
    }

    @Test fun noServerAndNoCacheShowsTheConnectionMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.message)
        // The device request is asynchronous, so the test waits until a message appears.
        Wait.until { message.text.isNotEmpty() }
        assertEquals("Could not connect to the server. Check your internet connection and press Reload.", message.text.toString())
    }

    // 1699963200 is 2023-11-14 12:00 UTC, the same date in any time zone.
    private fun reply(status: String, life: Boolean = false, pls: String = "") =
        """{"mac":"M1","key":"K1","status":"$status","expires":1699963200,"lifetime":$life,"playlists":[$pls]}"""
    /**
     * An M3U playlist on port 1, never fetched in these tests.
     */
    private fun pl(id: Int, name: String) = """{"id":$id,"name":"$name","type":"m3u","url":"http://127.0.0.1:1/a"}"""

    private fun start(json: String): MainActivity {
        Store.INSTANCE.lastDeviceJson = json
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The progress view going away marks the end of the load.
        Wait.until { a.findViewById<View>(R.id.progress).visibility == View.GONE }
        return a
    }

    private fun expect(json: String, text: String, colour: Int, site: String, msg: Int = 0) {
        val a = start(json)
        val status = a.findViewById<TextView>(R.id.status)
        val m = a.findViewById<TextView>(R.id.message)
        assertEquals(text, status.text.toString())
        assertEquals(a.getColor(colour), status.currentTextColor)
        assertEquals("activation.example/$site", a.findViewById<TextView>(R.id.site).text.toString())
        // msg 0 means the message must be hidden; otherwise its text is compared only while it is
        // visible.
        assertEquals(if (msg == 0) null else a.getString(msg), m.text.toString().takeIf { m.visibility == View.VISIBLE })
        // Playlist rows are shown only when there is no message: one row for the single playlist.
        assertEquals(if (msg == 0) 1 else 0, a.findViewById<RecyclerView>(R.id.playlists).adapter!!.itemCount)
    }

    @Test fun statusTextColourSiteAndMessageFollowTheReply() {
        // Clearing the MAC first shows that the reply's MAC and key are stored.
        Store.INSTANCE.mac = ""
        expect(reply("trial", true, pl(3, "A")), "● Activated · Lifetime", R.color.warn, "manage")
        assertEquals("M1" to "K1", Store.INSTANCE.mac to Store.INSTANCE.key)
        // Active with no playlists shows the no_playlist message and no rows.
        expect(reply("active"), "● Activated until 2023-11-14", R.color.ok, "manage", R.string.no_playlist)
        expect(reply("trial", pls = pl(3, "A")), "● Free trial until 2023-11-14", R.color.warn, "manage")
        // Expired hides the list, turns the status red and points the site at activate.
        expect(reply("expired", pls = pl(3, "A")), "● Trial ended", R.color.err, "activate", R.string.expired)
    }

    @Test fun reloadClearsTheLoaderCacheAndAsksAgain() {
        val a = start(reply("active"))
        val p = Playlist(1, "X", "m3u", "u", null, null, null, null)
        // Seeds the cache for p; the lambda runs only when the entry is missing.
        Loader.m3uCached(p) { emptyMap() }
        Store.INSTANCE.lastDeviceJson = reply("expired")
        a.findViewById<View>(R.id.reload).performClick()
        Wait.until { a.findViewById<TextView>(R.id.status).text.toString() == "● Trial ended" }
        var rebuilt = false
        // rebuilt turning true shows that reload cleared the cache.
        Loader.m3uCached(p) { rebuilt = true; emptyMap() }
        assertTrue(rebuilt)
    }

    @Test fun pickingAPlaylistSetsTheCatalogAndOpensBrowse() {
        val a = start(reply("active", pls = pl(3, "A") + "," + pl(4, "Kids")))
        // Row 1 is the second playlist, shown with a play sign before its name.
        val row = a.findViewById<RecyclerView>(R.id.playlists).row(1) as TextView
        assertEquals("▶  Kids", row.text.toString())
        row.performClick()
        assertEquals("Kids", Session.INSTANCE.catalog!!.playlist.name)
        assertEquals(BrowseActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
