/*
 * Names the three catalog sections; the player enables channel zapping and the .m3u8 retry only
 * for LIVE.
 */
package com.fenneto.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Section {
    LIVE,
    MOVIES,
    SERIES;

    private static final EnumEntries<Section> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Section> getEntries() {
        return $ENTRIES;
    }
}
