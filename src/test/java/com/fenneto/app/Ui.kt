package com.fenneto.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.*

fun RecyclerView.row(i: Int): View {
    Wait.until { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun RecyclerView.texts() = (0 until adapter!!.itemCount).map { (row(it).let { v -> v as? TextView ?: v.findViewById(R.id.title) }).text.toString() }

fun xtream(vararg r: Pair<String, String>) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(q: RecordedRequest) =
            MockResponse().setBody(r.toMap()[q.requestUrl!!.queryParameter("action")] ?: "[]")
    }
}

fun MockWebServer.playlist(id: Int) = Playlist(id, "X", "xtream", null, url("").toString().trimEnd('/'), "u", "p", null)
