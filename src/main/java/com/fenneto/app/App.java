/*
 * Application entry point that records the singleton, starts the startup tasks and supplies Coil's
 * image loader. One OkHttpClient, built lazily by HttpClientProvider, is shared through
 * Companion.getHttp by Coil and the playlist download.
 */
package com.fenneto.app;

import android.app.Application;

import app.util.Frames;
import app.util.StartupTask;
import coil.ImageLoader;
import coil.ImageLoaderFactory;
import compat.AppDelegate;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;

public final class App extends Application implements ImageLoaderFactory {

    public static final String UA = "SamplePlayer/1.0 (Android)";
    /**
     * Set in onCreate; getInstance throws before that.
     */
    private static App instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin's lazy with no mode given is synchronized, so concurrent first callers still get one
     * client.
     */
    private static final Lazy httpDelegate = LazyKt.lazy(HttpClientProvider.INSTANCE);

    @Override
    public ImageLoader newImageLoader() {
        ImageLoader.Builder builder = new ImageLoader.Builder(this);

        // Reusing the shared client gives image requests the same timeouts and User-Agent header
        // as the playlist download.
        final OkHttpClient client = Companion.getHttp();
        builder.okHttpClient(client);

        // Only the transition changes, to a 100 ms fade; every other default stays.
        builder.crossfade(100);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The profile write waits for the first frame; the locale sync runs off the main thread.
        Frames.postOnFrame(new StartupTask(this, 0));
        // The flag is static, so the thread starts only if no earlier StartupTask in this process
        // finished the locale sync.
        if (!AppDelegate.localesSynced) {
            new Thread(new StartupTask(this, 2)).start();
        }
    }

    public static final class Companion {

        public final OkHttpClient getHttp() {
            return (OkHttpClient) App.httpDelegate.getValue();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final App getInstance() {
            App app = App.instance;
            if (app != null) {
                return app;
            }
            // Throws UninitializedPropertyAccessException naming instance when onCreate has not
            // yet run.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }
    }
}
