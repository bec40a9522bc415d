package com.fenneto.app;

import chain.ChainImpl;
import common.RequestBuilder;
import http.HttpResponse;
import http.InterceptorChain;
import http.RequestInterceptor;
import runtime.Checks;

public final class App$Companion$http$2$1 implements RequestInterceptor {
    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        // Replaces any existing User-Agent on every request with the same string as App.UA, so a
        // change must be made in both places.
        Checks.checkParameter(chain, "chain");
        ChainImpl realChain = (ChainImpl) chain;

        RequestBuilder requestBuilder = realChain.request.newBuilder();
        requestBuilder.header("User-Agent", "SamplePlayer/1.0 (Android)");

        return realChain.proceed(requestBuilder.build());
    }
}
