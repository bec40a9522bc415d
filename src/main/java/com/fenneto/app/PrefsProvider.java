/*
 * Opens the app's private SharedPreferences file when invoked, as a no-argument function that
 * Store's lazy holder calls on first access instead of at class load.
 */
package com.fenneto.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsProvider extends Lambda implements Function0 {
    public static final PrefsProvider INSTANCE = new PrefsProvider();

    @Override
    public final SharedPreferences invoke() {
        return App.Companion.getInstance().getSharedPreferences("orbix", Context.MODE_PRIVATE);
    }

    public PrefsProvider() {
        super(0);
    }
}
