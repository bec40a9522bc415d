package com.fenneto.app

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun reset() {
        Store.INSTANCE.lastDeviceJson = ""
    }

    @Test fun noServerAndNoCacheShowsTheConnectionMessage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.message)
        Wait.until { message.text.isNotEmpty() }
        assertEquals("Could not connect to the server. Check your internet connection and press Reload.", message.text.toString())
    }
}
