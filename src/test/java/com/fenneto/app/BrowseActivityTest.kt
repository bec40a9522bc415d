/*
 * Drives BrowseActivity under Robolectric against a mock Xtream server. Each test stores a Catalog
 * for the playlist in Session, builds the activity and polls with Wait.until while its coroutine
 * loads. The Loader cache is cleared before each test so no data carries over from another test.
 */
package com.fenneto.app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowseActivityTest {
    /**
     * Live streams BBC and CNN are in category 1 ("N") and Sky is in 2 ("S"); the VOD section and
     * the series section each have one entry.
     */
    private val server = xtream(
        "get_live_categories" to """[{"category_id":"1","category_name":"N"},{"category_id":"2","category_name":"S"}]""",
        "get_live_streams" to """[{"stream_id":5,"name":"BBC","category_id":"1"},{"stream_id":6,"name":"Sky","category_id":"2"},{"stream_id":7,"name":"CNN","category_id":"1"}]""",
        "get_vod_categories" to """[{"category_id":"3","category_name":"D"}]""",
        "get_vod_streams" to """[{"stream_id":8,"name":"Film","category_id":"3"}]""",
        "get_series" to """[{"series_id":9,"name":"Show","cover":"http://127.0.0.1:1/c.jpg"}]""")

    @Before fun reset() = Loader.clear()
    @After fun stop() = server.shutdown()

    private fun start(p: Playlist): BrowseActivity {
        // Only the playlist is read from the catalog by the activity.
        Session.INSTANCE.catalog = Catalog(p, emptyMap())
        return Robolectric.buildActivity(BrowseActivity::class.java).setup().get()
    }
    private fun BrowseActivity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun BrowseActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test fun tabsLoadEachSectionWithCategoriesSearchAndFilter() {
        val a = start(server.playlist(1))
        val cats = a.rv(R.id.categories); val tiles = a.rv(R.id.items)
        // All lists the three live streams.
        Wait.until { tiles.texts().size == 3 }
        assertEquals(listOf("All", "Favorites", "N", "S"), cats.texts())
        // Row 2 is the first section category, N, which holds BBC and CNN.
        cats.row(2).performClick()
        Wait.until { tiles.texts() == listOf("BBC", "CNN") }
        val search = a.findViewById<EditText>(R.id.search)
        search.setText(" cN ")
        Wait.until { tiles.texts() == listOf("CNN") }
        // The search text persists across tabs, so it is cleared first or "cN" would hide Film.
        search.setText("")
        a.click(R.id.tabMovies)
        Wait.until { tiles.texts() == listOf("Film") }
        // Switching tabs reloads the section and starts again from All.
        assertEquals(listOf("All", "Favorites", "D"), cats.texts())
    }

    @Test fun tilesOpenTheSeriesOrPlayTheShownItems() {
        val a = start(server.playlist(1))
        val tiles = a.rv(R.id.items)
        a.rv(R.id.categories).row(2).performClick()
        Wait.until { tiles.texts() == listOf("BBC", "CNN") }
        // Row 1 is CNN, so the player gets index 1 into the filtered two-item queue.
        tiles.row(1).performClick()
        assertEquals(listOf("BBC", "CNN"), Session.INSTANCE.playQueue.map { it.name })
        val play = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name to 1, play.component!!.className to play.getIntExtra("index", -1))
        a.click(R.id.tabSeries)
        Wait.until { tiles.texts() == listOf("Show") }
        // Show carries a series id, so SeriesActivity opens and receives the id, name and cover as
        // extras.
        tiles.row(0).performClick()
        val s = shadowOf(a).nextStartedActivity
        assertEquals(SeriesActivity::class.java.name, s.component!!.className)
        assertEquals(listOf("9", "Show", "http://127.0.0.1:1/c.jpg"), listOf("series_id", "name", "cover").map { s.getStringExtra(it) })
    }

    @Test fun longClickTogglesAFavouriteShownUnderFavorites() {
        // Store keeps favourites across tests, so playlist 2's favourites are cleared first;
        // toList copies the set before it is changed.
        Store.INSTANCE.favorites(2).toList().forEach { Store.INSTANCE.toggleFavorite(2, it) }
        val a = start(server.playlist(2))
        val tiles = a.rv(R.id.items)
        Wait.until { tiles.texts().size == 3 }
        // Row 2 under All is CNN, in the server's order BBC, Sky, CNN.
        tiles.row(2).performLongClick()
        assertEquals(a.getString(R.string.fav_added), ShadowToast.getTextOfLatestToast())
        a.rv(R.id.categories).row(1).performClick()
        Wait.until { tiles.texts() == listOf("CNN") }
        // Removing the only favourite while Favorites is selected refilters the grid down to
        // nothing.
        tiles.row(0).performLongClick()
        assertEquals(a.getString(R.string.fav_removed), ShadowToast.getTextOfLatestToast())
        Wait.until { tiles.adapter!!.itemCount == 0 }
    }

    @Test fun m3uLoadErrorShowsTheStateAndRetryLoadsAgain() {
        val m3u = MockWebServer()
        // The first fetch fails with 500 and shows the error state; the retry receives the
        // playlist.
        m3u.enqueue(MockResponse().setResponseCode(500))
        m3u.enqueue(MockResponse().setBody("#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\nhttp://h/1.ts\n#EXTINF:-1,Film\nhttp://h/f.mp4\n"))
        val a = start(Playlist(5, "M", "m3u", m3u.url("/l.m3u").toString(), null, null, null, null))
        val state = a.findViewById<View>(R.id.state)
        Wait.until { state.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.error_load), a.findViewById<TextView>(R.id.stateText).text.toString())
        a.click(R.id.retry)
        val tiles = a.rv(R.id.items)
        // The .ts entry One in group News is a live item, and Film (.mp4) belongs to Movies.
        Wait.until { tiles.texts() == listOf("One") }
        assertEquals(View.GONE, state.visibility)
        assertEquals(listOf("All", "Favorites", "News"), a.rv(R.id.categories).texts())
        a.click(R.id.tabMovies)
        Wait.until { tiles.texts() == listOf("Film") }
        // Two requests, the failed one and the retry; the Movies tab is served from the kept M3U
        // without fetching again.
        assertEquals(2, m3u.requestCount)
        m3u.shutdown()
    }

    @Test fun withoutACatalogBrowseAndSeriesFinish() {
        Session.INSTANCE.catalog = null
        // create is enough because onCreate finishes before setting a layout.
        assertTrue(Robolectric.buildActivity(BrowseActivity::class.java).create().get().isFinishing)
        assertTrue(Robolectric.buildActivity(SeriesActivity::class.java).create().get().isFinishing)
    }
}
