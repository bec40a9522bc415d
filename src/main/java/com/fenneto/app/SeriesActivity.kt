/*
 * Shows one series: it loads the series details off the main thread, fills a season list and an
 * episode list, and starts playback of the chosen season as a queue. Focusing or clicking a season
 * calls showSeason, which filters the loaded episodes by season into the episode adapter. A click
 * also moves focus to the first episode. Clicking an episode stores the whole shown episode list
 * as the session's play queue and opens PlayerActivity at that position. info stays null until
 * loading succeeds, so showSeason yields an empty episode list before then.
 */
package com.fenneto.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesActivity : AppCompatActivity() {
    private var info: Xtream.SeriesInfo? = null
    private lateinit var seasonAdapter: TextAdapter<String>
    private lateinit var epAdapter: TextAdapter<Xtream.Episode>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a playlist the screen closes before the layout is inflated, and return stops the
        // rest of onCreate.
        val playlist = Session.INSTANCE.catalog?.playlist ?: run { finish(); return }
        setContentView(R.layout.activity_series)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("name")
        val poster = findViewById<ImageView>(R.id.poster)
        // The cover from the intent shows at once, with ic_logo while loading and on failure.
        poster.load(intent.getStringExtra("cover")) { placeholder(R.drawable.ic_logo); error(R.drawable.ic_logo) }

        seasonAdapter = TextAdapter(
            label = { "Season $it" },
            onClick = { season, pos -> showSeason(season, pos, focusEpisodes = true) },
            onFocus = { season, pos -> showSeason(season, pos, focusEpisodes = false) }
        )
        // epAdapter.items is read at click time, so the queue is the season being shown and pos
        // indexes that same list; the index prefix keeps ids distinct even when two episodes share
        // a URL.
        epAdapter = TextAdapter(
            label = { it.title },
            onClick = { _, pos ->
                // play the current season's episodes as a queue, starting at this one
                Session.INSTANCE.playQueue = epAdapter.items.mapIndexed { i, e ->
                    Item("ep:$i:${e.url.hashCode()}", e.title, null, "", e.url, section = Section.SERIES)
                }
                startActivity(Intent(this, PlayerActivity::class.java).putExtra("index", pos))
            }
        )
        val seasons = findViewById<RecyclerView>(R.id.seasons).apply { layoutManager = LinearLayoutManager(context); adapter = seasonAdapter }
        val episodes = findViewById<RecyclerView>(R.id.episodes).apply { layoutManager = LinearLayoutManager(context); adapter = epAdapter }
        val progress = findViewById<View>(R.id.progress).apply { visibility = View.VISIBLE }

        lifecycleScope.launch {
            try {
                // A missing series_id is sent as an empty string, and any exception from the call
                // lands in the catch below.
                val i = withContext(Dispatchers.IO) { Xtream.seriesInfo(playlist, intent.getStringExtra("series_id") ?: "") }
                info = i
                if (i.plot.isNotBlank()) findViewById<TextView>(R.id.plot).text = i.plot
                // The fetched cover is loaded only when no cover came with the intent.
                i.cover?.takeIf { intent.getStringExtra("cover") == null }?.let { poster.load(it) }
                seasonAdapter.items = i.seasons
                if (i.seasons.isNotEmpty()) showSeason(i.seasons[0], 0, focusEpisodes = false)
                // post waits for layout so a child exists; with no seasons getChildAt returns null
                // and nothing gets focus.
                seasons.post { seasons.getChildAt(0)?.requestFocus() }   // focus the first season
            } catch (e: Exception) {
                // On failure the lists stay empty, and finally hides the spinner in both outcomes.
                Toast.makeText(this@SeriesActivity, R.string.error_load, Toast.LENGTH_LONG).show()
            } finally { progress.visibility = View.GONE }
        }
    }

    /**
     * Marks the season row as selected and swaps in that season's episodes, matching
     * Episode.season against the season string.
     */
    private fun showSeason(season: String, index: Int, focusEpisodes: Boolean) {
        seasonAdapter.selected = index
        epAdapter.items = info?.episodes?.filter { it.season == season } ?: emptyList()
        if (focusEpisodes) {
            val ep = findViewById<RecyclerView>(R.id.episodes)
            ep.post { ep.getChildAt(0)?.requestFocus() }
        }
    }
}
