/*
 * Builds a Playlist from a JSON object, giving name and type defaults and turning missing or blank
 * optional strings into null.
 */
package com.fenneto.app

import org.json.JSONObject

data class Playlist(
    val id: Int,
    val name: String,
    val type: String,
    val url: String?,
    val server: String?,
    val username: String?,
    val password: String?,
    val epg: String?,
) {
    companion object {
        fun from(o: JSONObject) = Playlist(
            id = o.optInt("id"),
            name = o.optString("name", "Playlist"),
            type = o.optString("type", "m3u"),
            url = o.optString("url").takeIf(String::isNotBlank),
            server = o.optString("server").trimEnd('/').takeIf(String::isNotBlank),
            username = o.optString("username").takeIf(String::isNotBlank),
            password = o.optString("password").takeIf(String::isNotBlank),
            epg = o.optString("epg_url").takeIf(String::isNotBlank),
        )
    }
}
