/*
 * Tests the series screen and the parsing of series info against a mock Xtream server. The first
 * test opens SeriesActivity with a series id and waits for the screen to load its seasons. It
 * checks the first season's episodes and the plot, then picks another season and clicks an
 * episode. Finally it checks the play queue and the PlayerActivity launch.
 */
package com.fenneto.app

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SeriesActivityTest {
    /**
     * Season keys are out of order, so the expected 1, 2, 10 shows a numeric sort rather than JSON
     * key order or string order; episode "a" has no extension and should get mp4.
     */
    private val server = xtream("get_series_info" to """{"info":{"name":"Show","plot":"A plot"},"episodes":{
        "10":[{"id":"t"}],
        "2":[{"id":"a","episode_num":"1","title":"Pilot"},{"id":"b","episode_num":"2","container_extension":"mkv"}],
        "1":[{"id":"o","title":"One"}]}}""")

    @After fun stop() = server.shutdown()

    @Test fun seasonsEpisodesAndAnEpisodeClickPlaysTheSeason() {
        val p = server.playlist(1)
        Session.INSTANCE.catalog = Catalog(p, emptyMap())
        val intent = Intent(RuntimeEnvironment.getApplication(), SeriesActivity::class.java)
            .putExtra("series_id", "9").putExtra("name", "Show").putExtra("cover", "http://127.0.0.1:1/c.jpg")
        val a = Robolectric.buildActivity(SeriesActivity::class.java, intent).setup().get()
        val seasons = a.findViewById<RecyclerView>(R.id.seasons)
        val episodes = a.findViewById<RecyclerView>(R.id.episodes)
        // Loading happens off the main thread, so the looper is pumped until all three seasons are
        // bound.
        Wait.until { seasons.adapter!!.itemCount == 3 }
        assertEquals(listOf("Season 1", "Season 2", "Season 10"), seasons.texts())
        // The first season starts selected, and an episode with only a title shows that title
        // unchanged.
        assertEquals(listOf("One"), episodes.texts())
        assertEquals("A plot", a.findViewById<TextView>(R.id.plot).text.toString())
        assertEquals("9", server.takeRequest().requestUrl!!.queryParameter("series_id"))
        seasons.row(1).performClick()
        // An episode number with a title gives "E1 · Pilot"; a number without one gives "Episode
        // 2".
        Wait.until { episodes.texts() == listOf("E1 · Pilot", "Episode 2") }
        episodes.row(1).performClick()
        // Clicking one episode queues the whole season in order, with URLs built as
        // server/series/user/password/id.extension.
        assertEquals(listOf("a.mp4", "b.mkv").map { "${p.server}/series/u/p/$it" }, Session.INSTANCE.playQueue.map { it.url })
        val play = shadowOf(a).nextStartedActivity
        // The "index" extra must equal the clicked row position, 1.
        assertEquals(PlayerActivity::class.java.name to 1, play.component!!.className to play.getIntExtra("index", -1))
    }

    @Test fun arrayEpisodesAreNumberedByPosition() {
        val s = xtream("get_series_info" to """{"episodes":[[{"id":"x"}],"skip",[{"id":"y"}]]}""")
        val info = Xtream.seriesInfo(s.playlist(1), "9")
        // The non-array "skip" entry is dropped but still takes position 2, so the seasons are 1
        // and 3.
        assertEquals(listOf("1", "3"), info.seasons)
        assertEquals(s.url("/series/u/p/y.mp4").toString(), info.episodes[1].url)
        s.shutdown()
    }
}
