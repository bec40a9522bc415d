/*
 * The app's entry activity is found through the package manager's launch intent, so no activity
 * class is named here. It runs with native graphics under a TV-sized landscape configuration, so
 * drawing yields real pixels. The test waits until the progress view is hidden before reading the
 * screen. Then the decor view's tree is walked for text and rendered to a bitmap.
 */
package com.fenneto.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric, as a TV launcher would: `mvn -B -ntp test -Dtest=StartApp`.
 * Prints the texts the main screen shows and saves it as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the manifest declares no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val progress = activity.findViewById<View>(R.id.progress)
        // A progress view that is no longer visible is taken as the end of loading; Wait times out
        // after its default.
        Wait.until { progress.visibility != View.VISIBLE }

        val root = activity.window.decorView
        printTexts(root)
        // The size comes from the layout done by setup(); a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and mkdirs creates
        // target/screens on the first run.
        val png = File("target/screens/main.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as $png (${root.width}x${root.height})")
    }

    /**
     * Depth-first walk that skips a whole subtree once a view is not visible, and prints non-empty
     * text of any TextView subclass.
     */
    private fun printTexts(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
