package com.fenneto.app;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Settings kept in the "orbix" SharedPreferences file. A missing value is read as an empty string
 * or an empty set, never null.
 */
public final class Store {
    public static final Store INSTANCE = new Store();

    /**
     * Prefs are opened on first use, which needs the App instance to exist by that point.
     */
    private static final kotlin.Lazy prefsLazy = kotlin.LazyKt.lazy(PrefsProvider.INSTANCE);

    private Store() {}

    private final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    public final String getMac() {
        String string = getPrefs().getString("mac", "");
        return string == null ? "" : string;
    }

    public final void setMac(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        getPrefs().edit().putString("mac", str).apply();
    }

    public final String getKey() {
        String string = getPrefs().getString("key", "");
        return string == null ? "" : string;
    }

    public final void setKey(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        getPrefs().edit().putString("key", str).apply();
    }

    public final String getLastDeviceJson() {
        String string = getPrefs().getString("device_json", "");
        return string == null ? "" : string;
    }

    public final void setLastDeviceJson(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        getPrefs().edit().putString("device_json", str).apply();
    }

    private final String favKey(int i) {
        return "fav_" + i;
    }

    public final Set<String> favorites(int i) {
        Set emptySet = SetsKt.emptySet();
        // The set from getStringSet must not be changed in place, which is why toggleFavorite
        // edits a copy.
        Set<String> stringSet = getPrefs().getStringSet(favKey(i), emptySet);
        return stringSet == null ? emptySet : stringSet;
    }

    /**
     * Adds itemKey to the favorites for list i, or removes it if already there; returns true when
     * it is now a favorite. The write is done asynchronously with apply.
     */
    public final boolean toggleFavorite(int i, String str) {
        Intrinsics.checkNotNullParameter(str, "itemKey");
        Set<String> favorites = favorites(i);
        Intrinsics.checkNotNullParameter(favorites, "<this>");
        Set<String> linkedHashSet = new LinkedHashSet<>(favorites);
        boolean isNowFavorite;
        if (linkedHashSet.contains(str)) {
            linkedHashSet.remove(str);
            isNowFavorite = false;
        } else {
            linkedHashSet.add(str);
            isNowFavorite = true;
        }
        getPrefs().edit().putStringSet(favKey(i), linkedHashSet).apply();
        return isNowFavorite;
    }
}
