/*
 * Runs PlayerActivity under Robolectric on a queue built from names, each item pointing at
 * /name.ts on the mock server. Paths starting with /hang never answer, so playback stays pending,
 * and every other path returns bytes that cannot be played, so playback fails. The recorded paths
 * show which URLs were tried.
 */
package com.fenneto.app

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.time.Duration
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val paths = mutableListOf<String>()
    private val server = serve {
        paths += it.path!!
        // NO_RESPONSE keeps the connection open without replying.
        if (it.path!!.startsWith("/hang")) MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) else body("garbage garbage garbage")
    }

    @After fun stop() = server.shutdown()

    private fun start(section: Section, index: Int, vararg names: String) = run {
        // Each item's key and name are both the given name.
        Session.INSTANCE.playQueue = names.map { Item(it, it, null, "1", server.url("/$it.ts").toString(), null, section) }
        Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra("index", index)).setup()
    }

    /**
     * Advances the main looper's clock so delayed hides run.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun PlayerActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlayerActivity.awaitError() =
        Wait.until(30_000) { idle(100); findViewById<View>(R.id.err).visibility == View.VISIBLE }

    @Test fun liveZapsWithWrapAndCentreShowsController() {
        // Index 7 is beyond the three items, and the last one is shown.
        val c = start(Section.LIVE, 7, "hangA", "hangB", "hangC")
        val a = c.get()
        val view = a.findViewById<PlayerView>(R.id.playerView)
        assertEquals("3  hangC", a.text(R.id.osd))
        // The OSD hides again after about 4 s.
        idle(4000)
        assertEquals(View.GONE, a.findViewById<View>(R.id.osd).visibility)
        view.hideController()
        // From hangC, DPAD_DOWN wraps forward to 1, DPAD_UP wraps back to 3, CHANNEL_UP steps back
        // to 2 and CHANNEL_DOWN steps forward to 3.
        val osd = intArrayOf(20, 19, 166, 167).map { a.key(it); a.text(R.id.osd) }
        assertEquals(listOf("1  hangA", "3  hangC", "2  hangB", "3  hangC"), osd)
        // DPAD_CENTER brings up the controller.
        a.key(23)
        idle(500)
        assertTrue(view.isControllerFullyVisible)
        // While the controller is showing, DPAD_DOWN does not change channel.
        a.key(20)
        assertEquals("3  hangC", a.text(R.id.osd))
        view.hideController()
        idle(500)
        // ENTER also brings up the controller.
        a.key(66)
        idle(500)
        assertTrue(view.isControllerFullyVisible)
        val p = view.player as ExoPlayer
        // Stopping releases the player; starting again builds a new one on the same item, hangC.
        c.stop()
        assertTrue(p.isReleased)
        c.start()
        assertEquals(server.url("/hangC.ts"), view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().toHttpUrl())
        c.stop()
    }

    @Test fun failingLiveTsIsRetriedOnceAsM3u8ThenShowsError() {
        val a = start(Section.LIVE, 0, "one").get()
        // With a single item the channel key causes no extra fetch; the failing .ts is tried once
        // more as .m3u8 before the error shows.
        a.key(167)
        a.awaitError()
        assertEquals(listOf("/one.ts", "/one.m3u8"), paths)
        assertEquals("This stream cannot be played right now.\nCheck your playlist or try another channel.", a.text(R.id.err))
    }

    @Test fun otherSectionsShowNameOnlyNeitherZapNorRetry() {
        val a = start(Section.MOVIES, 0, "film", "other").get()
        // In movies the zap keys do nothing, the OSD shows the name without a number, and no .m3u8
        // retry follows.
        for (k in intArrayOf(19, 20, 166, 167)) a.key(k)
        assertEquals("film", a.text(R.id.osd))
        a.awaitError()
        assertEquals(listOf("/film.ts"), paths)
    }

    @Test fun emptyQueueFinishes() {
        // An empty queue makes the activity finish.
        assertTrue(start(Section.LIVE, 0).get().isFinishing)
    }
}
