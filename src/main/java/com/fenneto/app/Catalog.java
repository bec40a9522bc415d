/*
 * Immutable pairing of a playlist with its parsed content per section. Both arguments are checked
 * for null at construction, and the section map is stored and returned as the same reference.
 */
package com.fenneto.app;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class Catalog {
    private final Playlist playlist;
    private final Map<Section, SectionData> sections;

    public Catalog(Playlist playlist, Map<Section, SectionData> sections) {
        Intrinsics.checkNotNullParameter(playlist, "playlist");
        Intrinsics.checkNotNullParameter(sections, "sections");
        this.playlist = playlist;
        this.sections = sections;
    }

    public final Playlist getPlaylist() {
        return playlist;
    }

    public final Map<Section, SectionData> getSections() {
        return sections;
    }
}
