package compat;

import androidx.collection.ArraySet;
import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;

/**
 * Shared app locale state: the live delegates, the locales requested before API 33 (may be
 * null) and whether the locales have been synced with the platform.
 */
public abstract class AppDelegate {
    /**
     * Only weak references are held, so entries may already be cleared and get() can return null.
     */
    public static final ArraySet<WeakReference<AppDelegate>> activeDelegates = new ArraySet<>();
    public static LocaleListCompat requestedLocales = null;
    public static boolean localesSynced = false;
}
