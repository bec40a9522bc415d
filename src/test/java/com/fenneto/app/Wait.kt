package com.fenneto.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, as background work (Dispatchers.IO, OkHttp) finishes. */
object Wait {
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs tasks posted to the main thread, including results of background work.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a last pass runs before timing out with
            // IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Lets background threads make progress between polls.
            Thread.sleep(10)
        }
    }
}
