/*
 * Tests startup work: the profile write, the one-time locale sync and the asset loader. The got
 * list records callbacks in order, an error as "error" and a result as an (id, data) pair. sdk()
 * overrides Build.VERSION.SDK_INT by reflection, so every test that changes it restores it in a
 * finally block.
 */
package com.fenneto.app

import android.app.LocaleManager
import android.content.ComponentName
import android.os.Build
import app.util.*
import compat.AppDelegate
import compat.AppDelegateImpl
import java.io.Serializable
import java.lang.ref.WeakReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val got = mutableListOf<Any?>()
    private val cb = object : LoadCallback {
        override fun onError() { got += "error" }
        override fun onResult(id: Int, data: Serializable?) { got += id to data }
    }
    private fun loader(mode: Int = 0) = AssetFileLoader(app.assets, DirectExecutor(mode), cb, "p", app.cacheDir)
    private fun sdk(v: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", v)

    @Test fun profileIsWrittenAfterTheFirstFrame() {
        fun results() = ShadowLog.getLogsForTag("ProfileInstaller").filter { it.msg.startsWith("result") }
        // The main looper is not run during the sleep, so no "result" log may appear yet; once
        // Wait idles the looper, one must appear.
        Thread.sleep(300)
        assertTrue(results().isEmpty())
        Wait.until { results().isNotEmpty() }
    }

    @Test fun appLocalesSyncOnceFromStoredTags() {
        // Waits for the sync done at launch before the test resets the flag and component state.
        Wait.until { AppDelegate.localesSynced }
        val cn = ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService")
        val pm = app.packageManager
        val lm = app.getSystemService(LocaleManager::class.java)
        fun sync(tags: String) {
            // Writes the locale record file with the given tags, then runs StartupTask directly.
            app.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0)
                .use { it.write("<locales application_locales=\"$tags\"/>".toByteArray()) }
            StartupTask(app, 2).run()
        }
        // State 0 is COMPONENT_ENABLED_STATE_DEFAULT, 1 is ENABLED, and flag 1 is DONT_KILL_APP.
        pm.setComponentEnabledSetting(cn, 0, 1)
        AppDelegate.localesSynced = false
        sync("fr")
        assertEquals("fr", lm.applicationLocales.toLanguageTags())
        assertEquals(1, pm.getComponentEnabledSetting(cn))
        assertTrue(AppDelegate.localesSynced)
        // Once the flag is set, a new stored tag is not applied, so "fr" stays.
        sync("de")
        assertEquals("fr", lm.applicationLocales.toLanguageTags())
        pm.setComponentEnabledSetting(cn, 0, 1)
        val d = AppDelegateImpl().apply { context = app }
        val ref = WeakReference<AppDelegate>(d)
        AppDelegate.activeDelegates.add(ref)
        // The delegate is removed in finally so the shared activeDelegates list does not carry it
        // into other tests.
        try { sync("de") } finally { AppDelegate.activeDelegates.remove(ref) }
        assertEquals("fr", lm.applicationLocales.toLanguageTags())
        // With a delegate registered, the component still ends up enabled while the locale stays
        // "fr".
        assertEquals(1, pm.getComponentEnabledSetting(cn))
        pm.setComponentEnabledSetting(cn, 0, 1)
        AppDelegate.localesSynced = false
        // On API 32, below LocaleManager's level 33, the sync sets the flag but leaves the
        // component at default and the locale unchanged.
        sdk(32)
        try { sync("de") } finally { sdk(35) }
        assertTrue(AppDelegate.localesSynced)
        assertEquals(0, pm.getComponentEnabledSetting(cn))
        assertEquals("fr", lm.applicationLocales.toLanguageTags())
    }

    @Test fun profileVersionByApiLevel() {
        // The key is null below 24 and at 35; otherwise it is a three-digit string followed by a
        // NUL byte.
        val want = mapOf(23 to null, 24 to "001", 25 to "001", 26 to "005", 27 to "009", 28 to "010",
            30 to "010", 31 to "015", 34 to "015", 35 to null)
        val old = Build.VERSION.SDK_INT
        try {
            // "$v" as the message names the failing API level.
            for ((v, k) in want) { sdk(v); assertEquals("$v", k?.plus("\u0000"), loader().key?.let { String(it) }) }
        } finally { sdk(old) }
    }

    @Test fun openStreamAndDispatch() {
        val l = loader()
        // Bytes 1 to 3 of a PNG signature spell "PNG".
        assertEquals("PNG", String(l.openStream(app.assets, "images/android-logo-mask.png")!!.readNBytes(4), 1, 3))
        // A missing asset yields null without reaching the callback.
        assertNull(l.openStream(app.assets, "nope"))
        assertEquals(listOf<Any>(), got)
        assertNull(l.openStream(app.assets, "geoid_map/README.md"))
        l.dispatch(7, "x")
        loader(1).dispatch(8, "y")
        // The list holds one error and the (7, "x") result; the loader built with mode 1 adds
        // nothing for 8.
        assertEquals(listOf("error", 7 to "x"), got)
    }
}
