/*
 * Registers or refreshes this device with a remote endpoint and turns the JSON reply into a
 * DeviceInfo. device() posts the stored mac and key with platform and model, saves the raw reply
 * in Store, and on any failure reuses that saved reply. parse then writes the returned mac and key
 * back into Store, so the next call sends whatever the server last returned.
 */
package com.fenneto.app

import android.content.pm.PackageManager
import android.os.Build
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

object Api {
    suspend fun device(): DeviceInfo = withContext(Dispatchers.IO) {
        val body = FormBody.Builder()
            .add("mac", Store.INSTANCE.mac)
            .add("key", Store.INSTANCE.key)
            .add("platform", platform())
            .add("model", (Build.MANUFACTURER + " " + Build.MODEL).take(60))
            .add("app_version", "1.0.3")
            .build()
        val raw = try {
            val s = with(App.Companion) { http }.newCall(
                Request.Builder()
                    .url("https://media-app.example/api/device")
                    .post(body)
                    .build()
            ).execute().use { r ->
                if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
                r.body!!.string()
            }
            Store.INSTANCE.lastDeviceJson = s          // cache for offline fallback
            s
        } catch (e: Exception) {
            // offline fallback: reuse last good response if we have one
            Store.INSTANCE.lastDeviceJson.takeIf { it.isNotBlank() } ?: throw e
        }
        // Parsing sits outside the try, so a malformed reply, cached or fresh, throws rather than
        // falling back.
        parse(JSONObject(raw))
    }

    private fun parse(o: JSONObject): DeviceInfo {
        // getString throws if either field is missing, before Store is changed.
        val mac = o.getString("mac"); val key = o.getString("key")
        Store.INSTANCE.mac = mac; Store.INSTANCE.key = key
        val arr = o.optJSONArray("playlists")
        val pls = ArrayList<Playlist>(arr?.length() ?: 0)
        // A missing playlists array yields an empty list.
        for (i in 0 until (arr?.length() ?: 0)) pls.add(Playlist.from(arr!!.getJSONObject(i)))
        return DeviceInfo(
            mac, key,
            o.optString("status"), o.optString("status_label"),
            if (o.isNull("expires")) null else o.optLong("expires"),
            o.optBoolean("lifetime"), pls
        )
    }

    private fun platform(): String {
        val pm = with(App.Companion) { instance }.packageManager
        return when {
            // The first match wins, so a device reporting both features is sent as firetv.
            pm.hasSystemFeature("amazon.hardware.fire_tv") -> "firetv"
            pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> "androidtv"
            else -> "android"
        }
    }
}
