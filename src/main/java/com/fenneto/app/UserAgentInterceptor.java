/*
 * Rewrites every outgoing request to carry the app's User-Agent before passing it down the OkHttp
 * chain.
 */
package com.fenneto.app;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class UserAgentInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request.Builder requestBuilder = chain.request().newBuilder();
        // header replaces any User-Agent already set rather than adding a second one; the string
        // matches App.UA but is written out separately here.
        requestBuilder.header("User-Agent", "SamplePlayer/1.0 (Android)");

        return chain.proceed(requestBuilder.build());
    }
}
