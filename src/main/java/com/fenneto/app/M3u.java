/*
 * Turns M3U playlist text into categories and items for each section. load hands the playlist and
 * an M3uDownload to Loader's m3uCached; the download fetches the text and calls parse. parse feeds
 * each line to an M3uLineParser that shares mutable reference cells and maps with it, then builds
 * the result from those maps. sectionOf classifies each stream address and is called by the line
 * parser.
 */
package com.fenneto.app;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class M3u {
    public static final M3u INSTANCE = new M3u();
    // Matches key="value" attributes on #EXTINF lines
    static final Regex attr = new Regex("([\\w-]+)=\"([^\"]*)\"");

    private M3u() {}

    public final Map<Section, SectionData> load(Playlist playlist) {
        Intrinsics.checkNotNullParameter(playlist, "p");
        return Loader.INSTANCE.m3uCached$app_release(playlist, new M3uDownload(playlist));
    }

    final Map<Section, SectionData> parse(BufferedReader br) {
        Map<Section, SectionData> sections;
        final HashMap<Section, ArrayList<Item>> items = new HashMap<>();
        final HashMap<Section, LinkedHashMap<String, Category>> cats = new HashMap<>();

        // These cells carry #EXTINF metadata from one line to the address line that follows; the
        // line parser resets them after each item.
        Ref.ObjectRef name = new Ref.ObjectRef();
        Ref.ObjectRef logo = new Ref.ObjectRef();
        Ref.ObjectRef group = new Ref.ObjectRef();
        // Items whose entries give no group fall into Other.
        group.element = "Other";

        Ref.IntRef counter = new Ref.IntRef();
        Function1 line = new M3uLineParser(name, logo, group, cats, items, counter);

        Intrinsics.checkNotNullParameter(br, "<this>");
        try {
            Sequence lines = TextStreamsKt.lineSequence(br);
            // constrainOnce makes the line sequence iterable only once, which matches the
            // single-pass reader.
            Iterator it = SequencesKt.constrainOnce(lines).iterator();
            while (it.hasNext()) {
                line.invoke(it.next());
            }

        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // The reader is closed on both paths: here when a line fails, with the error
                // rethrown, and below after the last line.
                CloseableKt.closeFinally(br, th);
            }
        }
        CloseableKt.closeFinally(br, null);

        Section[] values = Section.values();
        int length = values.length;
        // Every Section gets an entry, in enum order, even when it has no items; the capacity
        // never drops below 16.
        sections = new LinkedHashMap<>(MapsKt.mapCapacity(length) < 16 ? 16 : MapsKt.mapCapacity(length));
        for (Section section : values) {
            LinkedHashMap<String, Category> sectionCats = cats.get(section);
            // Categories come out in the order their group first appeared in the file, because the
            // inner map keeps insertion order.
            List categories = sectionCats != null ? CollectionsKt.toList(sectionCats.values()) : CollectionsKt.emptyList();
            List sectionItems = items.get(section);
            if (sectionItems == null) {
                sectionItems = CollectionsKt.emptyList();
            }
            sections.put(section, new SectionData(categories, sectionItems));
        }
        return sections;
    }

    final Section sectionOf(String url) {
        boolean isMovie;
        if (StringsKt.contains(url, "/movie/", false)) {
            isMovie = true;
        } else if (StringsKt.endsWith(url, ".mp4", true) || StringsKt.endsWith(url, ".mkv", true) || StringsKt.endsWith(url, ".avi", true)) {
            isMovie = true;
        } else {
            isMovie = false;
        }
        if (isMovie) {
            return Section.MOVIES;
        }
        return StringsKt.contains(url, "/series/", false) ? Section.SERIES : Section.LIVE;
    }
}
