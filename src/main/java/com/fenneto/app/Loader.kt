package com.fenneto.app

import okhttp3.Request

import java.io.IOException
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a playlist section (Xtream or m3u) into [SectionData].
 *
 * Every loaded section is cached, and the last parsed m3u playlist is kept
 * so its sections can be reused.
 */
object Loader {

    private val cache = HashMap<String, SectionData>()
    private var m3uCache: Pair<Int, Map<Section, SectionData>>? = null

    suspend fun load(playlist: Playlist, section: Section): SectionData =
        withContext(Dispatchers.IO) {
            // The key joins every field that changes what is fetched, so editing a playlist's
            // server, user or URL misses the old entry instead of serving stale data.
            val key = "${playlist.id}:${playlist.type}:${playlist.url}:${playlist.server}:${playlist.username}:$section"
            cache[key]?.let { return@withContext it }

            val data = if (playlist.type == "xtream") Xtream.load(playlist, section)
            else M3u.INSTANCE.load(playlist)[section] ?: SectionData(emptyList(), emptyList())

            cache[key] = data
            data
        }

    /** Returns the sections of the playlist's m3u, building them with [block] unless they are cached. */
    internal fun m3uCached(p: Playlist, block: () -> Map<Section, SectionData>): Map<Section, SectionData> {
        m3uCache?.let {
            // Only one m3u playlist is kept; asking for a different id rebuilds and replaces it.
            if (it.first == p.id) return it.second
        }
        val sections = block()
        m3uCache = Pair(p.id, sections)
        return sections
    }

    fun clear() {
        cache.clear()
        m3uCache = null
    }

    internal fun fetch(url: String): String {
        val builder = Request.Builder()
        builder.url(url)
        // The response is closed by use even when the status check throws.
        return with(App.Companion) { http }.newCall(builder.build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            r.body!!.string()
        }
    }
}
