/*
 * Shows one playlist's catalog as section tabs, a category list and a five-column tile grid,
 * taking the playlist from Session's catalog and finishing at once when there is none. A tab click
 * or retry sets the section and calls load, which fetches that section through Loader inside
 * lifecycleScope, puts two fixed entries before its categories and selects the first. Selecting a
 * category and editing the search both run filter, which rebuilds the tiles from the last loaded
 * data without fetching again. Tapping a tile either opens SeriesActivity or stores the shown
 * tiles as Session's play queue and starts PlayerActivity, and a long press toggles a favourite in
 * Store.
 */
package com.fenneto.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import kotlinx.coroutines.launch

/** Browse screen of the chosen playlist: section tabs, categories and a grid of tiles. */
class BrowseActivity : AppCompatActivity() {
    /**
     * Assigned first thing in onCreate; when there is no catalog the activity finishes and returns
     * before any layout or listener that reads it exists.
     */
    private lateinit var playlist: Playlist
    private lateinit var catAdapter: TextAdapter<Category>
    private val tiles = TileAdapter()
    private var section = Section.LIVE
    /**
     * Last successfully loaded section; filter reads only this, so before the first load completes
     * any filtering runs over an empty list.
     */
    private var data = SectionData(emptyList(), emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a loaded catalog there is no playlist to browse.
        playlist = Session.INSTANCE.catalog?.playlist ?: run { finish(); return }
        setContentView(R.layout.activity_browse)

        // Both callbacks route the row position to pick, which records the selection and
        // refilters.
        catAdapter = TextAdapter({ it.name }, { _, pos -> pick(pos) }, { _, pos -> pick(pos) })
        findViewById<RecyclerView>(R.id.categories).apply { layoutManager = LinearLayoutManager(context); adapter = catAdapter }
        findViewById<RecyclerView>(R.id.items).apply { layoutManager = GridLayoutManager(context, 5); adapter = tiles }
        findViewById<EditText>(R.id.search).doAfterTextChanged { filter() }
        findViewById<View>(R.id.retry).setOnClickListener { load() }
        // The section is set before load so that load captures the newly chosen one.
        for ((id, s) in TABS) findViewById<View>(id).setOnClickListener { section = s; load() }
        load()
    }

    private fun load() {
        // Captured here so that the tab marking and the coroutine's fetch both use the section
        // current at the time of the call.
        val s = section
        for ((id, tab) in TABS) findViewById<View>(id).isSelected = tab == s
        val progress = findViewById<View>(R.id.progress).apply { visibility = View.VISIBLE }
        val state = findViewById<View>(R.id.state).apply { visibility = View.GONE }
        // The finally block hides the progress view whether the fetch succeeds or throws; on
        // failure both lists are emptied and the error state is shown, which the retry button
        // clears by loading again.
        lifecycleScope.launch {
            try {
                data = Loader.load(playlist, s)
                // "All" and "Favorites" come before the section's own categories.
                catAdapter.items = listOf(Category("", getString(R.string.all)), Category("", getString(R.string.favorites))) + data.categories
                // Each load starts again from All.
                pick(0)
            } catch (e: Exception) {
                catAdapter.items = emptyList()
                tiles.items = emptyList()
                findViewById<TextView>(R.id.stateText).setText(R.string.error_load)
                state.visibility = View.VISIBLE
            } finally { progress.visibility = View.GONE }
        }
    }

    private fun pick(pos: Int) {
        catAdapter.selected = pos
        filter()
    }

    /** Shows the items of the chosen category (0 all, 1 favourites) whose name holds the search text. */
    private fun filter() {
        // The query is trimmed and matched ignoring case, so " cN " becomes "cN" and matches
        // "CNN"; an empty query matches every name.
        val query = findViewById<EditText>(R.id.search).text.toString().trim()
        // Read on every call, so a favourite toggled a moment ago is already reflected.
        val favorites = Store.INSTANCE.favorites(playlist.id)
        val pos = catAdapter.selected
        tiles.items = data.items.filter {
            when (pos) {
                0 -> true
                1 -> it.key in favorites
                else -> it.categoryId == data.categories.getOrNull(pos - 2)?.id
            } && it.name.contains(query, ignoreCase = true)
        }
    }

    /**
     * pos is an index into tiles.items, and that same filtered list becomes the play queue, so the
     * player's index points at the tapped tile.
     */
    private fun open(item: Item, pos: Int) {
        val seriesId = item.seriesId
        if (seriesId != null) {
            startActivity(Intent(this, SeriesActivity::class.java)
                .putExtra("series_id", seriesId).putExtra("name", item.name).putExtra("cover", item.icon))
        } else {
            // The queue is stored before the activity starts so PlayerActivity can read it with
            // the index.
            Session.INSTANCE.playQueue = tiles.items
            startActivity(Intent(this, PlayerActivity::class.java).putExtra("index", pos))
        }
    }

    private fun toggleFavorite(item: Item) {
        // The returned flag is true when the key was added and false when it was removed, which
        // picks the toast text.
        val added = Store.INSTANCE.toggleFavorite(playlist.id, item.key)
        Toast.makeText(this, if (added) R.string.fav_added else R.string.fav_removed, Toast.LENGTH_SHORT).show()
        // Refiltering makes an item removed while Favorites is selected disappear straight away.
        filter()
    }

    /**
     * Inner so that its click handlers can reach open and toggleFavorite; assigning items redraws
     * the whole grid.
     */
    private inner class TileAdapter : RecyclerView.Adapter<TileAdapter.VH>() {
        var items: List<Item> = emptyList()
            set(v) { field = v; notifyDataSetChanged() }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val img: ImageView = v.findViewById(R.id.img)
            val title: TextView = v.findViewById(R.id.title)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_tile, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.title.text = item.name
            // Coil shows the logo drawable both while loading and when the icon fails to load.
            holder.img.load(item.icon) { placeholder(R.drawable.ic_logo); error(R.drawable.ic_logo) }
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not when the row was bound; a
                // holder that is no longer bound reports a negative value and the click is
                // ignored.
                val p = holder.bindingAdapterPosition
                if (p >= 0) open(items[p], p)
            }
            holder.itemView.setOnLongClickListener {
                val p = holder.bindingAdapterPosition
                if (p >= 0) toggleFavorite(items[p])
                // Returning true consumes the long press so that no ordinary click follows it.
                true
            }
        }

        override fun getItemCount() = items.size
    }

    private companion object {
        /**
         * Pairs each tab view with its section; onCreate uses it to wire the clicks and load uses
         * it to mark the selected tab.
         */
        val TABS = listOf(R.id.tabLive to Section.LIVE, R.id.tabMovies to Section.MOVIES, R.id.tabSeries to Section.SERIES)
    }
}
