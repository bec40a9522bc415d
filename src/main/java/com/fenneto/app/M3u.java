package com.fenneto.app;

import collections.CollectionUtils;
import collections.EmptyLists;
import collections.LineSequence;
import collections.MapUtils;
import functions.OneArgFunction;
import runtime.Checks;
import runtime.IntHolder;
import runtime.ObjectHolder;
import sequences.OnceSequence;
import support.Closeables;
import text.StringChecks;
import text.StringOps;
import text.TextPattern;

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
    static final TextPattern attr = new TextPattern("([\\w-]+)=\"([^\"]*)\"");

    private M3u() {}

    public final Map<Section, SectionData> load(Playlist playlist) {
        Checks.checkParameter(playlist, "p");
        // Fetching goes through the loader cache keyed by playlist, so the network lambda only
        // runs on a miss.
        return Loader.INSTANCE.m3uCached$app_release(playlist, new M3u$load$1(playlist));
    }

    final Map<Section, SectionData> parse(BufferedReader br) {
        Map<Section, SectionData> linkedHashMap3;
        final HashMap<Section, ArrayList<Item>> items = new HashMap<>();
        final HashMap<Section, LinkedHashMap<String, Category>> cats = new HashMap<>();

        ObjectHolder name = new ObjectHolder();
        ObjectHolder logo = new ObjectHolder();
        ObjectHolder group = new ObjectHolder();
        // Entries seen before any #EXTINF or #EXTGRP fall into the "Other" group.
        group.value = "Other";

        IntHolder counter = new IntHolder();
        HashMap<Section, ArrayList<Item>> finalItems = items;
        OneArgFunction line = new M3u$parse$1(name, logo, group, cats, finalItems, counter);

        Checks.checkParameter(br, "<this>");
        try {
            LineSequence lines = new LineSequence(br);
            Iterator it2 = new OnceSequence(lines).iterator();
            while (it2.hasNext()) {
                line.invoke(it2.next());
            }

        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // The reader is closed whether or not parsing throws; the original error is kept
                // and rethrown.
                Closeables.closeFinally(br, th);
            }
        }
        Closeables.closeFinally(br, null);

        // Every Section gets an entry, even an empty one, so callers never see a missing key, and
        // the order follows the enum declaration.
        Section[] values = Section.values();
        int length = values.length;
        // Capacity is sized for the number of sections, with a floor of 16.
        linkedHashMap3 = new LinkedHashMap<>(MapUtils.capacityFor(length) < 16 ? 16 : MapUtils.capacityFor(length));
        for (Section section : values) {
            LinkedHashMap<String, Category> linkedHashMap = cats.get(section);
            List categories = linkedHashMap != null ? CollectionUtils.toList(linkedHashMap.values()) : EmptyLists.EMPTY;
            List arrayList = items.get(section);
            if (arrayList == null) {
                arrayList = EmptyLists.EMPTY;
            }
            linkedHashMap3.put(section, new SectionData(categories, arrayList));
        }
        return linkedHashMap3;
    }

    final Section sectionOf(String u2) {
        boolean z4;
        // "/movie/" anywhere in the URL wins; failing that, file extensions are matched without
        // regard to case.
        if (StringOps.contains(u2, "/movie/")) {
            z4 = true;
        } else if (StringChecks.endsWith(u2, ".mp4", false) || StringChecks.endsWith(u2, ".mkv", false) || StringChecks.endsWith(u2, ".avi", false)) {
            z4 = true;
        } else {
            z4 = false;
        }
        if (z4) {
            return Section.MOVIES;
        }
        // Anything else that is neither a movie nor a series counts as live.
        return StringOps.contains(u2, "/series/") ? Section.SERIES : Section.LIVE;
    }
}
