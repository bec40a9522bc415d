package com.fenneto.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.SharedPreferences;

/**
 * Supplies the lazily opened SharedPreferences; mode 0 means MODE_PRIVATE.
 */
final class Store$prefs$2 extends Lambda implements Function0 {
    public static final Store$prefs$2 INSTANCE = new Store$prefs$2();

    @Override
    public final SharedPreferences invoke() {
        return App.Companion.getInstance().getSharedPreferences("orbix", 0);
    }

    public Store$prefs$2() {
        super(0);
    }
}
