/*
 * Stores the device credentials, the last device JSON and one favorites set per playlist in a
 * single SharedPreferences file, which is opened lazily through PrefsProvider. Each string getter
 * returns an empty string when nothing is stored. Each setter writes with apply, so later reads
 * see the new value at once, while the disk write happens in the background.
 */
package com.fenneto.app;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Store {
    public static final Store INSTANCE = new Store();

    /**
     * Kotlin's lazy with only an initializer is synchronized, so the file is opened once even when
     * first accessed from several threads; that first access needs App's instance to be available.
     */
    private static final kotlin.Lazy prefsLazy = kotlin.LazyKt.lazy(PrefsProvider.INSTANCE);

    private Store() {}

    private final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    public final String getMac() {
        // A null from getString becomes an empty string, so callers can test isEmpty without a
        // null check.
        String string = getPrefs().getString("mac", "");
        return string == null ? "" : string;
    }

    public final void setMac(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        getPrefs().edit().putString("mac", v).apply();
    }

    public final String getKey() {
        String string = getPrefs().getString("key", "");
        return string == null ? "" : string;
    }

    public final void setKey(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        getPrefs().edit().putString("key", v).apply();
    }

    public final String getLastDeviceJson() {
        String string = getPrefs().getString("device_json", "");
        return string == null ? "" : string;
    }

    public final void setLastDeviceJson(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        getPrefs().edit().putString("device_json", v).apply();
    }

    /**
     * Gives each playlist its own key; for example, playlist 12 uses fav_12.
     */
    private final String favKey(int playlistId) {
        return "fav_" + playlistId;
    }

    /**
     * Returns the stored set as-is, or an empty set when the key is absent; SharedPreferences
     * requires that this set not be modified, so toggleFavorite changes a copy.
     */
    public final Set<String> favorites(int playlistId) {
        Set emptySet = SetsKt.emptySet();
        Set<String> stringSet = getPrefs().getStringSet(favKey(playlistId), emptySet);
        return stringSet == null ? emptySet : stringSet;
    }

    /**
     * Adds itemKey to the favorites for playlist playlistId, or removes it if already there; returns true when
     * it is now a favorite. The write is done asynchronously with apply.
     */
    public final boolean toggleFavorite(int playlistId, String itemKey) {
        Intrinsics.checkNotNullParameter(itemKey, "itemKey");
        Set<String> favorites = favorites(playlistId);
        Intrinsics.checkNotNullParameter(favorites, "<this>");
        // Copies into a new set so the stored instance is never modified and putStringSet receives
        // a different object to save.
        Set<String> updated = new LinkedHashSet<>(favorites);
        boolean isNowFavorite;
        if (updated.contains(itemKey)) {
            updated.remove(itemKey);
            isNowFavorite = false;
        } else {
            updated.add(itemKey);
            isNowFavorite = true;
        }
        getPrefs().edit().putStringSet(favKey(playlistId), updated).apply();
        return isNowFavorite;
    }
}
