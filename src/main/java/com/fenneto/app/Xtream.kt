/*
 * Fetches an Xtream Codes provider's categories, streams and series details as JSON and turns them
 * into app models with ready-to-play URLs. Every request goes through api, which adds the login
 * and an action to player_api.php and fetches the reply with Loader. load makes two requests per
 * section, categories first and then streams, while seriesInfo makes one request for a single
 * series. Stream URLs carry the encoded username and password as path segments.
 */
package com.fenneto.app

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import java.io.IOException
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

/** Xtream Codes API — reads the provider's JSON endpoints and builds the stream URLs. */
object Xtream {

    class Episode(val title: String, val url: String, val season: String)
    class SeriesInfo(
        val name: String, val plot: String, val cover: String?,
        val seasons: List<String>, val episodes: List<Episode>
    )

    /**
     * Throws IOException when the server string does not parse as a URL. series_id is added only
     * when it is non-empty, so the default leaves it out.
     */
    private fun api(p: Playlist, action: String, seriesId: String = ""): String {
        val u = (p.server + "/player_api.php").toHttpUrlOrNull()?.newBuilder()
            ?: throw IOException("Bad server URL")
        u.addQueryParameter("username", p.username)
        u.addQueryParameter("password", p.password)
        u.addQueryParameter("action", action)
        if (seriesId.isNotEmpty()) u.addQueryParameter("series_id", seriesId)
        return Loader.fetch(u.build().toString())
    }

    /**
     * Any reply that does not start with "[" after trimming, such as an error object or an empty
     * body, gives an empty array. The section then comes out empty instead of failing.
     */
    private fun arr(text: String): JSONArray = if (text.trim().startsWith("[")) JSONArray(text.trim()) else JSONArray()

    /**
     * URLEncoder uses form encoding, where a space becomes "+". Swapping that for %20 makes the
     * value safe as a path segment. A literal plus is already %2B, so the swap leaves it alone.
     * Null becomes "".
     */
    private fun enc(s: String?) = URLEncoder.encode(s ?: "", "UTF-8").replace("+", "%20")

    fun load(p: Playlist, s: Section): SectionData {
        val (catAction, streamAction) = when (s) {
            Section.LIVE -> "get_live_categories" to "get_live_streams"
            Section.MOVIES -> "get_vod_categories" to "get_vod_streams"
            Section.SERIES -> "get_series_categories" to "get_series"
        }
        val cats = arr(api(p, catAction))
        // getJSONObject throws if an entry is not an object, while the streams loop below skips
        // such entries.
        val categories = (0 until cats.length()).map {
            val c = cats.getJSONObject(it)
            Category(c.optString("category_id"), c.optString("category_name"))
        }
        val streams = arr(api(p, streamAction))
        val user = enc(p.username)
        val pass = enc(p.password)
        val items = ArrayList<Item>(streams.length())
        for (i in 0 until streams.length()) {
            val obj = streams.optJSONObject(i) ?: continue
            val cat = obj.optString("category_id")
            when (s) {
                Section.LIVE -> {
                    val id = obj.optString("stream_id")
                    // Prefixing the id with the section keeps ids from different sections apart,
                    // for example "live:12" and "vod:12". A blank icon becomes null.
                    items += Item("live:" + id, obj.optString("name"), obj.optString("stream_icon").ifBlank { null },
                        cat, p.server + "/live/" + user + "/" + pass + "/" + id + ".ts", null, s)
                }
                Section.MOVIES -> {
                    val id = obj.optString("stream_id")
                    // For stream_id 7 with no extension, the URL is server/movie/user/pass/7.mp4.
                    val ext = obj.optString("container_extension").ifBlank { "mp4" }
                    items += Item("vod:" + id, obj.optString("name"), obj.optString("stream_icon").ifBlank { null },
                        cat, p.server + "/movie/" + user + "/" + pass + "/" + id + "." + ext, null, s)
                }
                Section.SERIES -> {
                    val id = obj.optString("series_id")
                    // Series have no direct URL. Their id is kept so that seriesInfo can be called
                    // later.
                    items += Item("series:" + id, obj.optString("name"), obj.optString("cover").ifBlank { null },
                        cat, null, id, s)
                }
            }
        }
        return SectionData(categories, items)
    }

    fun seriesInfo(p: Playlist, seriesId: String): SeriesInfo {
        // The JSONObject constructor throws when the reply is not a JSON object.
        val root = JSONObject(api(p, "get_series_info", seriesId))
        val info = root.optJSONObject("info") ?: JSONObject()
        val episodes = ArrayList<Episode>()
        val seasons = ArrayList<String>()
        val user = enc(p.username)
        val pass = enc(p.password)
        fun addSeason(season: String, arr: JSONArray) {
            // Each season is recorded once, in the order it is first seen.
            if (season !in seasons) seasons += season
            for (j in 0 until arr.length()) {
                val e = arr.getJSONObject(j)
                val epNum = e.optString("episode_num")
                val rawTitle = e.optString("title").ifBlank { "Episode $epNum" }
                // With episode_num "3" and title "Pilot", the title becomes "E3 · Pilot". A blank
                // title becomes "Episode 3", which already contains "3", so it gets no prefix.
                val title = if (epNum.isNotBlank() && !rawTitle.contains(epNum)) "E$epNum · $rawTitle" else rawTitle
                val url = p.server + "/series/" + user + "/" + pass + "/" +
                        e.optString("id") + "." + e.optString("container_extension").ifBlank { "mp4" }
                episodes += Episode(title, url, season)
            }
        }
        val eps = root.opt("episodes")
        if (eps is JSONObject) {
            // Season keys are sorted by number. A non-numeric key counts as 0 and sorts first.
            eps.keys().asSequence().sortedBy { it.toIntOrNull() ?: 0 }.forEach { addSeason(it, eps.getJSONArray(it)) }
        } else if (eps is JSONArray) {
            for (i in 0 until eps.length()) {
                // In the array form, position i becomes season i+1. Non-array entries are skipped
                // but still use up a number.
                val arr = eps.opt(i) as? JSONArray ?: continue
                addSeason((i + 1).toString(), arr)
            }
        }
        return SeriesInfo(info.optString("name"), info.optString("plot"),
            info.optString("cover").ifBlank { null }, seasons, episodes)
    }
}
