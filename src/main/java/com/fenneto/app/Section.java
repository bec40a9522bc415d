package com.fenneto.app;

/**
 * Catalog section of an item; LIVE enables channel zapping and the HLS retry.
 */
public enum Section {
    LIVE,
    MOVIES,
    SERIES;

    private static final L1.a_2 $ENTRIES = n2.d_2.p(values());

    public static L1.a_2 getEntries() {
        return $ENTRIES;
    }
}
