/*
 * Shows the device's activation state and lists its playlists. onCreate wires the list and the
 * Reload button, then calls refresh, which fetches the device in lifecycleScope, stores it in
 * Session.INSTANCE.device and hands it to show. show fills in the status views and decides whether
 * playlists are listed. Picking one stores a fresh Catalog in Session before BrowseActivity
 * starts.
 */
package com.fenneto.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import androidx.core.content.ContextCompat

/** Device activation status and playlist picker. */
class MainActivity : AppCompatActivity() {

    private lateinit var adapter: TextAdapter<Playlist>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each row shows the playlist name after a play glyph; the click callback ignores its
        // second argument and opens the playlist.
        adapter = TextAdapter({ "▶  ${it.name}" }, { p, _ -> open(p) })
        findViewById<RecyclerView>(R.id.playlists).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MainActivity.adapter
        }
        findViewById<View>(R.id.reload).setOnClickListener {
            // Clearing Loader first makes sections opened after a reload be fetched again instead
            // of served from its cache.
            Loader.clear()
            refresh()
        }

        refresh()
    }

    private fun refresh() {
        val progress = findViewById<ProgressBar>(R.id.progress)
        val message = findViewById<TextView>(R.id.message)
        progress.visibility = View.VISIBLE
        message.visibility = View.GONE

        // Any exception from Api.device shows the connection message, and finally hides the
        // spinner on both paths; the coroutine is tied to the activity's lifecycle.
        lifecycleScope.launch {
            try {
                val device = Api.device()
                Session.INSTANCE.device = device
                show(device)
            } catch (e: Exception) {
                message.text = "Could not connect to the server. Check your internet connection and press Reload."
                message.visibility = View.VISIBLE
            } finally {
                progress.visibility = View.GONE
            }
        }
    }

    private fun show(d: DeviceInfo) {
        findViewById<TextView>(R.id.mac).text = d.mac
        findViewById<TextView>(R.id.key).text = d.key

        val statusView = findViewById<TextView>(R.id.status)
        // expires is in seconds, so it is multiplied by 1000 for Date's milliseconds and formatted
        // in the default time zone; 86400 becomes 1970-01-02 in UTC.
        val expires = d.expires?.let {
            SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(Date(it * 1000))
        }
        // lifetime is checked first so it wins over any status, while the text colour below
        // depends on status alone.
        statusView.text = when {
            d.lifetime -> "● Activated · Lifetime"
            d.status == "active" -> "● Activated until $expires"
            d.status == "trial" -> "● Free trial until $expires"
            else -> "● Trial ended"
        }
        statusView.setTextColor(
            ContextCompat.getColor(
                this, when (d.status) {
                    "active" -> R.color.ok
                    "trial" -> R.color.warn
                    else -> R.color.err
                }
            )
        )
        findViewById<TextView>(R.id.site).text =
            if (d.status == "expired") "activation.example/activate" else "activation.example/manage"

        val message = findViewById<TextView>(R.id.message)
        // The expired case comes first, so an expired device shows no playlists even when it has
        // some.
        when {
            d.status == "expired" -> {
                message.setText(R.string.expired)
                message.visibility = View.VISIBLE
                adapter.items = emptyList()
            }
            d.playlists.isEmpty() -> {
                message.setText(R.string.no_playlist)
                message.visibility = View.VISIBLE
                adapter.items = emptyList()
            }
            else -> {
                message.visibility = View.GONE
                adapter.items = d.playlists
                // Move focus to the first playlist.
                findViewById<RecyclerView>(R.id.playlists).post {
                    findViewById<RecyclerView>(R.id.playlists).getChildAt(0)
                        ?.requestFocus()
                }
            }
        }
        // With no playlist to pick, focus Reload.
        if (d.playlists.isEmpty() || d.status == "expired") {
            findViewById<View>(R.id.reload).requestFocus()
        }
    }

    private fun open(playlist: Playlist) {
        // Each open replaces any earlier Catalog with one for this playlist and an empty map.
        Session.INSTANCE.catalog = Catalog(playlist, emptyMap())
        startActivity(Intent(this, BrowseActivity::class.java))
    }
}
