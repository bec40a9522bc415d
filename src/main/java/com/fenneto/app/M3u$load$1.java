package com.fenneto.app;

import common.RequestBuilder;
import functions.NoArgFunction;
import http.BodyReader;
import http.HttpResponse;
import http.ResponseBody;
import net.HttpRequest;
import runtime.Checks;
import runtime.LambdaBase;
import support.Closeables;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

final class M3u$load$1 extends LambdaBase implements NoArgFunction {
    final Playlist playlist;

    public M3u$load$1(Playlist playlist) {
        super(0);
        this.playlist = playlist;
    }

    @Override
    public final Map<Section, SectionData> invoke() {
        try {
            String url = playlist.getUrl();

            // A missing URL is raised as an IOException, so callers get the same error type as for
            // network failures.
            if (url == null) {
                throw new IOException("No URL");
            }

            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(url);
            HttpRequest request = requestBuilder.build();

            HttpResponse response = App.Companion.getHttp().newCall(request).execute();
            Map<Section, SectionData> parse;
            try {
                // A non-2xx status becomes an IOException carrying the status code, such as "HTTP
                // 404".
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code);
                }
                M3u m3u = M3u.INSTANCE;
                ResponseBody body = response.body;
                Checks.checkNotNull(body);
                BodyReader reader = body.reader;
                // The reader is created once and cached on the body, so repeated reads reuse the
                // same decoder.
                if (reader == null) {
                    reader = new BodyReader(body.source(), body.charset());
                    body.reader = reader;
                }
                parse = m3u.parse(new BufferedReader(reader, 8192));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    // The response is closed on both paths, and a failure while closing never
                    // hides the parse error.
                    Closeables.closeFinally(response, th);
                }
            }
            Closeables.closeFinally(response, null);
            return parse;
        } catch (Throwable undeclared) {
            // Checked IOExceptions leave invoke unchanged despite the interface not declaring
            // them.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
