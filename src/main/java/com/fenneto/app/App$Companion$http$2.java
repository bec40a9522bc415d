package com.fenneto.app;

import functions.NoArgFunction;
import http.HttpClient;
import http.HttpClientBuilder;
import runtime.Checks;
import runtime.LambdaBase;
import timing.Durations;

import java.util.concurrent.TimeUnit;

final class App$Companion$http$2 extends LambdaBase implements NoArgFunction {
    public static final App$Companion$http$2 INSTANCE;

    static {
        App$Companion$http$2 instance = new App$Companion$http$2();
        INSTANCE = instance;
    }

    public App$Companion$http$2() {
        super(0);
    }

    @Override
    public final HttpClient invoke() {
        HttpClientBuilder builder = new HttpClientBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        Checks.checkParameter(unit, "unit");
        // 15 s becomes 15000 ms for connecting; reads allow 60000 ms, for large playlist bodies.
        builder.connectTimeoutMillis = Durations.toMillis(15L, unit);
        builder.readTimeoutMillis = Durations.toMillis(60L, unit);
        builder.followRedirects = true;
        builder.followSslRedirects = true;
        // Connection failures are retried, so a non-idempotent request may be sent twice.
        builder.retryOnFailure = true;
        App$Companion$http$2$1 uaInterceptor = new App$Companion$http$2$1();
        // Added as an application interceptor, so it runs once per call before redirects and
        // retries.
        builder.interceptors.add(uaInterceptor);
        return new HttpClient(builder);
    }
}
