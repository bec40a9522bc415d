/*
 * Zero-argument function that builds the app's OkHttpClient. App passes INSTANCE to lazy, so
 * invoke runs once, on first use.
 */
package com.fenneto.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

final class HttpClientProvider extends Lambda implements Function0 {
    public static final HttpClientProvider INSTANCE;

    static {
        HttpClientProvider instance = new HttpClientProvider();
        INSTANCE = instance;
    }

    public HttpClientProvider() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A connection may take up to 15 s to open, and each read may wait up to 60 s.
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.followRedirects(true);
        // Redirects are followed even when they switch between HTTP and HTTPS.
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        UserAgentInterceptor uaInterceptor = new UserAgentInterceptor();
        // Added as an application interceptor, it runs once per call, outside redirects and
        // retries.
        builder.addInterceptor(uaInterceptor);
        return builder.build();
    }
}
