package com.fenneto.app;

import android.app.Application;

import base.LazyValue;
import base.ReadyValue;
import core.ImageServiceBuilder;
import http.HttpClient;
import image.ImageService;
import image.ImageServiceFactory;
import request.ImageDefaults;
import runtime.Checks;
import runtime.ConstructorMarker;
import support.Lazies;
import transition.FadeFactory;

public final class App extends Application implements ImageServiceFactory {

    public static final String UA = "SamplePlayer/1.0 (Android)";
    private static App instance;
    public static final Companion Companion = new Companion(null);
    private static final LazyValue httpDelegate = Lazies.of(App$Companion$http$2.INSTANCE);

    @Override
    public ImageService newImageLoader() {
        // The shared HTTP client is reused so images send the same User-Agent and timeouts.
        ImageServiceBuilder builder = new ImageServiceBuilder(this);

        final HttpClient client = Companion.getHttp();
        builder.callFactory = new ReadyValue(client);

        final FadeFactory transition = new FadeFactory(100);
        // Defaults are rebuilt field by field with only the transition changed to a 100 ms fade;
        // every other value is carried over from the builder.
        ImageDefaults defaults = (ImageDefaults) builder.defaults;

        builder.defaults = new ImageDefaults(defaults.interceptorDispatcher, defaults.fetcherDispatcher, defaults.decoderDispatcher, defaults.transformationDispatcher, transition, defaults.precision, defaults.bitmapConfig, defaults.allowHardware, defaults.allowRgb565, defaults.placeholder, defaults.error, defaults.fallback, defaults.memoryCachePolicy, defaults.diskCachePolicy, defaults.networkCachePolicy);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance throws if it is called before the application is
        // created.
        instance = this;
    }

    public static final class Companion {

        public final HttpClient getHttp() {
            return (HttpClient) App.httpDelegate.getValue();
        }

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final App getInstance() {
            App app = App.instance;
            if (app != null) {
                return app;
            }
            // Always throws; the following throw null only satisfies the compiler's return check.
            Checks.throwUninitialized("instance");
            throw null;
        }
    }
}
