/*
 * RecyclerView row helpers wait for a row's view holder before reading it. xtream() stands up a
 * mock server that picks its reply by the "action" query parameter.
 */
package com.fenneto.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockWebServer

fun RecyclerView.row(i: Int): View {
    Wait.until { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun RecyclerView.texts() = (0 until adapter!!.itemCount).map { (row(it).let { v -> v as? TextView ?: v.findViewById(R.id.title) }).text.toString() }

/**
 * An action with no reply given gets "[]".
 */
fun xtream(vararg r: Pair<String, String>) = serve { body(r.toMap()[it.requestUrl!!.queryParameter("action")] ?: "[]") }

fun MockWebServer.playlist(id: Int) = Playlist(id, "X", "xtream", null, base(), "u", "p", null)
