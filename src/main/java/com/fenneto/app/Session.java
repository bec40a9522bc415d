/*
 * Keeps its values in static fields, so they last across activities until the process ends; the
 * player reads its queue from here on every access.
 */
package com.fenneto.app;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** Holds the catalog, device and play queue for the running process. */
public final class Session {
    public static final Session INSTANCE = new Session();
    private Session() {}

    /**
     * Null until setCatalog is called, so readers of getCatalog must expect null; the same holds
     * for device.
     */
    private static Catalog catalog;

    public final Catalog getCatalog() {
        return catalog;
    }

    public final void setCatalog(Catalog catalog) {
        Session.catalog = catalog;
    }

    private static DeviceInfo device;

    public final DeviceInfo getDevice() {
        return device;
    }

    public final void setDevice(DeviceInfo deviceInfo) {
        Session.device = deviceInfo;
    }

    /**
     * Starts as an empty list rather than null, so callers can use isEmpty and size without a null
     * check; the setter rejects null.
     */
    private static List<Item> playQueue = CollectionsKt.emptyList();

    public final List<Item> getPlayQueue() {
        return playQueue;
    }

    public final void setPlayQueue(List<Item> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        Session.playQueue = list;
    }
}
