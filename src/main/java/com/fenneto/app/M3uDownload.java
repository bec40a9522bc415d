/*
 * Fetches a playlist's URL with the shared OkHttpClient and parses the response with M3u.parse.
 * invoke blocks the calling thread for the whole request and parse, and the response is closed
 * whether parsing succeeds or fails.
 */
package com.fenneto.app;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

final class M3uDownload extends Lambda implements Function0 {
    final Playlist playlist;

    public M3uDownload(Playlist playlist) {
        super(0);
        this.playlist = playlist;
    }

    @Override
    public final Map<Section, SectionData> invoke() {
        try {
            String url = playlist.getUrl();

            // A playlist without a URL fails with an IOException before any request is made.
            if (url == null) {
                throw new IOException("No URL");
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();

            // execute is synchronous, so network and parse errors surface on this thread.
            Response response = App.Companion.getHttp().newCall(request).execute();
            Map<Section, SectionData> parse;
            try {
                // Any status outside 200–299 becomes an IOException such as HTTP 404.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                M3u m3u = M3u.INSTANCE;
                ResponseBody body = response.body();
                Intrinsics.checkNotNull(body);
                // charStream decodes with the charset the response declares, falling back to
                // UTF-8.
                Reader reader = body.charStream();
                parse = m3u.parse(new BufferedReader(reader, 8192));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(response, th);
                }
            }
            CloseableKt.closeFinally(response, null);
            return parse;
        } catch (Throwable undeclared) {
            // Every failure, checked or not, reaches the caller unchanged rather than wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
